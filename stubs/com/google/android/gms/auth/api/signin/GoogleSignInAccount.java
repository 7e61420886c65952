// Stand-in for Google Play services' GoogleSignInAccount: the Google account the sign-in screen
// (SignInActivity) returned in its result Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

/**
 * Unlike the Play services class, this one is built only from plain string extras of the result
 * Intent and carries only id, e-mail, display name and photo URL, with no ID token, server auth
 * code or Account.
 */
public class GoogleSignInAccount {

    static final String EXTRA_ID = "googleSignIn.id";
    static final String EXTRA_EMAIL = "googleSignIn.email";
    static final String EXTRA_DISPLAY_NAME = "googleSignIn.displayName";
    static final String EXTRA_PHOTO_URL = "googleSignIn.photoUrl";

    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    private GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    /**
     * null when the Intent carries no account.
     */
    static GoogleSignInAccount fromIntent(Intent data) {
        String id = data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return null;
        }
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        return new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME),
                photo == null ? null : Uri.parse(photo));
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
