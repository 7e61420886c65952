/*
 * Immutable record of a role entering the game. Six string fields are set once by the constructor
 * and returned by matching getters, with no validation, so null or empty values pass straight
 * through.
 */
package com.talnora.sdk.entrance.entity;

/**
 * The role that entered the game, recorded by efunRoleLogin.
 */
public class EfunRoleEntity {

    private String userId;
    private String serverCode;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Kept as a string, not a number, so a caller that compares levels must parse it first.
     */
    private String roleLevel;

    public EfunRoleEntity(String userId, String serverCode, String serverName, String roleId, String roleName, String roleLevel) {
        this.userId = userId;
        this.serverCode = serverCode;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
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
}
