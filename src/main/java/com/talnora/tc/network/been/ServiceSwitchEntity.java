package com.talnora.tc.network.been;

/**
 * The "service" section of the switch settings: the customer service page and mail.
 */
public class ServiceSwitchEntity {

    private String url;
    private String email;
    private String emailSubject;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }
}
