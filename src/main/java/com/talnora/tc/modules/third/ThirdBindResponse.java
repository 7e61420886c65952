package com.talnora.tc.modules.third;

import com.talnora.tc.network.been.BaseResponse;

/**
 * Answer of the bind command: on "1000" the bound account's user id, sign and timestamp.
 */
public class ThirdBindResponse extends BaseResponse {

    private String userid;
    private String sign;
    private String timestamp;

    public String getUserid() {
        return userid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
