/*
 * Routes a ShareObject to one of five social platforms through EfunSDK and reports the outcome to
 * one registered listener. share runs the dispatch through ThreadProxy.runOnMainThread. It maps
 * the object's platform code to an EfunShareType stored in a field, then calls the matching
 * per-platform method. An unrecognised code opens a chooser dialog, and the user's pick rewrites
 * the code and calls share again. Each per-platform method checks its input, builds a share entity
 * with a callback and hands it to the SDK. Both early failures and SDK results go through
 * shareSuccess or shareFail.
 */
package com.garvobex.ubsdk.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.garvobex.onesdk.common.thread.ThreadProxy;
import com.garvobex.onesdk.common.utils.LogUtil;
import com.garvobex.onesdk.common.utils.ToastUtil;
import com.garvobex.seasdk.btcore.common.share.ShareObject;
import com.talnora.interfaces.feature.share.util.EfunFacebookShare;
import com.talnora.interfaces.feature.share.util.EfunInstagramShare;
import com.talnora.interfaces.feature.share.util.EfunLineShare;
import com.talnora.interfaces.feature.share.util.EfunMessengerShare;
import com.talnora.interfaces.feature.share.util.EfunWhatsAppShare;
import com.talnora.sdk.callback.EfunShareCallback;
import com.talnora.sdk.entrance.EfunSDK;
import com.talnora.sdk.entrance.constant.EfunShareType;
import com.talnora.sdk.entrance.entity.EfunShareEntity;
import com.mover.twswy.R;

import java.io.FileInputStream;
import java.io.IOException;

public class SocialManager {
    /**
     * Set by share just before dispatch and read by isAppNotInstalled, so the install check always
     * uses the platform of the most recent share call.
     */
    private EfunShareType efunShareType = null;
    /**
     * Replaced on each setShareListener call; while it is null, results are only logged.
     */
    private ShareListener mShareListener;

    /**
     * The holder class is initialised on the first getInstance call, and class initialisation
     * guarantees a single SocialManager.
     */
    private static class SocialManagerHolder {
        private final static SocialManager SOCIAL_MANAGER = new SocialManager();
    }

    public static SocialManager getInstance() {
        return SocialManagerHolder.SOCIAL_MANAGER;
    }

    public void setShareListener(ShareListener mShareListener) {
        this.mShareListener = mShareListener;
    }


