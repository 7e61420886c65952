/*
 * Posts a third-party login to the login-or-register interface. The request carries the base
 * signed parameters signed over the third-party id, plus that id, its platform name, the extra
 * login info, the advertiser, partner and platform names, the app platform and the device UUID.
 */
package com.talnora.platform.login.comm.execute;

import android.content.Context;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.tools.EfunLocalUtil;

import java.util.Map;

/**
 * Logs in with a third-party id (fb, google, baha, mac, eapp); the server makes the account on the
 * first login.
 */
public class EfunThirdPlatLoginOrRegCmd extends EfunCommand {

    private final String thirdPlateId;
    private final String advertisersName;
    private final String partnerName;
    private final String platform;
    private final String thirdPlate;
    private final String thirdLoginInfo;

    /**
     * thirdLoginInfo is extra data of the platform, such as Facebook's business id, or "".
     */
    public EfunThirdPlatLoginOrRegCmd(Context context, String thirdPlateId, String advertisersName, String partnerName,
                                       String platform, String thirdPlate, String thirdLoginInfo) {
        super(context);
        this.thirdPlateId = thirdPlateId;
        this.advertisersName = advertisersName;
        this.partnerName = partnerName;
        this.platform = platform;
        this.thirdPlate = thirdPlate;
        this.thirdLoginInfo = thirdLoginInfo;
    }

    @Override
    protected String getInterfaceName() {
        return "third_loginOrRegister.shtml";
    }

    @Override
    protected Map<String, String> getParams() {
        // Here the signed value is thirdPlateId, not an account name as in the name-and-password
        // commands.
        Map<String, String> params = signedParams(thirdPlateId);
        params.put("thirdPlateId", thirdPlateId);
        params.put("thirdPlate", thirdPlate);
        params.put("thirdLoginInfo", thirdLoginInfo);
        params.put("advertisersName", advertisersName);
        params.put("partnerName", partnerName);
        params.put("platform", platform);
        params.put("appPlatform", EfunResConfiguration.getAppPlatform(context));
        // On its first call getEfunUUid reads or creates the UUID, in the database from Android 10
        // or in a file on external storage before that, then caches it. It can return "" when that
        // file cannot be read or written. Since getParams runs inside execute, this storage access
        // happens on the background thread.
        params.put("eid", EfunLocalUtil.getEfunUUid(context));
        return params;
    }
}
