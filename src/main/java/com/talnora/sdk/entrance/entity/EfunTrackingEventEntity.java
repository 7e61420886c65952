/*
 * Builds a tracking event step by step. The builder's constructor takes the event name, optional
 * setters fill the user, role and server fields, and build returns the entity.
 */
package com.talnora.sdk.entrance.entity;

/**
 * One game event for efunTrackEvent, made with {@link TrackingEventBuilder}; the ads tracker
 * sends its fields.
 */
public class EfunTrackingEventEntity {

    private String eventName;
    private String userId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;

    private EfunTrackingEventEntity() {
    }

    public static class TrackingEventBuilder {

        /**
         * Every setter writes into this one entity, and build returns that same object. Setters
         * called after build therefore still change it, and a second build returns the same
         * instance.
         */
        private final EfunTrackingEventEntity entity = new EfunTrackingEventEntity();

        public TrackingEventBuilder(String eventName) {
            entity.eventName = eventName;
        }

        public TrackingEventBuilder setUserId(String userId) {
            entity.userId = userId;
            return this;
        }

        public TrackingEventBuilder setRoleInfo(String roleId, String roleName, String roleLevel) {
            entity.roleId = roleId;
            entity.roleName = roleName;
            entity.roleLevel = roleLevel;
            return this;
        }

        public TrackingEventBuilder setServerInfo(String serverId, String serverName) {
            entity.serverId = serverId;
            entity.serverName = serverName;
            return this;
        }

        public EfunTrackingEventEntity build() {
            return entity;
        }
    }
}
