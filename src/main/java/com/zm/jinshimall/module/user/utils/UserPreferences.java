/*
 * Stores user data and one-off UI flags in a private SharedPreferences file named "User". saveUser
 * and getUser move a whole UserEntity in and out, while small getter and setter pairs keep single
 * flags such as the guide, first-open and hang-order markers. Every setter calls commit, so the
 * write has finished when it returns. Some methods open the file through ApplicationEntrance and
 * ignore their Context, and others use the given Context, but both reach the same file name.
 * isPlatformLoggedIn and checkLogin read login state through SharedPrefs instead.
 */
package com.zm.jinshimall.module.user.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zm.jinshimall.auxiliary.util.SharedPrefs;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.user.entity.UserEntity;

import java.util.HashSet;

public class UserPreferences {
    /**
     * Writes every UserEntity field under a key equal to its field name. user must be non-null,
     * and a null string or ticket set removes that key instead of storing null.
     */
    public static void saveUser(Context context, UserEntity user) {
        SharedPreferences preference = ApplicationEntrance.getInstance().getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("userName", user.userName);
        editor.putString("mobileNum", user.mobileNum);
        editor.putString("avatarPic", user.avatarPic);
        editor.putInt("roleType", user.roleType);
        editor.putInt("isRedpacket", user.isRedpacket);
        editor.putInt("isRecharge", user.isRecharge);
        editor.putInt("status", user.status);
        editor.putInt("userId", user.userId);
        editor.putBoolean("login", user.login);
        editor.putBoolean("exchangeLogin", user.exchangeLogin);
        editor.putString("token", user.token);
        editor.putBoolean("goldTicket", user.goldTicket);
        editor.putBoolean("silverTicket", user.silverTicket);
        editor.putBoolean("copperTicket", user.copperTicket);
        editor.putStringSet("ticket", user.ticket);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * Always returns a new UserEntity and never null; with nothing saved, it holds empty strings,
     * zeros, false flags and an empty ticket set.
     */
    public static UserEntity getUser(Context context) {
        SharedPreferences preference = ApplicationEntrance.getInstance().getSharedPreferences("User", Context.MODE_PRIVATE);
        UserEntity user = new UserEntity();
        user.userName = preference.getString("userName", "");
        user.mobileNum = preference.getString("mobileNum", "");
        user.avatarPic = preference.getString("avatarPic", "");
        user.roleType = preference.getInt("roleType", 0);
        user.isRedpacket = preference.getInt("isRedpacket", 0);
        user.isRecharge = preference.getInt("isRecharge", 0);
        user.status = preference.getInt("status", 0);
        user.userId = preference.getInt("userId", 0);
        user.goldTicket = preference.getBoolean("goldTicket", false);
        user.silverTicket = preference.getBoolean("silverTicket", false);
        user.copperTicket = preference.getBoolean("copperTicket", false);
        user.login = preference.getBoolean("login", false);
        user.exchangeLogin = preference.getBoolean("exchangeLogin", false);
        user.token = preference.getString("token", "");
        // The set returned by getStringSet belongs to SharedPreferences and must not be modified;
        // copy it before adding or removing tickets.
        user.ticket = preference.getStringSet("ticket", new HashSet<String>());
        return user;
    }

    /**
     * Kept under "userType", outside UserEntity, so saveUser and getUser never touch it;
     * isRegisterGuideEnabled reads it back.
     */
    public static void saveUserType(Context context, String userType) {
        SharedPreferences preference = ApplicationEntrance.getInstance().getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("userType", userType);
        editor.commit();
    }

    /**
     * 注册引导图是否适用：saveUserType 存的弹窗用户组为 "1"
     */
    public static boolean isRegisterGuideEnabled(Context context) {
        SharedPreferences preference = ApplicationEntrance.getInstance().getSharedPreferences("User", Context.MODE_PRIVATE);
        // Only the exact string "1" enables it; an unsaved value reads as "" and gives false.
        return "1".equals(preference.getString("userType", ""));
    }

    public static boolean isLoggedIn(Context context) {
        SharedPreferences preference = ApplicationEntrance.getInstance().getSharedPreferences("User", Context.MODE_PRIVATE);
        // Reads the same "login" key that saveUser writes, without loading the rest of the user.
        return preference.getBoolean("login", false);
    }

    public static boolean isHangOrder() {
        SharedPreferences preference = ApplicationEntrance.getInstance().getSharedPreferences("User", Context.MODE_PRIVATE);
        // False until setHangOrder stores true.
        return preference.getBoolean("hangOrder", false);
    }

    public static void setHangOrder(boolean isHangOrder){
        SharedPreferences preference = ApplicationEntrance.getInstance().getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("hangOrder", isHangOrder);
        editor.commit();
    }

    public static boolean isGuide(Context context) {
        SharedPreferences preference = ApplicationEntrance.getInstance().getSharedPreferences("User", Context.MODE_PRIVATE);
        // Defaults to true before setGuide has ever run; setGuide stores its argument as given.
        return preference.getBoolean("guide", true);
    }

    public static void setGuide(Context context, boolean isFinish) {
        SharedPreferences preference = ApplicationEntrance.getInstance().getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("guide", isFinish);
        editor.commit();
    }

    public static boolean isGuideDetail(Context context) {
        // From here on, methods use the given Context instead of ApplicationEntrance, but they
        // open the same "User" file.
        SharedPreferences preference = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        return preference.getBoolean("guideDetail", true);
    }

    public static void setGuideDetail(Context context, boolean isFinish) {
        SharedPreferences preference = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("guideDetail", isFinish);
        editor.commit();
    }

    public static boolean isFirstOpen(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        // True until setFirstOpenDone writes false; nothing here sets it back.
        return preferences.getBoolean("FirstOpen", true);
    }

    public static void setFirstOpenDone(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FirstOpen", false);
        editor.commit();
    }

    public static boolean isFirstLogin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        // Follows the same pattern as FirstOpen: true until setFirstLoginDone has run.
        return preferences.getBoolean("FirstLogin", true);
    }

