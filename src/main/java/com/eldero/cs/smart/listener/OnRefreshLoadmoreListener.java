/*
 * Combines the refresh and load-more callbacks so one object can implement both.
 */
package com.eldero.cs.smart.listener;

public interface OnRefreshLoadmoreListener extends OnRefreshListener, OnLoadmoreListener {

}
