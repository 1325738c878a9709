/*
 * Settings screen for the signed-in user: it shows the stored avatar, opens the name and password
 * screens, changes the avatar and logs out. The avatar path starts with a tap on the photo row,
 * which launches the image picker with request code 100. onActivityResult passes the first chosen
 * image to compressAndUpload, which turns it into an "extension,Base64" string. uploadAvatar sends
 * that string and writes the returned avatar URL back into the stored user. Logout posts device
 * and user fields, then on success overwrites the stored user, removes the push alias and stops
 * RegisterService. Each tap other than logout first checks exchangeLogin on the stored user.
 */
package com.zm.jinshimall.module.user;

import okhttp3.FormBody;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.api.UserRequests;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.auxiliary.util.StringUtils;
import com.zm.jinshimall.auxiliary.widget.picker.PickerImageLoader;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.register.RegisterService;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private View userPhotoLayout;
    private ImageView userPhotoView;
    private View userNameItem;
    private View passwordItem;
    /**
     * Kept as a field because the logout failure callback enables it again.
     */
    private TextView logoutButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);

        userPhotoLayout = findViewById(R.id.ll_setting_userPhoto);
        userPhotoView = (ImageView) findViewById(R.id.iv_setting_userPhoto);
        userNameItem = findViewById(R.id.tv_setting_userName);
        passwordItem = findViewById(R.id.tv_setting_userPaw);
        logoutButton = (TextView) findViewById(R.id.tv_setting_outLogin);

        userPhotoLayout.setOnClickListener(this);
        userNameItem.setOnClickListener(this);
        passwordItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // Reads the avatar URL from the user saved in preferences and passes
        // R.mipmap.my_user_photo as the fallback image argument.
        ImageLoader.loadCircleAvatar(UserPreferences.getUser(getApplicationContext()).avatarPic, userPhotoView, R.mipmap.my_user_photo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the image picker started with request code 100
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 100) {
            // Only the first item is used; the raw List is cast per element to the picker's
            // ImageItem on the next line to read its path.
            List images = (List) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images.size() > 0) {
                compressAndUpload(((com.lzy.imagepicker.bean.ImageItem) images.get(0)).path);
            }
        }
    }

    /**
     * Compresses the file with Luban at THIRD_GEAR and hands the payload to uploadAvatar from the
     * listener callbacks, so the upload starts only after compression ends. For a picked photo the
     * payload is getFileExtension's result, a comma, then the Base64 text of the file. If the path
     * does not name an existing file, uploadAvatar receives null instead.
     */
    private void compressAndUpload(final String filePath) {
        final File file = new File(filePath);
        if (file != null && file.exists()) {
            // userNameItem only supplies a Context for Luban here.
            Luban.get(userNameItem.getContext()).load(file)
                    .putGear(Luban.THIRD_GEAR)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            // This file parameter is the compressed output and shadows the outer
                            // file, so the smaller file is what gets encoded.
                            String extension = StringUtils.getFileExtension(file);
                            String base64 = StringUtils.readBase64(file);
                            String encodedData = extension + "," + base64;
                            uploadAvatar(encodedData);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // compression failed: upload the original file
                            String extension = StringUtils.getFileExtension(file);
                            String base64 = StringUtils.readBase64(file);
                            String encodedData = extension + "," + base64;
                            uploadAvatar(encodedData);
                        }
                    }).launch();
        } else {
            uploadAvatar(null);
        }
    }

    /**
     * Passes an empty string where SettingNameActivity passes the new name, and the encoded image
     * where that screen passes an empty string. This activity is passed as the tag that onDestroy
     * later hands to cancelRequests.
     */
    private void uploadAvatar(final String encodedData) {
        UserRequests.updateProfile(getApplicationContext(), "", encodedData + "", this, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // getJSONObject throws JSONException when "data" is missing; the catch below
                    // only logs it, so the stored user and the shown avatar stay unchanged.
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    if (data != null) {
                        UserEntity user = UserPreferences.getUser(getApplicationContext());
                        // getString also throws if avatarPic is absent, which happens before
                        // anything is saved.
                        user.avatarPic = data.getString("avatarPic");
                        // Saved before reloading the view so that later screens and the next
                        // onCreate read the new URL.
                        UserPreferences.saveUser(getApplicationContext(), user);
                        // The fallback here is R.mipmap.user_icon_write, not the my_user_photo
                        // image used in onCreate.
                        ImageLoader.loadCircleAvatar(user.avatarPic, userPhotoView, R.mipmap.user_icon_write);
                        ToastUtils.show("修改头像成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * Posts key, token, deviceId and userId to ApiUrls.logoutUrl. key and deviceId both carry the
     * channel id and token carries its encoded form; userId is turned into text with + "".
     */
    private void logout() {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("deviceId", AppDataStore.getChannelId(getApplicationContext()))
                .add("userId", UserPreferences.getUser(getApplicationContext()).userId + "")
                .build();
        HttpClientManager.getInstance().sendRequestShowingErrors(ApiUrls.logoutUrl, params, this, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                ToastUtils.show("退出登录成功");
                // finish only schedules the close, so the cleanup below still runs in this
                // callback.
                finish();
                // Saving a new, empty UserEntity overwrites the stored user, which is how the
                // session is dropped on the device.
                UserEntity user = new UserEntity();
                UserPreferences.saveUser(getApplicationContext(), user);
                // Removes the JPush alias for this device; 0 is passed as the request sequence
                // argument.
                JPushInterface.deleteAlias(getApplicationContext(), 0);
                // The Intent is built on the application instance rather than on this finishing
                // activity; stopService matches it by the RegisterService component.
                Intent intent = new Intent(ApplicationEntrance.getInstance(), RegisterService.class);
                stopService(intent);
            }

            @Override
            public void onFailure2(String code, String msg) {
                ToastUtils.show(msg);
                logoutButton.setEnabled(true);
            }
        }, true);
    }

    /**
     * The login gate reads the user from preferences again on each tap. For example, when the
     * stored user has exchangeLogin false, a tap on the name row opens LoginActivity and returns
     * before the switch is reached.
     */
    @Override
    public void onClick(View view) {
        // everything except logout requires a logged-in user
        if (!UserPreferences.getUser(getApplicationContext()).exchangeLogin && view.getId() != R.id.tv_setting_outLogin) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            return;
        }
        switch (view.getId()) {
            case R.id.ll_setting_userPhoto:
                // The picker is a shared singleton, so its image loader and options are set again
                // before every launch.
                ImagePicker imagePicker = ImagePicker.getInstance();
                imagePicker.setImageLoader(new PickerImageLoader());
                imagePicker.a(false);
                imagePicker.c(true);
                imagePicker.b(false);
                Intent intent = new Intent(getApplicationContext(), ImageGridActivity.class);
                // Request code 100 must match the check in onActivityResult, or the picked image
                // is ignored.
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_setting_userName:
                startActivity(new Intent(getApplicationContext(), SettingNameActivity.class));
                break;
            case R.id.tv_setting_userPaw:
                startActivity(new Intent(getApplicationContext(), SettingPawActivity.class));
                break;
            case R.id.tv_setting_outLogin:
                // Disabled before the request so repeated taps cannot send a second logout. Only
                // onFailure2 enables it again; success closes the screen.
                logoutButton.setEnabled(false);
                logout();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests started with this activity as their tag, such as the avatar
        // upload and logout.
        HttpClientManager.cancelRequests(this);
    }
}
