/*
 * Posts the account name with its old and new password to the change-password interface, on top of
 * the base signed parameters whose signature covers the account name.
 */
package com.talnora.platform.login.comm.execute;

import android.content.Context;

import com.talnora.core.task.command.abstracts.EfunCommand;

import java.util.Map;

/**
 * Changes an Efun account's password, given the old one.
 */
public class EfunChangePasswordCmd extends EfunCommand {

    private final String userName;
    private final String oldPassword;
    private final String newPassword;

    public EfunChangePasswordCmd(Context context, String userName, String oldPassword, String newPassword) {
        super(context);
        this.userName = userName;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    protected String getInterfaceName() {
        return "standard_changePwd.shtml";
    }

    @Override
    protected Map<String, String> getParams() {
        // signedParams reads the clock on each call, so every execute builds a new timestamp and
        // signature.
        Map<String, String> params = signedParams(userName);
        params.put("loginName", userName);
        params.put("oldPwd", oldPassword);
        params.put("newPwd", newPassword);
        return params;
    }
}
