/*
 * Shows an app update prompt with a message, a confirm button and a progress bar, and mirrors
 * download broadcasts onto them. The constructor stores mode and message. onCreate inflates the
 * layout, registers the receiver and fills the views, and onStop unregisters it again. Confirm
 * calls the listener from setUpdateListener, so that listener must be set before the user can tap.
 * Mode 1 hides cancel and turns Back into a two-press exit of the whole process.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidkun.com.versionupdatelibrary.b.b_2;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;

public class UpdateDialog extends Dialog {

    private View messageContainer;
    private TextView cancelView;
    private TextView okView;
    private TextView messageView;
    private String message;
    private int mode;
    private OnConfirmListener updateListener;
    /**
     * Set by the first Back press in mode 1; resetHandler clears it whenever it handles a message.
     */
    private boolean exitPrompted = false;
    /**
     * new Handler() binds to the looper of the thread that creates the dialog.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exitPrompted = false;
        }
    };
    private ProgressBar progressBar;
    private DownLoadBroadcastReceiver downloadReceiver;

    public UpdateDialog(@NonNull Context context, int mode, String message) {
        super(context, R.style.custom_dialog);
        this.mode = mode;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        initView();
    }

    private void initView() {
        //注册更新广播
        downloadReceiver = new DownLoadBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // These action strings must match the downloader's broadcasts exactly as spelled, because
        // onReceive compares them with equals.
        filter.addAction("ACTION_START");
        filter.addAction("ACTION_REFRESH");
        filter.addAction("ACTION_FININSHED");
        filter.addAction("ACTION_PAUSE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Broadcasts arrive on the main thread, which is still running this method. So okView and
        // progressBar are assigned before onReceive can use them.
        getContext().registerReceiver(downloadReceiver, filter);

        progressBar = (ProgressBar) findViewById(R.id.update_dialog_progress);
        progressBar.setProgress(0);
        cancelView = (TextView) findViewById(R.id.update_dialog_message_cancel);
        okView = (TextView) findViewById(R.id.update_dialog_message_ok);
        messageContainer = findViewById(R.id.update_dialog_message_view);
        messageView = (TextView) findViewById(R.id.update_dialog_message);

        cancelView.setOnClickListener(clickListener);
        okView.setOnClickListener(clickListener);

        showMessage();
    }

    public void showMessage() {
        // Mode 1 hides cancel and the message container and leaves only confirm; other modes show
        // both.
        if (mode == 1) {
            cancelView.setVisibility(View.GONE);
            messageContainer.setVisibility(View.GONE);
        }

        // A null or empty message falls back to the default text.
        if (!TextUtils.isEmpty(message) && message != null) {
            messageView.setText(message);
        } else {
            messageView.setText("修复已知bug");
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.update_dialog_message_ok) {
                // After confirming, the button is relabelled and made unclickable, so the listener
                // fires once per dialog. Later broadcasts still change its text.
                updateListener.onConfirm();
                okView.setText("连接服务");
                okView.setClickable(false);
            } else if (v.getId() == R.id.update_dialog_message_cancel) {
                dismiss();
            }
        }
    };

    public void setUpdateListener(OnConfirmListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Each show uses a new dialog (HomeFragment, HomeFragmentNew), so the receiver registered in
     * onCreate is released when this one is dismissed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        getContext().unregisterReceiver(downloadReceiver);
    }

    public void showSafely() {
        if (!isShowing()) {
            show();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // In mode 1 the first Back shows a hint and returns false, and the second ends the
        // process. Every other key or mode returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && mode == 1) {
            if (!exitPrompted) {
                exitPrompted = true;
                ToastUtils.show("再按一次退出应用程序");
            } else {
                System.exit(0);
                return true;
            }
        }
        return false;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }


    /**
     * 更新广播接收者
     */
    public class DownLoadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //下载进度监听回调，更新UI
            String action = intent.getAction();

            // ACTION_START is tested through intent.getAction() directly; the other branches use
            // the cached action.
            if (intent.getAction().equals("ACTION_START")) {
                okView.setText("开始下载");
            } else if (action.equals("ACTION_REFRESH")) {
                b_2 bean = (b_2) intent.getSerializableExtra("FileBean");
                // Example: bean.e() 50 and bean.d() 200 give 50 / 200 = 0.25, times 100 = 25, then
                // cast to int.
                int progress = (int) (((bean.e() * 1.0f) / bean.d() * 1.0f) * 100);

                okView.setText("下载中");
                progressBar.setProgress(progress);

            } else if (action.equals("ACTION_FININSHED")) {
                okView.setText("下载完成");
                // Forces the bar to 100 regardless of the last computed progress.
                progressBar.setProgress(100);
            } else if (action.equals("ACTION_PAUSE")) {
                okView.setText("暂停下载");
            }
        }
    }
}
