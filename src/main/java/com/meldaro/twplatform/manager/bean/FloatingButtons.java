package com.meldaro.twplatform.manager.bean;

import java.util.ArrayList;

/**
 * The platform server's answer to the floating buttons request (RequestManager.getFloatingButtons),
 * read with Gson: {"code":"e1000","message":"...","buttons":[{"name","type","url","fullHidden"}]}.
 */
public class FloatingButtons {

    private String code;
    private String message;
    private ArrayList<ButtonsBean> buttons;

    public String getCode() {
        return code;
    }

    public ArrayList<ButtonsBean> getButtons() {
        return buttons;
    }

    /**
     * One item of the floating window. The type picks the icon and what a click does (gift,
     * newsandactivity, video, fb, cs, activity, person, fhide); url is the page a web item opens;
     * fullHidden applies to fhide: "1" hides the button fully, anything else half.
     */
    public static class ButtonsBean {

        private String name;
        private String type;
        private String url;
        private String fullHidden;

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public String getFullHidden() {
            return fullHidden;
        }
    }
}
