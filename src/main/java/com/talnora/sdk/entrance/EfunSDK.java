package com.talnora.sdk.entrance;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.facebook.Facebook;
import com.facebook.internal.ImageRequest;
import com.google.gson.Gson;
import com.meldaro.twplatform.entrance.PlatformEntity;
import com.meldaro.twplatform.floating.FloatingManager;
import com.meldaro.twplatform.http.RequestCallback;
import com.meldaro.twplatform.http.RequestManager;
import com.meldaro.twplatform.manager.bean.FloatingButtons;
import com.mover.twswy.standin.Billing;
import com.talnora.ads.event.EfunEvent;
import com.talnora.core.callback.EfunHttpRequestCallback;
import com.talnora.core.http.EfunHttpRequest;
import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.tools.EfunLogUtil;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.platform.login.comm.callback.EfunLogoutListener;
import com.talnora.platform.login.comm.jnibridge.CCJ;
import com.talnora.sdk.callback.EfunBindCallback;
import com.talnora.sdk.callback.EfunMemberCenterCallback;
import com.talnora.sdk.callback.EfunShareCallback;
import com.talnora.sdk.callback.EfunWebviewCallback;
import com.talnora.sdk.entrance.constant.EfunPayType;
import com.talnora.sdk.entrance.constant.EfunShareType;
import com.talnora.sdk.entrance.entity.EfunBindEntity;
import com.talnora.sdk.entrance.entity.EfunCustomerServiceEntity;
import com.talnora.sdk.entrance.entity.EfunInvitationEntity;
import com.talnora.sdk.entrance.entity.EfunLoginEntity;
import com.talnora.sdk.entrance.entity.EfunLogoutEntity;
import com.talnora.sdk.entrance.entity.EfunMemberCenterEntity;
import com.talnora.sdk.entrance.entity.EfunPayEntity;
import com.talnora.sdk.entrance.entity.EfunPlatformEntity;
import com.talnora.sdk.entrance.entity.EfunRoleEntity;
import com.talnora.sdk.entrance.entity.EfunShareEntity;
import com.talnora.sdk.entrance.entity.EfunSocialUserInfo;
import com.talnora.sdk.entrance.entity.EfunTrackingEventEntity;
import com.talnora.sdk.entrance.entity.EfunWebPageEntity;
import com.talnora.sdk.web.EfunWebPageDialog;
import com.talnora.service.login.LoginService;
import com.talnora.tc.entrance.EfunTwuiEntrance;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.managers.InitializationHelper;
import com.talnora.tc.modules.bind.BindFragment;
import com.talnora.tc.modules.manage.ManageDialog;
import com.talnora.tc.ui.PageContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Efun SDK's entrance for the game: login and its pages, the role and its floating button,
 * pay, member center, web pages, tracking, phone binding, Facebook and sharing. Call from the main
 * thread; every callback comes on the main thread.
 */
public class EfunSDK {

    /** Member center return codes. */
    private static final int MEMBER_CENTER_CLOSED = 1;
    private static final int MEMBER_CENTER_LOGOUT = 2;

    /** Bind return codes: 1 bound, 0 not bound, -1 the state is unknown (message says why). */
    private static final int BIND_STATE_BOUND = 1;
    private static final int BIND_STATE_UNBOUND = 0;
    private static final int BIND_STATE_UNKNOWN = -1;

    private static final String STATE_SUCCESS = "STATE_SUCCESS";
    private static final String STATE_FAILED = "STATE_FAILED";

    private static final EfunSDK INSTANCE = new EfunSDK();

    private EfunRoleEntity mRoleEntity;
    /** The entity the floating button is shown for; null once destroyed. */
    private EfunPlatformEntity mPlatformEntity;
    private EfunWebPageDialog mWebPageDialog;

    private EfunSDK() {
    }

    public static EfunSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the context for the SDK's parts and asks the servers for the dynamic domains and the
     * switch settings.
     */
    public void initial(Activity activity) {
        CCJ.setContext(activity);
        InitializationHelper.initDynamicDomain(activity);
        InitializationHelper.initSwitchData(activity);
    }

