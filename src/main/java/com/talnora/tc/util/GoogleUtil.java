/*
 * Wraps a GoogleSignIn helper behind static methods so that an activity can start a sign-in and
 * receive the result as a GoogleUser. init must run first, in the host FragmentActivity; otherwise
 * login only logs a warning and returns. login stores the single shared callback and starts the
 * flow. The activity must forward onActivityResult, where the sign-in intent becomes a result, and
 * onDestroy. A later login replaces the stored callback.
 */
package com.talnora.tc.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.talnora.google.GoogleSignIn;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class GoogleUtil {

    /**
     * Set by init and kept for the life of the process. A later init replaces it with a helper
     * bound to the new activity.
     */
    private static GoogleSignIn mGoogleSignIn;
    /**
     * Holds only the callback from the most recent login.
     */
    private static Callback mCallback;

    public static void init(FragmentActivity activity) {
        mGoogleSignIn = new GoogleSignIn(activity);
    }

    /**
     * Every activity result is forwarded to GoogleSignIn first. Only GoogleSignIn.REQUEST_CODE_SIGN_IN is then
     * parsed here.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mGoogleSignIn != null) {
            mGoogleSignIn.handleActivityResult(activity, requestCode, resultCode, data);
            if (requestCode == GoogleSignIn.REQUEST_CODE_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // Any result that is null or not successful reaches onFail with a fixed message.
                if (null != result && result.isSuccess()) {
                    GoogleSignInAccount googleSignInAccount = result.getSignInAccount();
                    String name = googleSignInAccount.getDisplayName();
                    String email = googleSignInAccount.getEmail();
                    String googleId = googleSignInAccount.getId();
                    String photoUrl;
                    // getPhotoUrl returns a Uri that may be null. An empty string is stored in
                    // that case, so a GoogleUser built here never carries a null photo URL.
                    if (googleSignInAccount.getPhotoUrl() == null) {
                        photoUrl = "";
                    } else {
                        photoUrl = String.valueOf(googleSignInAccount.getPhotoUrl());
                    }
                    LogUtil.d("GoogleSignIn, onSuccess");
                    LogUtil.d("name：" + name + ",email:" + email + ",googleId:" + googleId + ",photoUrl:" + photoUrl);
                    // mCallback is not cleared after delivery, so a later sign-in result reaches the
                    // same callback again.
                    if (mCallback != null) {
                        GoogleUser googleUser = new GoogleUser();
                        googleUser.setEmail(email);
                        googleUser.setName(name);
                        googleUser.setGoogleId(googleId);
                        googleUser.setPhotoUrl(photoUrl);
                        mCallback.onSuccess(googleUser);
                    }
                } else {
                    LogUtil.e("GoogleSignIn onFail");
                    if (mCallback != null) {
                        mCallback.onFail("GoogleSignIn onFail");
                    }
                }
            }
        }
    }

    /**
     * Passes the destroyed activity on to the helper; the static helper and the callback are not
     * cleared.
     */
    public static void onDestroy(Activity activity) {
        if (mGoogleSignIn != null) {
            mGoogleSignIn.handleActivityDestroy(activity);
        }
    }

    /**
     * Replaces any earlier callback before starting, so only this caller receives the next result.
     */
    public static void login(Callback callback) {
        if (mGoogleSignIn == null) {
            LogUtil.w("should call GoogleUtil.init() in Activity.onCreate !");
            return;
        }
        mCallback = callback;
        // The sign-in result arrives later through onActivityResult, not from this call.
        mGoogleSignIn.startSignIn(null);
    }

    public interface Callback {
        void onSuccess(GoogleUser googleUser);

        void onFail(String errorMsg);
    }

    /**
     * Plain value holder that onActivityResult fills from the signed-in account.
     */
    public static class GoogleUser {
        /**
         * 用户的显示名字
         */
        private String name;
        /**
         * 用户的邮箱
         */
        private String email;
        /**
         * 用户的ID
         */
        private String googleId;
        /**
         * 用户显示的照片
         */
        private String photoUrl;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGoogleId() {
            return googleId;
        }

        public void setGoogleId(String googleId) {
            this.googleId = googleId;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }
    }

}
