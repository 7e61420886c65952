package com.talnora.tc.network.been;

import java.util.List;

/**
 * Phone area codes offered for binding: the frequently used ones and all of them.
 */
public class PhoneAreaResponse extends BaseResponse {

    private List<Area> hot;
    private List<Area> all;

    public List<Area> getHot() {
        return hot;
    }

    public List<Area> getAll() {
        return all;
    }

    public static class Area {
        /** Name shown to the user, e.g. "台灣". */
        private String areaName;
        /** Dialling code without "+", e.g. "886". */
        private String areaCode;

        public String getAreaName() {
            return areaName;
        }

        public String getAreaCode() {
            return areaCode;
        }
    }
}
