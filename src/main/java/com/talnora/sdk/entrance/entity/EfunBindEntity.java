package com.talnora.sdk.entrance.entity;

import com.talnora.sdk.callback.EfunBindCallback;

/**
 * What efunBind does ({@link EfunBindingType}), for which user, and who hears the result.
 */
public class EfunBindEntity {

    public enum EfunBindingType {
        /** Opens the phone bind page. */
        BIND_PHONE,
        /** Asks the server whether the user has a phone bound. */
        CHECK_PHONE_BINDING_STATE
    }

    private EfunBindingType bindType;
    private String userId;
    private EfunBindCallback callback;

    private EfunBindEntity() {
    }

    public EfunBindingType getBindType() {
        return bindType;
    }

    public String getUserId() {
        return userId;
    }

    public EfunBindCallback getCallback() {
        return callback;
    }

    public static class Builder {

        private final EfunBindEntity entity = new EfunBindEntity();

        public Builder bindType(EfunBindingType bindType) {
            entity.bindType = bindType;
            return this;
        }

        public Builder userId(String userId) {
            entity.userId = userId;
            return this;
        }

        public Builder callback(EfunBindCallback callback) {
            entity.callback = callback;
            return this;
        }

        public EfunBindEntity build() {
            return entity;
        }
    }
}
