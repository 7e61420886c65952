// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): the result of a registration.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    public long accessId;
    public String account;
    public String token;
    public String deviceId;
    public String otherPushToken;
    public String ticket;
    public int pushChannel;
    public short ticketType;
}
