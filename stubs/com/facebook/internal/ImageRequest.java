// Stand-in for the Facebook SDK's ImageRequest: the address of a user's profile picture. It names
// the picture on the local server stand-in (which has no pictures, so image loaders show their
// placeholder) instead of Facebook's Graph API.
package com.facebook.internal;

import android.net.Uri;

import com.mover.twswy.standin.AccountServer;

public class ImageRequest {

    public static Uri getProfilePictureUri(String userId, int width, int height) {
        return Uri.parse("http://127.0.0.1:" + AccountServer.PORT + "/facebook/").buildUpon()
                .appendPath(userId == null ? "" : userId)
                .appendPath("picture")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}
