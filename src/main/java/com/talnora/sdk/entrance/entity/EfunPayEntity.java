/*
 * Bundles one purchase request into a value object set only through its constructor. Getters read
 * it back and toString prints it whole.
 */
package com.talnora.sdk.entrance.entity;

import com.talnora.core.callback.EfunPayCallBack;
import com.talnora.sdk.entrance.constant.EfunPayType;

/**
 * One purchase for efunPay: who buys (user, server, role), what (product, coins, price), the
 * developer's remark (a JSON string) and the callback told the outcome.
 */
public class EfunPayEntity {

    /**
     * Picks the payment route, Google Play or the third-party platform, as listed in EfunPayType.
     */
    private EfunPayType payType;
    private String userId;
    private String serverCode;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String remark;
    private String productId;
    /**
     * Coins and price stay strings exactly as passed, with no parsing. Their format is whatever
     * the caller supplies.
     */
    private String coins;
    private String price;
    private EfunPayCallBack callBack;

    public EfunPayEntity(EfunPayType payType, String userId, String serverCode, String roleId, String roleName,
                         String roleLevel, String remark, String productId, String coins, String price,
                         EfunPayCallBack callBack) {
        this.payType = payType;
        this.userId = userId;
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.remark = remark;
        this.productId = productId;
        this.coins = coins;
        this.price = price;
        this.callBack = callBack;
    }

    public EfunPayType getPayType() {
        return payType;
    }

    public String getUserId() {
        return userId;
    }

    public String getRemark() {
        return remark;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public EfunPayCallBack getCallBack() {
        return callBack;
    }

    @Override
    public String toString() {
        // Lists every field except the callback. A null field prints as "null", and the remark is
        // printed in full, so its entire JSON string ends up in the text.
        return "EfunPayEntity{payType=" + payType + ", userId=" + userId + ", serverCode=" + serverCode
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", remark=" + remark + ", productId=" + productId + ", coins=" + coins + ", price=" + price + "}";
    }
}
