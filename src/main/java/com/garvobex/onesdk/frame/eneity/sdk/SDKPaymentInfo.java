/*
 * Mutable payment request filled by the game through setters. money is a double amount and payType
 * picks the route. outOrderNo, coinsAmount and platformGoodsId are public fields as well as having
 * setters. No value is checked here.
 */
package com.garvobex.onesdk.frame.eneity.sdk;

/**
 * A payment the game asks for. payType 0 is the store route; the channel sends other types to its own payment page.
 */
public class SDKPaymentInfo {
    private String roleId;
    private String callBackStr;
    /**
     * A double, so amounts such as 0.1 are not exact in binary. Keep that in mind when comparing
     * or formatting.
     */
    private double money;
    /**
     * Defaults to 0, so a request that never calls setPayType takes the store route.
     */
    private int payType;
    private int moreCharge;
    private String productName;
    private int rate;
    private String gameGold;
    private String goodsId;
    /**
     * Public, so it can be written directly or through setOutOrderNo; getOutOrderNo reads this
     * same field either way.
     */
    public String outOrderNo;
    public int coinsAmount;
    public String platformGoodsId;
    private String exStr;
    /**
     * Null until setZoneId is called; getZoneId hands back whatever was set.
     */
    private String zoneId;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setCallBackStr(String callBackStr) {
        this.callBackStr = callBackStr;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setMoreCharge(int moreCharge) {
        this.moreCharge = moreCharge;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setGameGold(String gameGold) {
        this.gameGold = gameGold;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getOutOrderNo() {
        return outOrderNo;
    }

    public void setOutOrderNo(String outOrderNo) {
        this.outOrderNo = outOrderNo;
    }

    public void setCoinsAmount(int coinsAmount) {
        this.coinsAmount = coinsAmount;
    }

    public void setPlatformGoodsId(String platformGoodsId) {
        this.platformGoodsId = platformGoodsId;
    }

    public void setExStr(String exStr) {
        this.exStr = exStr;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
