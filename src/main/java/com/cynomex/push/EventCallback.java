/*
 * Callback for event notices (id, level, type, time) and for status codes.
 */
package com.cynomex.push;

public interface EventCallback {
	
	/**
	 * 事件通知
	 */
	void onEvent(String eventId, int eventLevel, int eventType, long eventTime);
    
    /**
     * 状态通知
     */
    void onStatus(int statusCode);
	
}