    public static void setFirstLoginDone(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FirstLogin", false);
        editor.commit();
    }

    //定位埋点记录
    public static void setPositionShown(Context context) {
        // Only ever writes true, so isPositionShown reads false until this has run once.
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("Position", true);
        editor.commit();
    }

    public static boolean isPositionShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        return preferences.getBoolean("Position", false);
    }



    public static boolean isFirstUse(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        // Uses the key "first", separate from "FirstOpen" and "FirstLogin", so each flag clears
        // independently.
        return preferences.getBoolean("first", true);
    }

    public static void setFirstUseDone(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("first", false);
        editor.commit();
    }

    /**
     * Reads through SharedPrefs, not the "User" file. For "jin_shi_platform", any stored userId
     * other than the default -1 counts, so userId 0 gives "0" and true. "jn" needs a non-empty
     * dealSessionId, and any other name gives false.
     */
    public static boolean isPlatformLoggedIn(Context context, String platform) {
        boolean isLoggedIn;
        try {
            switch (platform) {
                case "jin_shi_platform":
                    isLoggedIn = TextUtils.equals("" + SharedPrefs.getInt(context, "userId", -1), "-1") ? false : true;
                    break;
                case "jn":
                    isLoggedIn = TextUtils.isEmpty(SharedPrefs.getString(context, "dealSessionId", "")) ? false : true;
                    break;
                default:
                    isLoggedIn = false;
                    break;
            }
        } catch (Exception e) {
            // A null platform makes the string switch throw; that, like any SharedPrefs failure,
            // lands here as false.
            isLoggedIn = false;
        }
        return isLoggedIn;
    }

    public static void checkLogin(Context context, String platformSource, LoginCallback loginCallback) {
        // Passes null as redirectActivity.
        checkLogin(context, platformSource, null, loginCallback);
    }

    /**
     * Calls onLoggedIn synchronously, at most once, and only when the platform's own check passes;
     * otherwise it returns silently. A null callback returns at once, while a null platformSource
     * makes the switch throw NullPointerException, since nothing catches it here.
     */
    public static void checkLogin(Context context, String platformSource, String redirectActivity, LoginCallback loginCallback) {
        if (loginCallback == null) {
            return;
        }
        switch (platformSource) {
            case "jin_shi_platform":
                if (isPlatformLoggedIn(context, platformSource)) {
                    loginCallback.onLoggedIn();
                    return;
                }
                break;
            case "jn":
                if (isPlatformLoggedIn(context, platformSource)) {
                    loginCallback.onLoggedIn();
                    return;
                } else if (isPlatformLoggedIn(context, "jin_shi_platform")) {
                    // Reached when "jn" has no session but "jin_shi_platform" is logged in, and it
                    // returns without calling back. With neither logged in, control falls into
                    // default, which does nothing either.
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Called on the caller's thread from checkLogin, at most once per call.
     */
    public interface LoginCallback {
        void onLoggedIn();
    }
}
