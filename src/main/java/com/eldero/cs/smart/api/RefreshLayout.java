/*
 * Contract that pages use to configure a refresh container, attach refresh and load-more
 * listeners, check whether either is running, and end it once their data arrives.
 */
package com.eldero.cs.smart.api;

import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;

/**
 * 下拉刷新、上拉加载的容器，监听器回调时把它交给页面。
 */
public interface RefreshLayout {

    /** 下拉时内容是否跟着头部一起下移 */
    void setEnableHeaderTranslationContent(boolean enable);

    void setEnableRefresh(boolean enable);

    void setEnableLoadmore(boolean enable);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadmoreListener(OnLoadmoreListener listener);

    boolean isRefreshing();

    boolean isLoading();

    void finishRefresh();

    /** 延迟 delayed 毫秒后结束刷新 */
    void finishRefresh(int delayed);

    void finishLoadmore();
}
