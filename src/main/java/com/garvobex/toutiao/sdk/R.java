package com.garvobex.toutiao.sdk;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int app_name = 2131492931;
        public static final int hours_ago = 2131493377;
        public static final int just_now = 2131493383;
        public static final int minutes_ago = 2131493513;

        private string() {
        }
    }
}
