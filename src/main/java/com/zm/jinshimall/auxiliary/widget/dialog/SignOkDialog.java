/*
 * Small thank-you dialog that shows which reward a check-in earned.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.zm.jinshimall.R;

public class SignOkDialog extends Dialog {

    TextView descView;

    Context context;

    public SignOkDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_in_ok);

        descView = (TextView) findViewById(R.id.tv_sign_in_desc);
    }

    /**
     * Shows before setting the text, because show runs onCreate on first use and that is where
     * descView is bound; it does nothing while already showing.
     */
    public void showReward(String reward) {
        if (!isShowing()) {
            show();

            descView.setText("感谢您，获得" + reward);

        }

    }
}
