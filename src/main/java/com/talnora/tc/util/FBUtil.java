package com.talnora.tc.util;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Facebook;

/**
 * Facebook sign-in for the login pages: login signs in to log in with Facebook, bind to bind the
 * Facebook id to an account. Both answer on the main thread through the Callback.
 */
public class FBUtil {

    /**
     * Called from the page's onCreate; Facebook needs nothing set up per activity.
     */
    public static void init(Activity activity) {
    }

    /**
     * Facebook answers through its callback, not through activity results, so there is nothing to
     * forward.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called from the page's onDestroy; there is no per-activity state to release.
     */
    public static void onDestroy(Activity activity) {
    }

    public static void login(Activity activity, Callback callback) {
        signIn(activity, callback);
    }

    public static void bind(Activity activity, Callback callback) {
        signIn(activity, callback);
    }

    private static void signIn(Activity activity, final Callback callback) {
        Facebook.logIn(activity, new Facebook.Callback<Facebook.User>() {
            @Override
            public void onSuccess(Facebook.User user) {
                LogUtil.d("FBUtil", "signed in " + user.getId());
                FacebookUser facebookUser = new FacebookUser();
                facebookUser.setFbId(user.getId());
                facebookUser.setName(user.getName());
                facebookUser.setGender(user.getGender());
                facebookUser.setBusinessId(user.getTokenForBusiness());
                callback.onSuccess(facebookUser);
            }

            @Override
            public void onError(String message) {
                callback.onFail(message);
            }
        });
    }

    public interface Callback {
        void onSuccess(FacebookUser facebookUser);

        void onFail(String msg);
    }

    /**
     * The signed-in Facebook user.
     */
    public static class FacebookUser {
        private String fbId;
        private String name;
        private String gender;
        /**
         * Same for every app of one business; the server gets it with a Facebook login.
         */
        private String businessId;

        public String getFbId() {
            return fbId;
        }

        public void setFbId(String fbId) {
            this.fbId = fbId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getBusinessId() {
            return businessId;
        }

        public void setBusinessId(String businessId) {
            this.businessId = businessId;
        }
    }
}
