/*
 * Single-method callback handed the refresh layout when a load-more fires.
 */
package com.eldero.cs.smart.listener;

import com.eldero.cs.smart.api.RefreshLayout;

public interface OnLoadmoreListener {

    void onLoadmore(RefreshLayout refreshlayout);
}
