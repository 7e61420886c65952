package com.talnora.google;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * Google sign-in for one activity: startSignIn opens Google's sign-in screen for result
 * {@link #REQUEST_CODE_SIGN_IN}; the activity hands the result to handleActivityResult (the
 * caller reads the account from it). An account that signed in is asked for again by the next
 * startSignIn without an account name.
 */
public class GoogleSignIn {

    public static final int REQUEST_CODE_SIGN_IN = 9001;

    private FragmentActivity mActivity;
    private String mLastAccountName;

    public GoogleSignIn(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * accountName picks the Google account; null takes the one that signed in last, if any.
     * Does nothing once the activity is destroyed.
     */
    public void startSignIn(String accountName) {
        if (mActivity == null) {
            return;
        }
        String name = accountName != null ? accountName : mLastAccountName;
        mActivity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mActivity, name), REQUEST_CODE_SIGN_IN);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SIGN_IN || resultCode != Activity.RESULT_OK) {
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result != null && result.isSuccess()) {
            mLastAccountName = result.getSignInAccount().getEmail();
        }
    }

    public void handleActivityDestroy(Activity activity) {
        if (activity == mActivity) {
            mActivity = null;
        }
    }
}
