/*
 * Callback told of each refresh-state change, receiving the layout plus the previous and new
 * states.
 */
package com.eldero.cs.smart.listener;

import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.constant.RefreshState;

/**
 * 状态切换监听器
 */
public interface OnStateChangedListener {

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
