/*
 * Screen for changing the user's display name. An input filter refuses any insertion that holds a
 * character outside ASCII letters, digits, underscore and the U+4E00 to U+9FA5 range. A text
 * watcher shows the clear button for non-blank text and enables confirm only for 2 to 8 characters
 * after trimming. Confirm checks the same range again, sends the name through
 * UserRequests.updateProfile, and on success writes it into the stored user and closes.
 */
package com.zm.jinshimall.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.api.UserRequests;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameInput;
    private ImageView clearButton;
    private TextView confirmButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting_name);

        nameInput = (EditText) findViewById(R.id.et_setting_name_name);
        clearButton = (ImageView) findViewById(R.id.iv_setting_name_delete);
        confirmButton = (TextView) findViewById(R.id.tv_setting_name_ok);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // rejects input containing anything other than letters, digits, CJK ideographs and underscore
        InputFilter inputFilter = new InputFilter() {
            // Matches any single disallowed character, so spaces and punctuation are refused as
            // well as emoji.
            Pattern emoji = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    ToastUtils.show("暂不支持表情符号");
                    return "";
                }
                return null;
            }
        };

        nameInput.setFilters(new InputFilter[]{inputFilter});

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Length is counted on the trimmed text, the same way onClick counts it.
                String newName = editable.toString().trim();
                if (newName.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // For example, "a" leaves confirm disabled, "ab" up to 8 characters enables it,
                // and a 9th character disables it again.
                if (newName.length() >= 2 && newName.length() <= 8) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_setting_name_delete:
                // The empty text runs through afterTextChanged, which hides the clear button and
                // disables confirm.
                nameInput.setText("");
                break;
            case R.id.tv_setting_name_ok:
                final String name = nameInput.getText().toString().trim();
                // Repeats the watcher's range check; outside the range the tap does nothing.
                if (name.length() >= 2 && name.length() <= 8) {
                    // The field is cleared before the request, so after a failure it stays empty
                    // and the name must be typed again.
                    nameInput.setText("");
                    // name is final so the callback stores exactly the text that was sent. The
                    // empty third argument is where SettingActivity passes its avatar data.
                    UserRequests.updateProfile(getApplicationContext(), name, "", this, new HttpClientManager.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            UserEntity user = UserPreferences.getUser(getApplicationContext());
                            user.userName = name;
                            // Only the local copy is updated; the response body is not read.
                            UserPreferences.saveUser(getApplicationContext(), user);
                            ToastUtils.show("修改名称成功");
                            finish();
                        }

                        @Override
                        public void onFailure2(String code, String msg) {
                            ToastUtils.show(msg);
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests started with this activity as their tag.
        HttpClientManager.cancelRequests(this);
    }
}
