/*
 * Mutable holder for one game role: who it is, its server, level, VIP level, times, experience,
 * power, balance and guild, set field by field through setters. Getters exist only for the type,
 * role id and name, level, server id and name, and VIP level. Nothing in the class checks,
 * converts or ties values together, so each field keeps exactly what the caller last set.
 */
package com.garvobex.onesdk.frame.eneity.sdk;

/**
 * The game's role. type: 1 create, 2 enter game, 3 upgrade, 4 attached to a payment.
 */
public class GameRoleInfo {
    /**
     * Stays 0 until setType is called, and 0 is none of the codes 1 to 4 listed above.
     */
    private int type;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String serverId;
    private String serverName;
    /**
     * Times are split across types: roleCTime, registerTime and roleLevelMTime are longs, while
     * loginTime, lastLogoutTime, logoutTime and onlineTime are Strings. The class never converts
     * between the two forms.
     */
    private long roleCTime;
    private String loginTime;
    private String lastLogoutTime;
    private long registerTime;
    private int vipLevel;
    private String logoutTime;
    private String onlineTime;
    private long roleExp;
    private long expGain;
    private String scene;
    private String lastOperation;
    private long roleLevelMTime;
    private long power;
    /**
     * Held as text, not as a number like roleExp or power, so no arithmetic happens here.
     */
    private String gameRoleBalance;
    private String guildId;
    private String guildName;
    /**
     * Stays 0 until set, as do the other int and long fields; String fields stay null.
     */
    private int guildLevel;
    private String guildLeader;

    public int getType() {
        return type;
    }

    /**
     * Stores any int as given; nothing here limits it to the codes 1 to 4.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setLastLogoutTime(String lastLogoutTime) {
        this.lastLogoutTime = lastLogoutTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setLogoutTime(String logoutTime) {
        this.logoutTime = logoutTime;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public void setRoleExp(long roleExp) {
        this.roleExp = roleExp;
    }

    public void setExpGain(long expGain) {
        this.expGain = expGain;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setLastOperation(String lastOperation) {
        this.lastOperation = lastOperation;
    }

    public void setRoleLevelMTime(long roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public void setGameRoleBalance(String gameRoleBalance) {
        this.gameRoleBalance = gameRoleBalance;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public void setGuildLevel(int guildLevel) {
        this.guildLevel = guildLevel;
    }

    public void setGuildLeader(String guildLeader) {
        this.guildLeader = guildLeader;
    }
}
