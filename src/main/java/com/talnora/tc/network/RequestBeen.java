/*
 * Holds one HTTP request's two domains, interface address, form parameters and callback, which
 * HttpRequestClient reads through the getters. The nested Builder collects these in any order, and
 * build copies each field into a new RequestBeen that has no setters. Changing the builder after
 * build does not affect that object, except through the params map, which both share by reference.
 */
package com.talnora.tc.network;

import java.util.HashMap;
import java.util.Map;

/**
 * One request: the interface address is appended to the preferred domain and, if that fails, to
 * the spare domain.
 */
public class RequestBeen {

    private String preferredDomain;
    private String spareDomain;
    private String interfaceAddr;
    private Map<String, String> params;
    private RequestCallback callback;

    private RequestBeen(Builder builder) {
        preferredDomain = builder.preferredDomain;
        spareDomain = builder.spareDomain;
        interfaceAddr = builder.interfaceAddr;
        // The map is not copied, so later changes to the map passed to params(...) are seen by
        // this request.
        params = builder.params;
        callback = builder.callback;
    }

    public String getPreferredDomain() {
        return preferredDomain;
    }

    public String getSpareDomain() {
        return spareDomain;
    }

    public String getInterfaceAddr() {
        return interfaceAddr;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public RequestCallback getCallback() {
        return callback;
    }

    public static class Builder {
        private String preferredDomain;
        private String spareDomain;
        private String interfaceAddr;
        /**
         * Starts as an empty map, so getParams returns an empty map rather than null when
         * params(...) is never called; params(null) still replaces it with null.
         */
        private Map<String, String> params = new HashMap<>();
        private RequestCallback callback;

        public Builder preferredDomain(String preferredDomain) {
            this.preferredDomain = preferredDomain;
            return this;
        }

        public Builder spareDomain(String spareDomain) {
            this.spareDomain = spareDomain;
            return this;
        }

        public Builder interfaceAddr(String interfaceAddr) {
            this.interfaceAddr = interfaceAddr;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder callback(RequestCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Unset domains, address and callback stay null; HttpRequestClient skips the callback step
         * when the callback is null.
         */
        public RequestBeen build() {
            return new RequestBeen(this);
        }
    }
}
