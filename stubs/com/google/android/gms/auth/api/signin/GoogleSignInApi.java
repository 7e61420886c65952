// Stand-in for Google Play services' sign-in API: the Intent that opens the sign-in screen
// (SignInActivity, the stand-in's screen) and the reading of the result it sends back.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInApi {

    /**
     * accountName picks a Google account of the device; null lets the screen choose.
     */
    public Intent getSignInIntent(Context context, String accountName) {
        Intent intent = new Intent(context, SignInActivity.class);
        intent.putExtra(SignInActivity.EXTRA_ACCOUNT_NAME, accountName);
        return intent;
    }

    /**
     * null when there is no result Intent at all.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return new GoogleSignInResult(GoogleSignInAccount.fromIntent(data));
    }
}
