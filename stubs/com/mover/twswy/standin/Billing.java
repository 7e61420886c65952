// Stand-in for the billing services a purchase is paid through (Google Play billing and the
// third-party pay platforms), which cannot be had here. Each purchase opens an order that stays
// unpaid: no payment can be made here, so every answer is "unpaid". The answer comes on the main
// thread, as a store's would.
package com.mover.twswy.standin;

import android.os.Handler;
import android.os.Looper;

public final class Billing {

    private static final String STATE_UNPAID = "UNPAID";

    public interface Listener {
        void onResult(Order order);
    }

    public static final class Order {
        private final String orderId;
        private final String channel;
        private final String userId;
        private final String productId;
        private final String price;
        private final String state;

        Order(String orderId, String channel, String userId, String productId, String price, String state) {
            this.orderId = orderId;
            this.channel = channel;
            this.userId = userId;
            this.productId = productId;
            this.price = price;
            this.state = state;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getState() {
            return state;
        }

        public boolean isPaid() {
            return !STATE_UNPAID.equals(state);
        }

        @Override
        public String toString() {
            return "Order{" + orderId + ", " + channel + ", user " + userId + ", " + productId + " " + price + ", " + state + "}";
        }
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static long nextOrder = 1;

    private Billing() {
    }

    /**
     * channel names the pay route, such as "google" or "third"; the listener hears the order.
     */
    public static void purchase(String channel, String userId, String productId, String price, final Listener listener) {
        final Order order;
        synchronized (Billing.class) {
            order = new Order("B" + (nextOrder++), channel, userId, productId, price, STATE_UNPAID);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(order);
            }
        });
    }
}