    /**
     * Starts the ads tracker on the current default EventBus.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        EfunEvent.register(activity);
    }

    public void efunLogin(Activity activity, EfunLoginEntity entity) {
        EfunTwuiEntrance.startLogin(activity, entity.getListener());
    }

    /**
     * Drops the stored auto-login, then tells the entity's listener.
     */
    public void efunLogout(Activity activity, EfunLogoutEntity entity) {
        DataHelper.clearAutoLoginInfo(activity);
        entity.getListener().afterLogout();
    }

    /**
     * Records the role that entered the game and reports it to the ads tracker.
     */
    public void efunRoleLogin(Activity activity, EfunRoleEntity entity) {
        mRoleEntity = entity;
        EfunEvent.logEvent(activity, roleEvent("roleLogin", entity));
    }

    /**
     * Reports the recorded role's logout and forgets it; nothing to report without one.
     */
    public void efunRoleLogout(Activity activity) {
        if (mRoleEntity == null) {
            return;
        }
        EfunEvent.logEvent(activity, roleEvent("roleLogout", mRoleEntity));
        mRoleEntity = null;
    }

    private static EfunTrackingEventEntity roleEvent(String name, EfunRoleEntity role) {
        return new EfunTrackingEventEntity.TrackingEventBuilder(name)
                .setUserId(role.getUserId())
                .setRoleInfo(role.getRoleId(), role.getRoleName(), role.getRoleLevel())
                .setServerInfo(role.getServerCode(), role.getServerName())
                .build();
    }

