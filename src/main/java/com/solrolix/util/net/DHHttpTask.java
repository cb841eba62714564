/*
 * Holds one queued POST for DHSimpleHttpThread: the URL, the form body, the observer to notify,
 * and a Purchase that is handed back unchanged to that observer when the request completes.
 */
package com.solrolix.util.net;

import com.solrolix.pay.util.Purchase;

import org.apache.http.HttpEntity;

class DHHttpTask {

	private String url;
	/**
	 * May stay null when form encoding fails in postAsyncRequest; the task is queued anyway.
	 */
	private HttpEntity entity;
	private DHSimpleHttpObserver observer;
	private Purchase purchase;
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public HttpEntity getEntity() {
		return entity;
	}
	
	public Purchase getPurchase() {
		return purchase;
	}

	public void setPurchase(Purchase purchase) {
		this.purchase = purchase;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}
	
	public DHSimpleHttpObserver getObserver() {
		return observer;
	}

	public void setObserver(DHSimpleHttpObserver observer) {
		this.observer = observer;
	}
}
