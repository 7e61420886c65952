/*
 * Posts to the third-party bind interface with the base signed parameters (gameCode, timestamp,
 * signature, language), signed over the chosen account name. It then adds the third-party id and
 * platform, the new login name, password and email, the advertiser and partner names, and the app
 * platform from configuration. Once EfunCommandExecute has run it, the body is read back through
 * getResponse.
 */
package com.talnora.platform.login.comm.execute;

import android.content.Context;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.task.command.abstracts.EfunCommand;

import java.util.Map;

/**
 * Gives a third-party account an Efun account name and password, so it can also log in with them.
 */
public class EfunBindCmd extends EfunCommand {

    private final String thirdPlateId;
    private final String userName;
    private final String password;
    private final String email;
    private final String thirdPlate;
    private final String platform;
    private final String advertisersName;
    private final String partnerName;

    public EfunBindCmd(Context context, String thirdPlateId, String userName, String password, String email,
                       String thirdPlate, String platform, String advertisersName, String partnerName) {
        super(context);
        this.thirdPlateId = thirdPlateId;
        this.userName = userName;
        this.password = password;
        this.email = email;
        this.thirdPlate = thirdPlate;
        this.platform = platform;
        this.advertisersName = advertisersName;
        this.partnerName = partnerName;
    }

    @Override
    protected String getInterfaceName() {
        return "third_bindEfun.shtml";
    }

    @Override
    protected Map<String, String> getParams() {
        // The signature covers userName, the same value later sent as loginName. A null userName
        // enters the signature string as the text "null".
        Map<String, String> params = signedParams(userName);
        params.put("thirdPlateId", thirdPlateId);
        params.put("thirdPlate", thirdPlate);
        params.put("loginName", userName);
        params.put("loginPwd", password);
        params.put("email", email);
        params.put("platform", platform);
        params.put("advertisersName", advertisersName);
        params.put("partnerName", partnerName);
        params.put("appPlatform", EfunResConfiguration.getAppPlatform(context));
        return params;
    }
}
