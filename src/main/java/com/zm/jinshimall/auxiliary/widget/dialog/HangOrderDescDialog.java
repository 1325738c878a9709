/*
 * Shows a hang-order description dialog that closes only through its OK button. Outside touches
 * and the back key are ignored. OK sets the hang-order flag in UserPreferences to true, then
 * dismisses.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zm.jinshimall.R;
import com.zm.jinshimall.module.user.utils.UserPreferences;

public class HangOrderDescDialog extends Dialog {

    public HangOrderDescDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hang_order_desc);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tv_hang_order_desc_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserPreferences.setHangOrder(true);
                dismiss();
            }
        });
    }

    public void showIfHidden() {
        if (!isShowing()) {
            show();
        }
    }

    /**
     * The empty override swallows the back key, so OK is the only way out.
     */
    @Override
    public void onBackPressed() {
    }

}
