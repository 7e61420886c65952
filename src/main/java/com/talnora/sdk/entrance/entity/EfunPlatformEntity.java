/*
 * Value object for the floating button's user and role. The constructor fills all six fields once,
 * and the getters return the stored values unchanged.
 */
package com.talnora.sdk.entrance.entity;

/**
 * The user and role the floating button (efunShowPlatform) is shown for.
 */
public class EfunPlatformEntity {

    /**
     * userId and serverCode identify the account and server, while the three role fields describe
     * the role. All are kept as strings without validation.
     */
    private String userId;
    private String serverCode;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String remark;

    public EfunPlatformEntity(String userId, String serverCode, String roleId, String roleName, String roleLevel, String remark) {
        this.userId = userId;
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.remark = remark;
    }

    public String getUserId() {
        return userId;
    }

    public String getServerCode() {
        return serverCode;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

}
