/*
 * Carries the user and role a member center opening is for, plus its callback. Every field is set
 * once in the constructor, and only the callback has a getter here.
 */
package com.talnora.sdk.entrance.entity;

import com.talnora.sdk.callback.EfunMemberCenterCallback;

/**
 * The user and role the member center is opened for, and the callback told how it ended.
 */
public class EfunMemberCenterEntity {

    private String userId;
    private String serverCode;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private String remark;
    /**
     * getCallback hands back exactly this reference, null included, since the constructor does no
     * check.
     */
    private EfunMemberCenterCallback callback;

    public EfunMemberCenterEntity(String userId, String serverCode, String serverName, String roleId, String roleName,
                                  String roleLevel, String vipLevel, String remark, EfunMemberCenterCallback callback) {
        this.userId = userId;
        this.serverCode = serverCode;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.remark = remark;
        this.callback = callback;
    }

    public EfunMemberCenterCallback getCallback() {
        return callback;
    }
}
