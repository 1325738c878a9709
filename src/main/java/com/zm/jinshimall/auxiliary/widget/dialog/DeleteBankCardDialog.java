/*
 * Shows a two-button confirmation dialog for deleting a bank card. Confirm sends a payment-status
 * query through PaymentApi. Only when that request succeeds does the dialog dismiss and call the
 * OnDeleteListener. A failed request leaves the dialog open and shows nothing. Cancel just
 * dismisses.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.module.pay.payment.PaymentApi;

public class DeleteBankCardDialog extends Dialog{

    private TextView cancelButton;
    private TextView confirmButton;

    private OnDeleteListener deleteListener;

    public DeleteBankCardDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_card);

        initViews();
    }

    private void initViews() {
        cancelButton = (TextView) findViewById(R.id.delete_card_dialog_cancel);
        confirmButton = (TextView) findViewById(R.id.delete_card_dialog_ok);
        // Both buttons share one listener, which tells them apart by view id.
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Calling this while the dialog is already visible does nothing, so callers can invoke it
     * repeatedly.
     */
    public void showIfHidden() {
        if (!isShowing()) {
            show();
        }
    }

    private View.OnClickListener clickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.delete_card_dialog_ok) {
                PaymentApi.queryPayStatus(v.getContext(), new HttpClientManager.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        dismiss();
                        // The listener is called without a null check, so setOnDeleteListener must
                        // have been called before a confirm request can succeed.
                        deleteListener.onDeleted();
                    }

                    // An error leaves the dialog showing, so the user can tap confirm again or
                    // cancel.
                    @Override
                    public void onFailure2(String errorNo, String errorMsg) {

                    }
                });
            } else if (v.getId() == R.id.delete_card_dialog_cancel) {
                dismiss();
            }
        }
    };

    public interface OnDeleteListener {
        void onDeleted();
    }
}
