/*
 * Holds the user and role details the customer service page is opened with, as an immutable value
 * object. The constructor sets every field once and nothing reassigns them, so an instance can be
 * shared after it is built.
 */
package com.talnora.sdk.entrance.entity;

/**
 * The user and role the customer service page is opened for.
 */
public class EfunCustomerServiceEntity {

    /**
     * All fields, the levels included, are strings stored exactly as passed. The constructor
     * checks nothing, so null or empty values reach whoever reads them.
     */
    private String userId;
    private String serverCode;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private String remark;

    public EfunCustomerServiceEntity(String userId, String serverCode, String serverName, String roleId, String roleName,
                                     String roleLevel, String vipLevel, String remark) {
        this.userId = userId;
        this.serverCode = serverCode;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.remark = remark;
    }

    public String getUserId() {
        return userId;
    }

    public String getServerCode() {
        return serverCode;
    }

    public String getServerName() {
        return serverName;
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

    public String getVipLevel() {
        return vipLevel;
    }

}
