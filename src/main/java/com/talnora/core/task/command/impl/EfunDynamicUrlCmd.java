/*
 * Posts the game code, the app platform from configuration and the package name to the dynamic-URL
 * interface through the base command's preferred-then-spare post. Still on the background thread,
 * it turns a body whose "code" is "1000" into a UrlBean for getResult. An empty body, no body or
 * any other code leaves the result null.
 */
package com.talnora.core.task.command.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnora.core.beans.UrlBean;
import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.task.command.abstracts.EfunCommand;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the dynamic-URL server for this game's domains.
 */
public class EfunDynamicUrlCmd extends EfunCommand {

    private final String gameCode;

    /**
     * Written by execute on the background thread and read by the callback, which
     * EfunCommandExecute posts to the main thread only after execute returns.
     */
    private UrlBean result;

    public EfunDynamicUrlCmd(Context context, String gameCode) {
        super(context);
        this.gameCode = gameCode;
    }

    @Override
    protected String getInterfaceName() {
        return "dynamic_urlConfig.shtml";
    }

    @Override
    protected Map<String, String> getParams() {
        // Unlike the account commands, this request carries no timestamp or signature, and
        // gameCode comes from the constructor rather than from configuration.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gameCode", gameCode);
        params.put("platform", EfunResConfiguration.getAppPlatform(context));
        params.put("packageName", context.getPackageName());
        return params;
    }

    @Override
    public void execute() throws Exception {
        super.execute();
        // The empty check keeps a null response away from JSONObject. A body that is not JSON
        // throws JSONException, which asynExecute catches and logs, so result stays null.
        if (!TextUtils.isEmpty(response) && "1000".equals(new JSONObject(response).optString("code"))) {
            result = new Gson().fromJson(response, UrlBean.class);
        }
    }

    /**
     * The domains, or null when the request failed or the server refused it.
     */
    public UrlBean getResult() {
        return result;
    }
}
