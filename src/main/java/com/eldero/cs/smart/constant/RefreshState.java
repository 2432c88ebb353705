/*
 * Idle, each drag direction before or past the trigger, refreshing, or loading.
 */
package com.eldero.cs.smart.constant;

/**
 * 刷新布局的状态：拖动中（未到/已到触发距离）、刷新中、加载中，或空闲。
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    PullToUpLoad,
    ReleaseToLoad,
    Loading
}
