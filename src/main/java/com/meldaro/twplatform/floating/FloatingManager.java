/*
 * Lazily created singleton that owns at most one FloatingButton and the position to show it at.
 * showFloatingButton creates the button on first use or re-adds the existing one. A tap on the
 * button requests the gift red-dot state, stores the tap position and opens FloatingWindow with
 * the menu beans. Menu clicks go to the caller's callback, bring the button back, and apply
 * "fhide" and "gift" handling. hideFloatingButton closes the window, removes the button and resets
 * the position, so the next show starts from the default.
 */
package com.meldaro.twplatform.floating;

import android.app.Activity;
import android.view.View;

import com.talnora.core.tools.EfunLogUtil;
import com.meldaro.twplatform.entrance.PlatformEntity;
import com.meldaro.twplatform.http.RequestCallback;
import com.meldaro.twplatform.http.RequestManager;
import com.meldaro.twplatform.manager.bean.FloatingButtons;
import com.meldaro.twplatform.util.SPUtil;
import com.meldaro.twplatform.util.ScreenUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingManager {

    private Activity mActivity;
    /**
     * getInstance has no locking around this field.
     */
    private static FloatingManager mFloatingManager;
    /**
     * (0,0) means no saved position; showFloatingButton then uses x 0 and half the screen height.
     */
    private int positionX = 0, positionY = 0;
    private FloatingButton mFloatingButton;

    private FloatingManager() {
    }

    public static FloatingManager getInstance() {
        if (mFloatingManager == null) {
            mFloatingManager = new FloatingManager();
        }
        return mFloatingManager;
    }

    /**
     * Any null or empty argument returns silently. The click listener is attached only when the
     * button is first created, so beans, platformEntity and callback from later calls are not
     * used for clicks until hideFloatingButton clears the button.
     */
    public void showFloatingButton(final Activity activity,
                                   final ArrayList<FloatingButtons.ButtonsBean> beans,
                                   final PlatformEntity platformEntity,
                                   final FloatingManagerCallback callback) {

        if (activity == null) {
            return;
        }
        if (beans == null || beans.isEmpty()) {
            return;
        }
        if (callback == null) {
            return;
        }
        mActivity = activity;
        // Example: height 1920 → (0, 960). A new button snaps this to an edge in its constructor.
        if (positionX == 0 && positionY == 0) {
            positionY = ScreenUtil.getScreenHeight(mActivity) / 2;
        }
        if (mFloatingButton != null) {
            // The existing button is re-added at the stored position; the tap handler's hide has
            // already detached it.
            mFloatingButton.show(positionX, positionY);
        } else {
            mFloatingButton = new FloatingButton(mActivity, positionX, positionY);
            //设置悬浮球点击事件
            mFloatingButton.setFloatingClickListener(new FloatingButton.FloatingClickListener() {
                @Override
                public void onClick(View view, int x, int y) {

                    // 获取礼包红点接口
                    RequestManager.getGiftRedDotInfo(activity, platformEntity.getUid(), platformEntity.getServerCode(), platformEntity.getServerCode(), platformEntity.getTimestamp(), platformEntity.getSign(), new RequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);
                                String code = resultJsonObject.optString("code");
                                // Only code "e1000" updates the dot, the persisted "needRedDot"
                                // flag and the gift module in an open FloatingWindow.
                                if ("e1000".equals(code)) {
                                    // 是否展示礼包红点
                                    boolean isRedPot = resultJsonObject.optBoolean("isRedPot");
                                    // The button or the window may be gone by the time the answer comes.
                                    if (mFloatingButton != null) {
                                        mFloatingButton.getRedDot().setVisibility(isRedPot ? View.VISIBLE : View.GONE);
                                    }
                                    SPUtil.saveBoolean(mActivity, "needRedDot", isRedPot);
                                    if (FloatingWindow.getFloatingWindow() != null) {
                                        FloatingWindow.getFloatingWindow().updateModuleRedDotStatus("gift", isRedPot);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // 保存获取礼包红点接口最后请求时间
                            SPUtil.saveLong(activity, "lastRequestGiftTime", System.currentTimeMillis());
                        }

                        @Override
                        public void onError() {
                            // On failure only a log entry is written, and the last request time is
                            // kept as is.
                            EfunLogUtil.logD("礼包红点接口请求失败");
                        }
                    });
                    // 保存当前位置（供下次show的时候使用）
                    setFloatingPosition(x, y);
                    //显示悬浮窗
                    FloatingWindow.show(mActivity, positionX, positionY, beans, new FloatingWindow.FloatingWindowClickListener() {
                        @Override
                        public void onClick(View view, FloatingButtons.ButtonsBean buttonsBean) {
                            // 点击事件处理
                            callback.onItemClicked(buttonsBean);
                            // 显示悬浮球
                            mFloatingButton.show(positionX, positionY);
                            // 根据不同模块做处理
                            if ("fhide".equals(buttonsBean.getType())) {
                                if ("1".equals(buttonsBean.getFullHidden())) {
                                    // 全隐藏
                                    mFloatingButton.hide();
                                } else {
                                    // 半隐藏
                                    mFloatingButton.halfHide();
                                }
                            }
                            // Opening the gift item clears the dot and the persisted flag.
                            if ("gift".equals(buttonsBean.getType())) {
                                if (null != mFloatingButton) {
                                    // 隐藏礼包红点
                                    mFloatingButton.getRedDot().setVisibility(View.GONE);
                                    // 保存状态
                                    SPUtil.saveBoolean(mActivity,"needRedDot",false);
                                }
                            }
                        }
                    });
                }
            });

        }
    }

    public void setFloatingPosition(int x, int y) {
        positionX = x;
        positionY = y;
    }

    public void hideFloatingButton() {
        // Runs even when no button exists, so an open window is always closed.
        FloatingWindow.hide();
        if (mFloatingButton == null) {
            return;
        }
        positionX = 0;
        positionY = 0;
        mFloatingButton.hide();
        mFloatingButton = null;
    }

    /**
     * Changes only view visibility; the button stays in the window manager and keeps its position.
     */
    public void setVisible(boolean visible) {
        if (mFloatingButton == null) {
            return;
        }
        if (visible) {
            mFloatingButton.setVisibility(View.VISIBLE);
        } else {
            mFloatingButton.setVisibility(View.GONE);
        }
    }

    public interface FloatingManagerCallback {
        void onItemClicked(FloatingButtons.ButtonsBean buttonsBean);
    }
}
