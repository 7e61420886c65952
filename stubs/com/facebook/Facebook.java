// Stand-in for the Facebook Android SDK (login, the Graph API's friends who play this game, the
// share dialog), which cannot be had here. It works on FacebookNetwork instead of Facebook's
// servers: a login signs in the account the Facebook app on this device uses, a share posts to
// that account. Results come back through a Callback on the main thread, like the SDK's.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public final class Facebook {

    /** Friends per page of fetchPlayingFriends. */
    private static final int FRIENDS_PAGE_SIZE = 25;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The user logged in to this app, null when logged out. */
    private static User currentUser;

    private Facebook() {
    }

    public interface Callback<T> {
        void onSuccess(T result);

        void onError(String message);
    }

    /**
     * A Facebook user as this app sees it. The token for business is the same for every app of
     * one business, unlike the id an app would get on the real network.
     */
    public static final class User {
        private final String id;
        private final String name;
        private final String gender;

        User(String id, String name, String gender) {
            this.id = id;
            this.name = name;
            this.gender = gender;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getGender() {
            return gender;
        }

        public String getTokenForBusiness() {
            return md5("business:" + id);
        }
    }

    /**
     * One page of friends; next and previous are the page tokens to ask for, "" when there is no
     * such page.
     */
    public static final class FriendsPage {
        private final List<User> friends;
        private final String next;
        private final String previous;

        FriendsPage(List<User> friends, String next, String previous) {
            this.friends = friends;
            this.next = next;
            this.previous = previous;
        }

        public List<User> getFriends() {
            return friends;
        }

        public String getNext() {
            return next;
        }

        public String getPrevious() {
            return previous;
        }
    }

    /**
     * What a share posts: a link with its preview, or photos.
     */
    public static final class Post {
        private String link;
        private String pictureUrl;
        private String title;
        private String description;
        private Bitmap[] photos;

        public Post link(String link, String pictureUrl, String title, String description) {
            this.link = link;
            this.pictureUrl = pictureUrl;
            this.title = title;
            this.description = description;
            return this;
        }

        public Post photos(Bitmap[] photos) {
            this.photos = photos;
            return this;
        }
    }

    /**
     * Logs the device's Facebook account in to this app; the account then uses the app. Fails
     * when the Facebook app on this device is signed out.
     */
    public static void logIn(final Activity activity, final Callback<User> callback) {
        FacebookNetwork.Person person = FacebookNetwork.deviceUser();
        if (person == null) {
            post(callback, null, "no Facebook account is signed in on this device");
            return;
        }
        FacebookNetwork.useApp(person.id, activity.getPackageName());
        currentUser = new User(person.id, person.name, person.gender);
        post(callback, currentUser, null);
    }

    /**
     * The logged-in user's friends who use this app, FRIENDS_PAGE_SIZE at a time. pageToken is a
     * token of an earlier page; empty asks for the first page.
     */
    public static void fetchPlayingFriends(Context context, String pageToken, Callback<FriendsPage> callback) {
        if (currentUser == null || FacebookNetwork.find(currentUser.id) == null) {
            post(callback, null, "not logged in to Facebook");
            return;
        }
        int start = 0;
        if (!TextUtils.isEmpty(pageToken)) {
            try {
                start = Integer.parseInt(pageToken);
            } catch (NumberFormatException e) {
                post(callback, null, "bad page token " + pageToken);
                return;
            }
        }
        List<FacebookNetwork.Person> all = FacebookNetwork.friendsUsing(currentUser.id, context.getPackageName());
        List<User> page = new ArrayList<>();
        for (int i = start; i < Math.min(all.size(), start + FRIENDS_PAGE_SIZE); i++) {
            FacebookNetwork.Person friend = all.get(i);
            page.add(new User(friend.id, friend.name, friend.gender));
        }
        String next = start + FRIENDS_PAGE_SIZE < all.size() ? String.valueOf(start + FRIENDS_PAGE_SIZE) : "";
        String previous = start > 0 ? String.valueOf(Math.max(0, start - FRIENDS_PAGE_SIZE)) : "";
        post(callback, new FriendsPage(page, next, previous), null);
    }

    /**
     * Posts to the timeline of the device's Facebook account; answers the post's id.
     */
    public static void share(Activity activity, Post content, Callback<String> callback) {
        FacebookNetwork.Person person = FacebookNetwork.deviceUser();
        if (person == null) {
            post(callback, null, "no Facebook account is signed in on this device");
            return;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(content.link)) {
            for (String part : new String[]{content.title, content.description, content.link, content.pictureUrl}) {
                if (!TextUtils.isEmpty(part)) {
                    text.append(part).append(' ');
                }
            }
        } else if (content.photos != null) {
            for (Bitmap photo : content.photos) {
                if (photo != null) {
                    text.append("[photo ").append(photo.getWidth()).append('x').append(photo.getHeight()).append(']');
                }
            }
        }
        if (text.length() == 0) {
            post(callback, null, "nothing to share");
            return;
        }
        FacebookNetwork.post(person.id, text.toString().trim());
        post(callback, person.id + "_" + FacebookNetwork.postsOf(person.id).size(), null);
    }

    private static <T> void post(final Callback<T> callback, final T result, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
