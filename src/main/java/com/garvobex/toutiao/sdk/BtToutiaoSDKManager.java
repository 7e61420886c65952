/*
 * Calls the static entry points of an analytics SDK through reflection, and guards every lookup
 * and call so that a missing class or method turns the matching call into a no-op instead of
 * throwing. The private constructor runs once through getInstance. It resolves four classes by
 * name and caches their Method handles in static fields. Each public method invokes its handle
 * only when the class and handle were resolved, logs on success and discards any exception or
 * error. init builds a TeaConfig before handing it to the SDK, and isDebug reads a manifest flag
 * through BtToutiaoUtil.
 */
package com.garvobex.toutiao.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ss.android.common.applog.TeaConfig;
import com.ss.android.common.applog.TeaConfigBuilder;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class BtToutiaoSDKManager {
    private static final String TAG = "BtToutiaoSDK";
    /**
     * Created lazily by getInstance; the Class and Method fields below are static, so they are
     * shared by every instance.
     */
    private static BtToutiaoSDKManager instance = null;
    private boolean debugConfig;
    // 环境参数
    private static Class teaAgentClass;
    private static Class teaConfigBuilderClass;
    private static Class eventUtilsClass;
    private static Class appLogNewUtilsClass;
    // 方法参数
    private static Method initMethod;
    private static Method onResumeMethod;
    private static Method onPauseMethod;
    private static Method registerMethod;
    private static Method purchaseMethod;
    private static Method updateLevelMethod;
    private static Method eventMethod;
    private static Method setUserUniqueIdMethod;

    /**
     * Each class is looked up only while its static field is still null, so repeated construction
     * does not repeat successful lookups. A failed forName skips the remaining forName calls in
     * this try and leaves those fields null.
     */
    private BtToutiaoSDKManager() {
        try {
            if (teaAgentClass == null) {
                teaAgentClass = Class.forName("com.ss.android.common.applog.TeaAgent");
            }
            if (teaConfigBuilderClass == null) {
                teaConfigBuilderClass = Class.forName("com.ss.android.common.applog.TeaConfigBuilder");
            }
            if (eventUtilsClass == null) {
                eventUtilsClass = Class.forName("com.ss.android.common.lib.EventUtils");
            }
            if (appLogNewUtilsClass == null) {
                appLogNewUtilsClass = Class.forName("com.ss.android.common.lib.AppLogNewUtils");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception 没有加载头条SDK资源,类实例化无效" + e.getLocalizedMessage());
        } catch (Error e) {
            // Class.forName can also fail with linkage errors, which are Errors rather than
            // Exceptions, so they need their own catch.
            Log.e(TAG, "Error 没有加载头条SDK资源,类实例化无效" + e.getLocalizedMessage());
        }

        // All method lookups share one try. The first missing method, or a null class (which gives
        // a NullPointerException), leaves every later handle null, and the public methods then
        // skip their calls through their null checks.
        try {
            // The init handle takes a TeaConfig, so it is resolved only after the builder class
            // has loaded.
            if (teaConfigBuilderClass != null && initMethod == null)
                initMethod = teaAgentClass.getMethod("init", TeaConfig.class);
            if (onResumeMethod == null)
                onResumeMethod = teaAgentClass.getMethod("onResume",Context.class);
            if (onPauseMethod == null)
                onPauseMethod = teaAgentClass.getMethod("onPause", Context.class);
            if (registerMethod == null)
                registerMethod = eventUtilsClass.getMethod("setRegister", String.class, boolean.class);
            if (purchaseMethod == null)
                purchaseMethod = eventUtilsClass.getMethod("setPurchase", String.class, String.class, String.class, int.class, String.class, String.class, boolean.class, int.class);
            if (updateLevelMethod == null)
                updateLevelMethod = eventUtilsClass.getMethod("setUpdateLevel", int.class);
            if (eventMethod == null)
                eventMethod = appLogNewUtilsClass.getMethod("onEventV3", String.class, JSONObject.class);
            if (setUserUniqueIdMethod == null)
                setUserUniqueIdMethod = teaAgentClass.getMethod("setUserUniqueID", String.class);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        } catch (Error e) {
        }
    }

    /**
     * Returns the one shared instance, building it, and with it the reflective lookups, on the
     * first call.
     */
    public static BtToutiaoSDKManager getInstance() {
        if (instance == null) {
            instance = new BtToutiaoSDKManager();
        }
        return instance;
    }

    /**
     * The flag defaults to false when the key is missing, when there is no meta-data, or when the
     * lookup throws. When the flag is true, context must be an Activity because it is cast to post
     * the toast.
     */
    public boolean isDebug(final Context context) {
        String message = null;
        boolean debug = BtToutiaoUtil.getBooleanMetaData(context, "btTouTiaoDebugConfig", false);
        if (debug) {
            message = "百田头条SDK为调试环境，禁止正式上线";
        }
        // message is non-empty only when the debug flag is set, so a toast appears only in debug
        // builds.
        if (!TextUtils.isEmpty(message)) {
            final String msg = message;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                @SuppressLint("ShowToast")
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
        Log.d(TAG, "BtToutiaoSDKDebugConfig=" + debug + "," + message);
        return debug;
    }

    public void init(Context context, String appName, String channel, int appId) {
        if (teaAgentClass != null && teaConfigBuilderClass != null && initMethod != null)
            try {
                // The config is built with the builder API directly, and only the final init call
                // goes through reflection.
                TeaConfig config = TeaConfigBuilder.create(context)
                        .setAppName(appName)
                        .setChannel(channel)
                        .setAid(appId)
                        .createTeaConfig();
                // The Class object is passed as the receiver, which Method.invoke ignores for
                // static methods. Any failure, including one thrown inside the SDK and wrapped in
                // InvocationTargetException, is swallowed, so the log line below runs only on
                // success.
                initMethod.invoke(teaAgentClass, config);
                Log.d(TAG, "头条SDK执行初始化接口,appName=" + appName + ",channel=" + channel + ",appId=" + appId);
            } catch (Exception e) {
            } catch (Error e) {
            }
    }

    public void onResume(Context context) {
        if (teaAgentClass != null && onResumeMethod != null)
            try {
                onResumeMethod.invoke(teaAgentClass, context);
                Log.d(TAG, "头条SDK执行onResume");
            } catch (Exception e) {
            } catch (Error e) {
            }
    }

    public void onPause(Context context) {
        if (teaAgentClass != null && onPauseMethod != null)
            try {
                onPauseMethod.invoke(teaAgentClass, context);
                Log.d(TAG, "头条SDK执行onPause");
            } catch (Exception e) {
            } catch (Error e) {
            }
    }

    public void setRegister(String method) {
        if (eventUtilsClass != null && registerMethod != null)
            try {
                // The second argument is always true, so every registration is reported as
                // successful.
                registerMethod.invoke(eventUtilsClass, method, true);
                Log.d(TAG, "头条SDK执行注册接口,method=" + method);
            } catch (Exception e) {
            } catch (Error e) {
            }
    }

    public void setPurchase(String productType, String productName, String productId, int productNum, String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        if (eventUtilsClass != null && purchaseMethod != null) {
            // Amounts of zero or below are logged and dropped before the SDK is called; for
            // example, currencyAmount 0 produces no purchase event.
            if (currencyAmount <= 0) {
                Log.d(TAG, "头条SDK统计支付失败，currencyAmount=" + currencyAmount);
                return;
            }
            try {
                // The arguments are passed in the same order as the parameter types resolved in
                // the constructor.
                purchaseMethod.invoke(eventUtilsClass, productType, productName, productId, productNum, paymentChannel, currency, isSuccess, currencyAmount);
                Log.d(TAG, "头条SDK执行支付成功接口,productType=" + productType + ",productName=" + productName + ",productId=" + productId + ",productNum=" + productNum + ",paymentChannel=" + paymentChannel + ",currency=" + currency + ",isSuccess=" + isSuccess + ",currencyAmount=" + currencyAmount);
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
    }

    public void setUpdateLevel(int level) {
        if (eventUtilsClass != null && updateLevelMethod != null)
            try {
                updateLevelMethod.invoke(eventUtilsClass, level);
                Log.d(TAG, "头条SDK执行角色升级接口,level=" + level);
            } catch (Exception e) {
            } catch (Error e) {
            }
    }

    public void setEvent(String eventName, JSONObject jsonObject) {
        if (appLogNewUtilsClass != null && eventMethod != null)
            try {
                // The event name and JSON payload are forwarded unchanged, with the same
                // resolved-or-skip rule as the other calls.
                eventMethod.invoke(appLogNewUtilsClass, eventName, jsonObject);
                Log.d(TAG, "头条SDK执行自定义接口,eventName=" + eventName + ",jsonObject=" + jsonObject.toString());
            } catch (Exception e) {
            } catch (Error e) {
            }
    }

    public void setUserUniqueID(String userUniqueID) {
        if (teaAgentClass != null && setUserUniqueIdMethod != null)
            try {
                // The ID goes to the same class as onResume and onPause, not to the event utility
                // class.
                setUserUniqueIdMethod.invoke(teaAgentClass, userUniqueID);
                Log.d(TAG, "头条SDK执行已用户唯一标识接口,userUniqueID=" + userUniqueID);
            } catch (Exception e) {
            } catch (Error e) {
            }
    }
}
