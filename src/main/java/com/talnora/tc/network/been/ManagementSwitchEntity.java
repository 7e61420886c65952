package com.talnora.tc.network.been;

/**
 * The "management" section of the switch settings: sites linked from the member center; a site
 * that is absent keeps the stored one.
 */
public class ManagementSwitchEntity {

    private Website officialWebsite;
    private Website fbWebsite;
    private Website bahaWebsite;

    public Website getOfficialWebsite() {
        return officialWebsite;
    }

    public Website getFbWebsite() {
        return fbWebsite;
    }

    public Website getBahaWebsite() {
        return bahaWebsite;
    }

    public static class Website {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
