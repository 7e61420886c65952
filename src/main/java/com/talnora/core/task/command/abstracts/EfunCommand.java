package com.talnora.core.task.command.abstracts;

import android.content.Context;

import com.talnora.core.http.EfunHttpUtil;
import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.tools.EfunStringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to an Efun server that EfunCommandExecute runs off the main thread. A subclass names
 * its interface and parameters; the body the server answered is kept for getResponse, and stays
 * null when neither domain answered.
 */
public abstract class EfunCommand {

    protected final Context context;
    private String preferredUrl;
    private String spareUrl;
    private EfunCommandCallBack callback;
    protected String response;

    protected EfunCommand(Context context) {
        this.context = context;
    }

    /**
     * The interface this command posts to, appended to the domain.
     */
    protected abstract String getInterfaceName();

    /**
     * The form parameters of this command.
     */
    protected abstract Map<String, String> getParams();

    /**
     * Runs the request on the calling thread.
     */
    public void execute() throws Exception {
        response = EfunHttpUtil.postWithSpare(preferredUrl, spareUrl, getInterfaceName(), getParams(), false, false);
    }

    /**
     * gameCode, timestamp and the signature md5(appKey + timestamp + signedValue + gameCode) that
     * every account command sends.
     */
    protected Map<String, String> signedParams(String signedValue) {
        String gameCode = EfunResConfiguration.getGameCode(context);
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gameCode", gameCode);
        params.put("timestamp", timestamp);
        params.put("signature", EfunStringUtil.toMd5(EfunResConfiguration.getAppKey(context) + timestamp + signedValue + gameCode, false));
        params.put("language", EfunResConfiguration.getSDKLanguage(context));
        return params;
    }

    public String getResponse() {
        return response;
    }

    public void setPreferredUrl(String preferredUrl) {
        this.preferredUrl = preferredUrl;
    }

    public void setSpareUrl(String spareUrl) {
        this.spareUrl = spareUrl;
    }

    public EfunCommandCallBack getCallback() {
        return callback;
    }

    public void setCallback(EfunCommandCallBack callback) {
        this.callback = callback;
    }
}
