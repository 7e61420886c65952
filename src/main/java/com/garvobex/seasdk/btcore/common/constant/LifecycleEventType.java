package com.garvobex.seasdk.btcore.common.constant;

/**
 * The game activity's lifecycle steps that the channel announces.
 */
public enum LifecycleEventType {
    onGameActivityCreate,
    onGameActivityResume
}