    /**
     * Asks the platform server for the floating window's items, signed with this login's
     * timestamp and sign, and shows the floating button with them. A "person" item opens the
     * member center (its logout drops the button), a "cs" item customer service, any other item
     * with a url its page.
     */
    public void efunShowPlatform(final Activity activity, final EfunPlatformEntity entity) {
        mPlatformEntity = entity;
        final String timestamp = DataHelper.getLoginTimeStamp(activity);
        final String sign = DataHelper.getLoginSign(activity);
        RequestManager.getFloatingButtons(activity, entity.getUserId(), entity.getServerCode(), timestamp, sign, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // The platform may have been destroyed (logout) while the request ran.
                if (mPlatformEntity != entity) {
                    return;
                }
                FloatingButtons buttons;
                try {
                    buttons = new Gson().fromJson(result, FloatingButtons.class);
                } catch (Exception e) {
                    EfunLogUtil.logE("floating buttons: " + e);
                    return;
                }
                if (buttons == null || !"e1000".equals(buttons.getCode())) {
                    EfunLogUtil.logW("floating buttons: " + result);
                    return;
                }
                PlatformEntity platformEntity = new PlatformEntity(entity.getUserId(), entity.getServerCode(), timestamp, sign);
                // A button of an earlier role is dropped, so clicks use this role's entity.
                FloatingManager.getInstance().hideFloatingButton();
                FloatingManager.getInstance().showFloatingButton(activity, buttons.getButtons(), platformEntity, new FloatingManager.FloatingManagerCallback() {
                    @Override
                    public void onItemClicked(FloatingButtons.ButtonsBean buttonsBean) {
                        // "fhide" and "logo" (FloatingWindow's own) have no url and open nothing.
                        if ("person".equals(buttonsBean.getType())) {
                            efunMemberCenter(activity, new EfunMemberCenterEntity(entity.getUserId(), entity.getServerCode(), null,
                                    entity.getRoleId(), entity.getRoleName(), entity.getRoleLevel(), null, null, new EfunMemberCenterCallback() {
                                @Override
                                public void onProcessFinished(int returnCode, Object returnParam) {
                                    if (returnCode == MEMBER_CENTER_LOGOUT) {
                                        efunDestoryPlatform(activity);
                                    }
                                }
                            }));
                        } else if ("cs".equals(buttonsBean.getType())) {
                            efunCustomerService(activity, new EfunCustomerServiceEntity(entity.getUserId(), entity.getServerCode(), null,
                                    entity.getRoleId(), entity.getRoleName(), entity.getRoleLevel(), null, null));
                        } else if (!TextUtils.isEmpty(buttonsBean.getUrl())) {
                            showWebPage(activity, buttonsBean.getUrl(), null);
                        }
                    }
                });
            }

            @Override
            public void onError() {
                EfunLogUtil.logW("floating buttons request failed");
            }
        });
    }

    public void efunDestoryPlatform(Activity activity) {
        mPlatformEntity = null;
        FloatingManager.getInstance().hideFloatingButton();
    }

    /**
     * Opens an order with the billing service. An order that is not paid reports onPayFailure
     * with its "orderId", "state" and "message".
     */
    public void efunPay(Activity activity, final EfunPayEntity entity) {
        String channel = entity.getPayType() == EfunPayType.PAY_GOOGLE ? "google" : "third";
        Billing.purchase(channel, entity.getUserId(), entity.getProductId(), entity.getPrice(), new Billing.Listener() {
            @Override
            public void onResult(Billing.Order order) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", order.getOrderId());
                bundle.putString("state", order.getState());
                bundle.putString("remark", entity.getRemark());
                if (order.isPaid()) {
                    entity.getCallBack().onPaySuccess(bundle);
                } else {
                    bundle.putString("message", "order " + order.getOrderId() + " is not paid");
                    entity.getCallBack().onPayFailure(bundle);
                }
            }
        });
    }

    /**
     * The member center (ManageDialog): closing it reports MEMBER_CENTER_CLOSED, its logout
     * MEMBER_CENTER_LOGOUT.
     */
    public void efunMemberCenter(Activity activity, EfunMemberCenterEntity entity) {
        final EfunMemberCenterCallback callback = entity.getCallback();
        new ManageDialog(activity, new EfunLogoutListener() {
            @Override
            public void afterLogout() {
                callback.onProcessFinished(MEMBER_CENTER_LOGOUT, null);
            }
        }, new EfunLogoutListener() {
            @Override
            public void afterLogout() {
                callback.onProcessFinished(MEMBER_CENTER_CLOSED, null);
            }
        }).show();
    }

    /**
     * The customer service page (the service switch's URL, else the configured one) for the
     * entity's user and role.
     */
    public void efunCustomerService(Activity activity, EfunCustomerServiceEntity entity) {
        String url = DomainHelper.getCustomerServiceUrl(activity, DataHelper.getCustomServiceInfo(activity).getUrl());
        if (TextUtils.isEmpty(url)) {
            EfunLogUtil.logE("no customer service url");
            return;
        }
        Map<String, String> query = new LinkedHashMap<>();
        query.put("gameCode", EfunResConfiguration.getGameCode(activity));
        query.put("language", EfunResConfiguration.getSDKLanguage(activity));
        query.put("userId", entity.getUserId());
        query.put("serverCode", entity.getServerCode());
        query.put("serverName", entity.getServerName());
        query.put("roleId", entity.getRoleId());
        query.put("roleName", entity.getRoleName());
        query.put("roleLevel", entity.getRoleLevel());
        query.put("vipLevel", entity.getVipLevel());
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        showWebPage(activity, builder.build().toString(), null);
    }

    public void efunOpenWebPage(Activity activity, EfunWebPageEntity entity) {
        showWebPage(activity, entity.getUrl(), entity.getCallback());
    }

    /**
     * One page at a time: a new page closes the open one (which reports its close).
     */
    private void showWebPage(Activity activity, String url, EfunWebviewCallback callback) {
        if (mWebPageDialog != null) {
            mWebPageDialog.dismiss();
        }
        mWebPageDialog = new EfunWebPageDialog(activity, url, callback);
        mWebPageDialog.show();
    }

    public void efunTrackEvent(Activity activity, EfunTrackingEventEntity entity) {
        EfunEvent.logEvent(activity, entity);
    }

    /**
     * BIND_PHONE opens the phone bind page and, once it is closed, reports the binding state as
     * CHECK_PHONE_BINDING_STATE does: BIND_STATE_BOUND, BIND_STATE_UNBOUND or BIND_STATE_UNKNOWN.
     */
    public void efunBind(Activity activity, EfunBindEntity entity) {
        if (entity.getBindType() == EfunBindEntity.EfunBindingType.BIND_PHONE) {
            openBindPage(activity, entity);
        } else {
            checkPhoneBindingState(activity, entity.getUserId(), entity.getCallback());
        }
    }

    /**
     * The bind page is a page of PageContainer. Leaving it (back, or a bind that succeeded) empties
     * the container's back stack, which closes the container.
     */
    private void openBindPage(final Activity activity, final EfunBindEntity entity) {
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private Activity mPage;

            @Override
            public void onActivityCreated(final Activity created, Bundle savedInstanceState) {
                if (mPage != null || !(created instanceof PageContainer)) {
                    return;
                }
                mPage = created;
                final FragmentManager fragmentManager = ((PageContainer) created).getSupportFragmentManager();
                fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        if (fragmentManager.getBackStackEntryCount() == 0) {
                            created.finish();
                        }
                    }
                });
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed != mPage) {
                    return;
                }
                application.unregisterActivityLifecycleCallbacks(this);
                checkPhoneBindingState(activity, entity.getUserId(), entity.getCallback());
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        Intent intent = new Intent(activity, PageContainer.class);
        intent.putExtra(PageContainer.EXTRA_PAGE, BindFragment.FLAG);
        activity.startActivity(intent);
    }

    /**
     * Asks the login server whether the user has a phone bound (code "1000" with the phone, empty
     * when none).
     */
    private void checkPhoneBindingState(Activity activity, String userId, final EfunBindCallback callback) {
        String gameCode = EfunResConfiguration.getGameCode(activity);
        String timestamp = String.valueOf(System.currentTimeMillis());
        String uid = userId == null ? "" : userId;
        new EfunHttpRequest.Builder()
                .url(LoginService.getLoginPreferredDomain(activity), LoginService.getLoginSpareDomain(activity), "assist_checkPhoneBindState.shtml")
                .param("userId", uid)
                .param("gameCode", gameCode)
                .param("timestamp", timestamp)
                .param("signature", EfunStringUtil.toMd5(EfunResConfiguration.getAppKey(activity) + timestamp + uid + gameCode, false))
                .param("language", EfunResConfiguration.getSDKLanguage(activity))
                .context(activity)
                .requestType(EfunHttpRequest.RequestType.post)
                .postJson(false)
                .callback(String.class, new EfunHttpRequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            String message = jo.optString("message");
                            if (!"1000".equals(jo.optString("code"))) {
                                callback.onBindResult(BIND_STATE_UNKNOWN, message);
                            } else if (TextUtils.isEmpty(jo.optString("phone"))) {
                                callback.onBindResult(BIND_STATE_UNBOUND, message);
                            } else {
                                callback.onBindResult(BIND_STATE_BOUND, message);
                            }
                        } catch (JSONException e) {
                            callback.onBindResult(BIND_STATE_UNKNOWN, "bad response: " + result);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        callback.onBindResult(BIND_STATE_UNKNOWN, error);
                    }
                }).build().execute();
    }

    /**
     * Logs the device's Facebook account in and reports it as TYPE_AUTHORIZE_INFO, with a profile
     * picture of the entity's icon size.
     */
    public void authorizeLogin(Activity activity, final EfunInvitationEntity entity) {
        Facebook.logIn(activity, new Facebook.Callback<Facebook.User>() {
            @Override
            public void onSuccess(Facebook.User user) {
                Bundle bundle = new Bundle();
                bundle.putString("TYPE_STATE", STATE_SUCCESS);
                bundle.putParcelable("TYPE_AUTHORIZE_INFO", socialUserInfo(user, entity));
                entity.getCallBack().onResult(bundle);
            }

            @Override
            public void onError(String message) {
                entity.getCallBack().onResult(failure(message));
            }
        });
    }

    /**
     * One page of the Facebook friends who play this game (TYPE_FRIEND_LIST) with the tokens of the
     * pages around it (TYPE_PAGE_NEXT, TYPE_PAGE_PREVIOUS, "" when none). Needs authorizeLogin
     * first.
     */
    public void fetchPlayingFriends(Activity activity, final EfunInvitationEntity entity) {
        Facebook.fetchPlayingFriends(activity, entity.getPageToken(), new Facebook.Callback<Facebook.FriendsPage>() {
            @Override
            public void onSuccess(Facebook.FriendsPage page) {
                ArrayList<EfunSocialUserInfo> friends = new ArrayList<>();
                for (Facebook.User friend : page.getFriends()) {
                    friends.add(socialUserInfo(friend, entity));
                }
                Bundle bundle = new Bundle();
                bundle.putString("TYPE_STATE", STATE_SUCCESS);
                bundle.putParcelableArrayList("TYPE_FRIEND_LIST", friends);
                bundle.putString("TYPE_PAGE_NEXT", page.getNext());
                bundle.putString("TYPE_PAGE_PREVIOUS", page.getPrevious());
                entity.getCallBack().onResult(bundle);
            }

            @Override
            public void onError(String message) {
                entity.getCallBack().onResult(failure(message));
            }
        });
    }

    private static EfunSocialUserInfo socialUserInfo(Facebook.User user, EfunInvitationEntity entity) {
        String icon = String.valueOf(ImageRequest.getProfilePictureUri(user.getId(), entity.getIconWidth(), entity.getIconHeight()));
        return new EfunSocialUserInfo(user.getId(), user.getName(), user.getGender(), icon, entity.getIconWidth(), entity.getIconHeight());
    }

    private static Bundle failure(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("TYPE_STATE", STATE_FAILED);
        bundle.putString("TYPE_MESSAGE", message);
        return bundle;
    }

    /**
     * Whether the app the share type goes to is installed.
     */
    public boolean shouldShareWithType(Activity activity, EfunShareType type) {
        try {
            activity.getPackageManager().getPackageInfo(type.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Facebook posts through its SDK; the other apps get the content in an ACTION_SEND Intent
     * (a local image as a file stream, else the text and link), which counts as shared once the
     * app has been started.
     */
    public void efunShare(Activity activity, EfunShareEntity entity) {
        final EfunShareCallback callback = entity.getCallback();
        if (entity.getShareType() == EfunShareType.EFUN_SHARE_FACEBOOK) {
            Facebook.Post post = new Facebook.Post();
            if (!TextUtils.isEmpty(entity.getUrl())) {
                post.link(entity.getUrl(), entity.getImageUrl(), entity.getTitle(), entity.getDescription());
            } else {
                post.photos(entity.getBitmaps());
            }
            Facebook.share(activity, post, new Facebook.Callback<String>() {
                @Override
                public void onSuccess(String postId) {
                    Bundle bundle = new Bundle();
                    bundle.putString("postId", postId);
                    callback.onShareSuccess(bundle);
                }

                @Override
                public void onError(String message) {
                    callback.onShareFail(shareMessage(message));
                }
            });
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(entity.getShareType().getPackageName());
        if (!TextUtils.isEmpty(entity.getImagePath())) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(entity.getImagePath())));
        } else if (entity.getShareType() == EfunShareType.EFUN_SHARE_INSTAGRAM) {
            callback.onShareFail(shareMessage("Instagram takes an image only"));
            return;
        } else {
            intent.setType("text/plain");
        }
        String text = joinText(entity.getTitle(), entity.getDescription(), entity.getUrl());
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onShareFail(shareMessage(entity.getShareType().getPackageName() + " is not installed"));
            return;
        }
        callback.onShareSuccess(shareMessage("sent to " + entity.getShareType().getPackageName()));
    }

    private static String joinText(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        return text.toString();
    }

    private static Bundle shareMessage(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        return bundle;
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    /**
     * The floating button shows only while the game is in front.
     */
    public void onResume(Activity activity) {
        FloatingManager.getInstance().setVisible(true);
    }

    public void onPause(Activity activity) {
        FloatingManager.getInstance().setVisible(false);
    }

    public void onStop(Activity activity) {
    }

    /**
     * Removes what the SDK shows over the game: the floating button and an open web page.
     */
    public void onDestroy(Activity activity) {
        efunDestoryPlatform(activity);
        if (mWebPageDialog != null) {
            mWebPageDialog.dismiss();
        }
    }

    /**
     * The SDK's sign-ins and stand-ins answer through callbacks, so no result is meant for it here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