    public void share(final Activity activity, final ShareObject shareObject) {
        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The platform code must not be null, since a switch on a null String throws
                // NullPointerException.
                switch (shareObject.getSharePlatform()) {
                    case SharePlatform.SHARE_EFUN_INSTAGRAM:
                        efunShareType = EfunShareType.EFUN_SHARE_INSTAGRAM;
                        shareInstagramByEfun(activity, shareObject);
                        break;
                    case SharePlatform.SHARE_EFUN_MESSENGER:
                        efunShareType = EfunShareType.EFUN_SHARE_MESSENGER;
                        shareMessengerByEfun(activity, shareObject);
                        break;
                    case SharePlatform.SHARE_EFUN_FB:
                        efunShareType = EfunShareType.EFUN_SHARE_FACEBOOK;
                        shareFbByEfun(activity, shareObject);
                        break;
                    case SharePlatform.SHARE_EFUN_LINE:
                        efunShareType = EfunShareType.EFUN_SHARE_LINE;
                        shareLineByEfun(activity, shareObject);
                        break;
                    case SharePlatform.SHARE_EFUN_WHATSAPP:
                        efunShareType = EfunShareType.EFUN_SHARE_WHATSAPP;
                        shareWhatsAppByEfun(activity, shareObject);
                        break;
                    // Any other code, for example "9" or an empty string, falls through to the
                    // chooser dialog.
                    default:
                        showShareUi(activity, shareObject);
                        break;
                }
            }
        });

    }

    private void showShareUi(final Activity activity, final ShareObject shareObject) {
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.dialog_share).create();
        // AlertDialog builds its own content when it is shown, so the custom layout is set after
        // show() to replace it. A null window reports failure instead.
        dialog.show();
        if (dialog.getWindow() == null) {
            LogUtil.d("getWindow is null:");
            shareFail(shareObject.getSharePlatform());
            return;
        }
        dialog.getWindow().setContentView(R.layout.efun_dialog_share);
        View decorView = dialog.getWindow().getDecorView();
        // Instagram needs a local image, so its option is hidden when there is no image path.
        if (TextUtils.isEmpty(shareObject.getImgPath())) {
            decorView.findViewById(R.id.rb_share_rb_instagram).setVisibility(View.GONE);
        }
        // A tap on the content root, rather than on a share option, dismisses the dialog without
        // reporting any result.
        decorView.findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final RadioGroup rgShare = decorView.findViewById(R.id.rg_share);
        rgShare.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View view = group.findViewById(checkedId);
                // The tag of the checked button becomes the platform code; for example, a tag of
                // "2" routes to LINE. A button without a tag gives the string "null", which
                // reopens the chooser.
                shareObject.setSharePlatform(view.getTag() + "");
                // Re-enters share, which posts the dispatch again through the main-thread proxy
                // with the new code.
                share(activity, shareObject);
                dialog.dismiss();
            }
        });
    }


    private void shareSuccess(String sharePlatform) {
        LogUtil.d("分享成功:" + sharePlatform);
        if (mShareListener != null) {
            mShareListener.onShareSuccess(sharePlatform);
        }
    }

    private void shareFail(String sharePlatform) {
        LogUtil.d("分享失败:" + sharePlatform);
        if (mShareListener != null) {
            mShareListener.onShareError(sharePlatform);
        }
    }

    /*********************************efun平台分享方法*****************************************/
    private void shareFbByEfun(Activity activity, ShareObject shareObject) {
        // A non-empty share URL selects the link share; otherwise the local image at getImgPath is
        // shared.
        if (!TextUtils.isEmpty(shareObject.getShareUrl())) {
            shareFbUrlByEfun(activity, shareObject);
        } else {
            shareFbImgByEfun(activity, shareObject);
        }
    }

    /**
     * 目标应用未安装时提示并回调分享失败
     */
    private boolean isAppNotInstalled(Activity activity, ShareObject shareObject) {
        // Uses the efunShareType field set in share, so it must be called only after share has
        // assigned it. Before returning true, it shows a toast and reports failure.
        if (EfunSDK.getInstance().shouldShareWithType(activity, efunShareType)) {
            return false;
        }
        ToastUtil.showMessageForShort("請先安裝該應用程式");
        shareFail(shareObject.getSharePlatform());
        return true;
    }

    /**
     * 本地图片分享，只有图片，没有内容
     */
    private void shareFbImgByEfun(Activity activity, final ShareObject shareObject) {
        if (isAppNotInstalled(activity, shareObject)) {
            return;
        }
        // The bitmap stays null if the file cannot be opened or decoded, and the share then fails
        // without calling the SDK. The stream is closed after decoding.
        Bitmap[] bitmaps = new Bitmap[1];
        try (FileInputStream in = new FileInputStream(shareObject.getImgPath())) {
            bitmaps[0] = BitmapFactory.decodeStream(in);

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmaps[0] == null) {
            shareFail(shareObject.getSharePlatform());
            return;
        }
        // The SDK takes an array of bitmaps, and this path always passes exactly one.
        EfunShareEntity efunShareEntity = EfunFacebookShare.getFBLocalPicShareEntity(bitmaps, new EfunShareCallback() {
            @Override
            public void onShareSuccess(Bundle bundle) {
                shareSuccess(shareObject.getSharePlatform());
            }

            @Override
            public void onShareFail(Bundle bundle) {
                shareFail(shareObject.getSharePlatform());
            }
        });
        EfunSDK.getInstance().efunShare(activity, efunShareEntity);
    }

    /**
     * 链接分享
     */
    private void shareFbUrlByEfun(Activity activity, final ShareObject shareObject) {
        // URL, image URL, title and description are passed through without checks.
        EfunShareEntity efunShareEntity = EfunFacebookShare.getFBOnlineShareEntity(shareObject.getShareUrl(), shareObject.getImgUrl(), shareObject.getTitle(), shareObject.getDes(), new EfunShareCallback() {
            @Override
            public void onShareSuccess(Bundle bundle) {
                shareSuccess(shareObject.getSharePlatform());
            }

            @Override
            public void onShareFail(Bundle bundle) {
                shareFail(shareObject.getSharePlatform());
            }
        });
        EfunSDK.getInstance().efunShare(activity, efunShareEntity);
    }

    private void shareLineByEfun(Activity activity, final ShareObject shareObject) {
        if (isAppNotInstalled(activity, shareObject)) {
            return;
        }
        //分享url或者图片都可以，分享url时，描述不能为空，要不不能分享
        if (TextUtils.isEmpty(shareObject.getImgPath())) {
            // With an image path, URL and description are not checked. Without one, both are
            // required; for example, an empty image path, a set URL and an empty description fails
            // here.
            if (TextUtils.isEmpty(shareObject.getShareUrl()) || TextUtils.isEmpty(shareObject.getDes())) {
                LogUtil.d("url或描述为空");
                shareFail(shareObject.getSharePlatform());
                return;
            }
        }
        EfunShareEntity efunShareEntity = EfunLineShare.getLineShareEntity(shareObject.getShareUrl(), shareObject.getDes(), shareObject.getImgPath(), new EfunShareCallback() {
            @Override
            public void onShareSuccess(Bundle bundle) {
                shareSuccess(shareObject.getSharePlatform());
            }

            @Override
            public void onShareFail(Bundle bundle) {
                shareFail(shareObject.getSharePlatform());
            }
        });
        EfunSDK.getInstance().efunShare(activity, efunShareEntity);
    }

    private void shareWhatsAppByEfun(Activity activity, final ShareObject shareObject) {
        if (isAppNotInstalled(activity, shareObject)) {
            return;
        }
        // URL, description and image path are passed through without checks after the install
        // check.
        EfunShareEntity efunShareEntity = EfunWhatsAppShare.getWhatsAppShareEntity(shareObject.getShareUrl(),
                shareObject.getDes(),
                shareObject.getImgPath(),
                new EfunShareCallback() {
                    @Override
                    public void onShareSuccess(Bundle bundle) {
                        shareSuccess(shareObject.getSharePlatform());
                    }

                    @Override
                    public void onShareFail(Bundle bundle) {
                        shareFail(shareObject.getSharePlatform());
                    }
                });
        EfunSDK.getInstance().efunShare(activity, efunShareEntity);
    }

    private void shareInstagramByEfun(Activity activity, final ShareObject shareObject) {
        if (isAppNotInstalled(activity, shareObject)) {
            return;
        }
        // Checked after the install check, so a missing app is reported before a missing image.
        if (TextUtils.isEmpty(shareObject.getImgPath())) {
            LogUtil.d("Instagram ImgPath 为空");
            shareFail(shareObject.getSharePlatform());
            return;
        }
        EfunShareEntity efunShareEntity = EfunInstagramShare.getInstagramShareEntity(shareObject.getImgPath(), new EfunShareCallback() {
            @Override
            public void onShareSuccess(Bundle bundle) {
                shareSuccess(shareObject.getSharePlatform());
            }

            @Override
            public void onShareFail(Bundle bundle) {
                shareFail(shareObject.getSharePlatform());
            }
        });
        EfunSDK.getInstance().efunShare(activity, efunShareEntity);
    }

    private void shareMessengerByEfun(Activity activity, final ShareObject shareObject) {
        if (isAppNotInstalled(activity, shareObject)) {
            return;
        }
        // Passes the title, not the description, unlike the LINE and WhatsApp paths.
        EfunShareEntity efunShareEntity = EfunMessengerShare.getMessengerShareEntity(shareObject.getShareUrl(),
                shareObject.getTitle(), shareObject.getImgPath(), new EfunShareCallback() {
                    @Override
                    public void onShareSuccess(Bundle bundle) {
                        shareSuccess(shareObject.getSharePlatform());
                    }

                    @Override
                    public void onShareFail(Bundle bundle) {
                        shareFail(shareObject.getSharePlatform());
                    }
                });
        EfunSDK.getInstance().efunShare(activity, efunShareEntity);
    }

    /**
     * Only logs the three values; it does not notify the listener.
     */
    public void reportShareResult(String shareType, String shareDes, int shareRes) {
        LogUtil.d("shareType:" + shareType + " shareDes:" + shareDes + " shareRes:" + shareRes);
    }

}
