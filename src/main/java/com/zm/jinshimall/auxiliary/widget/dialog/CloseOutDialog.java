/*
 * Confirms closing out one order by showing a name, a number, the latest price and a signed
 * profit-or-loss figure. Cancel dismisses; OK is handled either by the caller or by a follow-up
 * detail dialog. showDetails fills the views of an already created dialog and attaches the
 * listener set by setOkListener, tagging OK with the order index. showDetailsWithDesc shows the
 * dialog itself and makes OK open a TuiOrderDescDialog with the given callback before dismissing.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;

public class CloseOutDialog extends Dialog {

    /**
     * Created in onCreate, so it is null until this dialog has been shown once.
     */
    TuiOrderDescDialog descDialog;
    private Context context;
    private TextView nameText, numberText, newPriceText, stateNumberText;
    private TextView cancelText, okText;
    private View.OnClickListener okListener;
    /**
     * Index of the order currently shown, written by both show methods. OK's tag holds the same
     * value.
     */
    public int orderIndex;

    public CloseOutDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
        // The binding message is sent each time an instance is constructed, before anything is
        // shown.
        OrderSocketClient.getInstance().sendBindingUser();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_close_out);
        initViews();
        descDialog = new TuiOrderDescDialog(context);
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.tv_close_out_name);
        numberText = (TextView) findViewById(R.id.tv_close_out_number1);
        newPriceText = (TextView) findViewById(R.id.tv_close_out_newsPrice);
        stateNumberText = (TextView) findViewById(R.id.tv_close_out_stateNumber);
        cancelText = (TextView) findViewById(R.id.tv_profit_pdamage_cancel);
        okText = (TextView) findViewById(R.id.tv_profit_pdamage_ok);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloseOutDialog.this.dismiss();
            }
        });
    }

    /**
     * Needs the views from onCreate, so the dialog must have been shown at least once; this method
     * does not show it.
     */
    public void showDetails(String name, double number, double newPrice, double pdNumber, int index) {
        orderIndex = index;
        nameText.setText(name);
        numberText.setText(number + "");
        newPriceText.setText(newPrice + "");
        // Example: 3.5 shows "+3.5" in color_E6423F, -2.0 shows "-2.0" in color_19AC18, and 0
        // shows "0.0" in color_7F7F7F.
        if (pdNumber > 0) {
            stateNumberText.setTextColor(getContext().getResources().getColor(R.color.color_E6423F));
            stateNumberText.setText("+" + pdNumber);
        } else if (pdNumber < 0) {
            stateNumberText.setTextColor(getContext().getResources().getColor(R.color.color_19AC18));
            stateNumberText.setText("" + pdNumber);
        } else {
            stateNumberText.setTextColor(getContext().getResources().getColor(R.color.color_7F7F7F));
            stateNumberText.setText("" + pdNumber);
        }
        okText.setTag(Integer.valueOf(index));
        // okListener is read at this moment, so setOkListener must come first. The tag lets that
        // listener know which order is meant.
        okText.setOnClickListener(okListener);
    }

    //确认后弹出推单详情弹窗
    public void showDetailsWithDesc(String name, double number, double newPrice, double pdNumber, int index, final TuiOrderDescDialog.DismissCallback cbk) {
        if (!isShowing()) {
            show();
            orderIndex = index;
            nameText.setText(name);
            numberText.setText(number + "");
            newPriceText.setText(newPrice + "");
            // Only a positive figure is shown. Zero or negative displays "0.0" in grey.
            if (pdNumber > 0) {
                stateNumberText.setTextColor(getContext().getResources().getColor(R.color.color_E6423F));
                stateNumberText.setText("+" + pdNumber);
            } else {
                stateNumberText.setTextColor(getContext().getResources().getColor(R.color.color_7F7F7F));
                stateNumberText.setText("0.0");
            }
            okText.setTag(Integer.valueOf(index));
            okText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail dialog is opened with cbk before this one is dismissed.
                    descDialog.showWithCallback(cbk);
                    CloseOutDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Takes effect on the next showDetails call, which attaches it to OK.
     */
    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }
}
