/*
 * Explains the order-return rules and offers a link-style action that closes the dialog and hands
 * control back to the caller through DismissCallback; the close button only dismisses.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zm.jinshimall.R;

/**
 * 退单说明
 */

public class TuiOrderDescDialog extends Dialog {

    private Context context;
    private TextView orderView;

    public TuiOrderDescDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tui_order_desc);
        findViewById(R.id.tv_tui_order_desc_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        orderView = (TextView) findViewById(R.id.tv_tui_order_desc_tuiOrder);
        // Draws the text underlined so it reads as a link.
        orderView.getPaint().setAntiAlias(true);
        orderView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );


    }

    /**
     * The listener is attached after show so that orderView already exists. The callback runs
     * after dismiss and only from this link, not from the close button. Does nothing while already
     * showing.
     */
    public void showWithCallback(final DismissCallback callback) {
        if (!isShowing()) {
            show();
            orderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    callback.onDismiss();
                }
            });
        }
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
