/*
 * Single-method callback handed the refresh layout when a refresh fires.
 */
package com.eldero.cs.smart.listener;

import com.eldero.cs.smart.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshlayout);
}
