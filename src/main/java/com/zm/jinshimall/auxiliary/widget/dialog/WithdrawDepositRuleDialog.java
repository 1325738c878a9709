/*
 * Displays the withdrawal rules from a fixed layout, with a single button that closes the dialog.
 * showDialog shows it only when it is not already visible.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zm.jinshimall.R;

public class WithdrawDepositRuleDialog extends Dialog {

    private TextView okButton;

    public WithdrawDepositRuleDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_withdraw_deposit_rule);
        initView();
    }

    private void initView() {
        okButton = (TextView) findViewById(R.id.tv_withdraw_position_ok);
        // okButton holds this same view; its only action is to dismiss the dialog.
        findViewById(R.id.tv_withdraw_position_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }
}
