package com.talnora.core.url;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnora.core.beans.UrlBean;
import com.talnora.core.db.EfunDatabase;
import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.EfunCommandExecute;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.task.command.impl.EfunDynamicUrlCmd;
import com.talnora.core.tools.EfunResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last domains the dynamic-URL server gave and answers URL lookups by name from them.
 */
public class EfunDynamicUrl {

    private static final String DB_NAME = "Efun.db";

    private static final String DYNAMIC_URL_KEY = "EFUN_DYNAMIC_URL";

    /**
     * Asks preferredUrl, then spareUrl, for the game's domains; a good answer is stored before the
     * callback runs on the main thread with the EfunDynamicUrlCmd. A failed request keeps what was
     * stored before.
     */
    public static void initDynamicUrl(final Context context, String gameCode, String preferredUrl, String spareUrl,
                                      final EfunCommandCallBack callBack) {
        EfunDynamicUrlCmd cmd = new EfunDynamicUrlCmd(context, gameCode);
        cmd.setPreferredUrl(preferredUrl);
        cmd.setSpareUrl(spareUrl);
        cmd.setCallback(new EfunCommandCallBack() {
            @Override
            public void cmdCallBack(EfunCommand command) {
                if (((EfunDynamicUrlCmd) command).getResult() != null) {
                    EfunDatabase.saveSimpleInfo(context, DB_NAME, DYNAMIC_URL_KEY, command.getResponse());
                }
                if (callBack != null) {
                    callBack.cmdCallBack(command);
                }
            }
        });
        EfunCommandExecute.getInstance().asynExecute(context, cmd);
    }

    /**
     * The stored domains, or null before the first good answer.
     */
    public static UrlBean getUrlBean(Context context) {
        String json = EfunDatabase.getSimpleString(context, DB_NAME, DYNAMIC_URL_KEY);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, UrlBean.class);
    }

    /**
     * The stored value named key, else the string resource of that name.
     */
    public static String getDynamicUrl(Context context, String key) {
        String url = getDynamicUrl(context, key, "");
        if (TextUtils.isEmpty(url)) {
            url = EfunResourceUtil.findStringByName(context, key);
        }
        return url;
    }

    /**
     * The stored value named key, else defaultValue.
     */
    public static String getDynamicUrl(Context context, String key, String defaultValue) {
        String json = EfunDatabase.getSimpleString(context, DB_NAME, DYNAMIC_URL_KEY);
        if (TextUtils.isEmpty(json)) {
            return defaultValue;
        }
        try {
            String url = new JSONObject(json).optString(key);
            return TextUtils.isEmpty(url) ? defaultValue : url;
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
