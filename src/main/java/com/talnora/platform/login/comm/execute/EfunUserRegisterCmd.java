/*
 * Holds the fields of a new account, set once in the constructor, and gives them to the
 * EfunCommand base through two overrides: getInterfaceName names the server endpoint and getParams
 * builds the request map from these fields.
 */
package com.talnora.platform.login.comm.execute;

import android.content.Context;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.task.command.abstracts.EfunCommand;

import java.util.Map;

/**
 * Registers a new Efun account; the server logs it in at once.
 */
public class EfunUserRegisterCmd extends EfunCommand {

    private final String userName;
    private final String password;
    private final String email;
    private final String advertisersName;
    private final String partnerName;
    private final String platform;
    private final String phone;
    private final String inviteCode;

    public EfunUserRegisterCmd(Context context, String userName, String password, String email, String advertisersName,
                               String partnerName, String platform, String phone, String inviteCode) {
        super(context);
        this.userName = userName;
        this.password = password;
        this.email = email;
        this.advertisersName = advertisersName;
        this.partnerName = partnerName;
        this.platform = platform;
        this.phone = phone;
        this.inviteCode = inviteCode;
    }

    @Override
    protected String getInterfaceName() {
        return "standard_register.shtml";
    }

    @Override
    protected Map<String, String> getParams() {
        // The map starts from whatever signedParams builds from userName, and each put below adds
        // to it; a key with the same name as one signedParams already placed is replaced by the
        // value put here.
        Map<String, String> params = signedParams(userName);
        params.put("loginName", userName);
        params.put("loginPwd", password);
        params.put("email", email);
        params.put("phone", phone);
        params.put("inviteCode", inviteCode);
        params.put("advertisersName", advertisersName);
        params.put("partnerName", partnerName);
        params.put("platform", platform);
        // Read from the configuration at each call rather than passed in, so it is sent alongside
        // the caller's own platform value.
        params.put("appPlatform", EfunResConfiguration.getAppPlatform(context));
        return params;
    }
}
