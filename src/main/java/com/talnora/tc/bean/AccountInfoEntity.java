/*
 * Mutable bean for a remembered account. A no-argument constructor with setters lets it be filled
 * field by field, and the all-field constructor creates it directly.
 */
package com.talnora.tc.bean;

/**
 * An account remembered on this device; the password is empty unless the user chose to remember
 * it.
 */
public class AccountInfoEntity {

    private String account;
    private String password;
    /**
     * rememberPwd and password are set independently. Nothing in this class keeps the password
     * empty when rememberPwd is false.
     */
    private boolean rememberPwd;

    public AccountInfoEntity() {
    }

    public AccountInfoEntity(String account, String password, boolean rememberPwd) {
        this.account = account;
        this.password = password;
        this.rememberPwd = rememberPwd;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        this.rememberPwd = rememberPwd;
    }
}
