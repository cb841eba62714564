/*
 * Hosts the native game in a GLSurfaceView and relays payment outcomes to it through CDUtil.
 * onCreate sets up the surface, hands it to CDUtil, opens DataProvider and then starts billing
 * through NetUtils. Outcomes arrive by two routes: onActivityResult for request code 0, and the
 * PayListener callbacks. On each route, success grants the current item and failure resumes a
 * pending revive.
 */
package com.hz.game.cd;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.welvatia.pay.PayListener;
import com.welvatia.pay.Result;
import com.wwcd.util.ToastUtil;

public class GameActivity extends Activity implements PayListener {

	static {
		// CDUtil's native methods need this library, and it is loaded once, when GameActivity is
		// first initialised.
		System.loadLibrary("game");
	}

	PayResultListene listener;
	private GLSurfaceView _glSurfaceView;
	boolean supportPurchase = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = new PayResultListene(this);
		_glSurfaceView = new GLSurfaceView(this);
		_glSurfaceView.setRenderer(new GameRenderer());
		setContentView(_glSurfaceView);
		// Must be set before any payment result arrives, because CDUtil silently drops queued
		// events while this is null.
		CDUtil.glSurfaceView = _glSurfaceView;
		DataProvider.init(this);
		// Billing starts last, after the surface that CDUtil needs is in place.
		NetUtils.initOrpurchase(this, 0, NetUtils.INIT_PURCHAE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// request code 0 is the telecom payment of NetUtils.purchaseDX
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				CDUtil.grant();
			} else {
				CDUtil.resumeRevive();
			}
		}
	}

	@Override
	public void onPayFinished(Result result) {
		CDUtil.isBuying = false;
		// Pay sets 200 on success and 500 on failure; every code except 200 resumes a revive and
		// shows the error text.
		if (result.getCode() == 200) {
			CDUtil.grant();
		} else {
			CDUtil.resumeRevive();
			ToastUtil.alertLong(this, result.getErrorMsg());
		}
	}

	@Override
	public void onPayStart() {
		Log.i("gamepay", "pay start");
	}

	@Override
	public void onPayError(String msg) {
		CDUtil.isBuying = false;
		CDUtil.resumeRevive();
		ToastUtil.alertLong(this, msg);
	}

	@Override
	public void onPayCancel() {
		CDUtil.isBuying = false;
		CDUtil.resumeRevive();
	}

	@Override
	public void onMMInitFinish(int value) {
		Log.i("gamepay", "MM init finished: " + value);
	}

	/**
	 * Maps a store item id back to its purchase index by a linear search; an unknown id grants
	 * nothing.
	 */
	public void buyItemFinished(String itemId, String orderId, String receipt) {
		for (int i = 0; i < CDUtil.productIds.length; i++) {
			if (CDUtil.productIds[i].equals(itemId)) {
				CDUtil.paidOk(i);
				break;
			}
		}
	}

	public String getItemID() {
		// Throws ArrayIndexOutOfBoundsException if curPurchaseIndex is outside the 22 product ids.
		return CDUtil.productIds[CDUtil.curPurchaseIndex];
	}

	public void setSupportPurchaseFlag(boolean supported) {
		supportPurchase = supported;
	}
}
