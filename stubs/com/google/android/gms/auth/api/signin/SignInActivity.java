// Stand-in for Google Play services' sign-in screen. It signs in with a Google account of the
// device (AccountManager, type "com.google"): the one asked for, or the first when none is. It
// answers RESULT_OK with the account, or RESULT_CANCELED when the device has no such account. The
// id is derived from the e-mail address, so one account always gets the same id; the display name
// is the part of the address before "@"; there is no photo.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SignInActivity extends Activity {

    static final String EXTRA_ACCOUNT_NAME = "googleSignIn.accountName";

    private static final String ACCOUNT_TYPE = "com.google";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String wanted = getIntent().getStringExtra(EXTRA_ACCOUNT_NAME);
        Account chosen = null;
        for (Account account : AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE)) {
            if (wanted == null || wanted.equalsIgnoreCase(account.name)) {
                chosen = account;
                break;
            }
        }
        if (chosen == null) {
            setResult(RESULT_CANCELED, new Intent());
        } else {
            Intent data = new Intent();
            data.putExtra(GoogleSignInAccount.EXTRA_ID, idOf(chosen.name));
            data.putExtra(GoogleSignInAccount.EXTRA_EMAIL, chosen.name);
            int at = chosen.name.indexOf('@');
            data.putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, at > 0 ? chosen.name.substring(0, at) : chosen.name);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static String idOf(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(email.toLowerCase().getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).mod(BigInteger.TEN.pow(21)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
