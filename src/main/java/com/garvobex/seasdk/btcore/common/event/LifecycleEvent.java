/*
 * Immutable lifecycle step assembled through the nested Builder. Set the type, activity and saved
 * state, then call build, which copies them into final fields. Any value left unset stays null in
 * the event.
 */
package com.garvobex.seasdk.btcore.common.event;

import android.app.Activity;
import android.os.Bundle;

import com.garvobex.seasdk.btcore.common.constant.LifecycleEventType;

/**
 * A lifecycle step of the game activity, posted through SdkEventManager.
 */
public class LifecycleEvent {
    private final LifecycleEventType lifecycleEventType;
    private final Activity activity;
    private final Bundle savedInstanceState;

    /**
     * Private, so events come only from Builder.build. A builder can be reused, and each build
     * takes its values at that moment.
     */
    private LifecycleEvent(Builder builder) {
        lifecycleEventType = builder.lifecycleEventType;
        activity = builder.activity;
        savedInstanceState = builder.savedInstanceState;
    }

    public static class Builder {
        private LifecycleEventType lifecycleEventType;
        private Activity activity;
        private Bundle savedInstanceState;

        public Builder lifecycleEventType(LifecycleEventType lifecycleEventType) {
            this.lifecycleEventType = lifecycleEventType;
            return this;
        }

        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * The Bundle an activity gets in onCreate is null when nothing was saved. That null passes
         * through unchanged.
         */
        public Builder savedInstanceState(Bundle savedInstanceState) {
            this.savedInstanceState = savedInstanceState;
            return this;
        }

        public LifecycleEvent build() {
            return new LifecycleEvent(this);
        }
    }
}
