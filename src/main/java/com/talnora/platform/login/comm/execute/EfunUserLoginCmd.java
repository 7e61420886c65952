/*
 * Posts an Efun account name and password to the standard login interface, along with the
 * advertiser and partner names, the app platform from configuration and the base signed
 * parameters.
 */
package com.talnora.platform.login.comm.execute;

import android.content.Context;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.task.command.abstracts.EfunCommand;

import java.util.Map;

/**
 * Logs in with an Efun account name and password.
 */
public class EfunUserLoginCmd extends EfunCommand {

    private final String userName;
    private final String password;
    private final String advertisersName;
    private final String partnerName;

    public EfunUserLoginCmd(Context context, String userName, String password, String advertisersName, String partnerName) {
        super(context);
        this.userName = userName;
        this.password = password;
        this.advertisersName = advertisersName;
        this.partnerName = partnerName;
    }

    @Override
    protected String getInterfaceName() {
        return "standard_login.shtml";
    }

    @Override
    protected Map<String, String> getParams() {
        // The signature covers userName. Because signedParams returns a LinkedHashMap, the signed
        // fields come before loginName and the rest in the map's order.
        Map<String, String> params = signedParams(userName);
        params.put("loginName", userName);
        params.put("loginPwd", password);
        params.put("advertisersName", advertisersName);
        params.put("partnerName", partnerName);
        params.put("appPlatform", EfunResConfiguration.getAppPlatform(context));
        return params;
    }
}
