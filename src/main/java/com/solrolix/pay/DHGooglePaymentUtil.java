/*
 * Static entry points for game code: purchase forwards to the payment manager's singleton, and
 * paidOk hands a granted item to native code on the GL thread.
 */
package com.solrolix.pay;

import android.opengl.GLSurfaceView;

public class DHGooglePaymentUtil {

	public static void purchase(final String itemId, final String developerPayload){
		DHGooglePaymentManager.getInstance().purchase(itemId, developerPayload);
	}
	
	public static void paidOk( final String itemId, final String developerPayload, GLSurfaceView glSurfaceView ){
		if( glSurfaceView != null ){
			// The native call is queued on the GL thread; with a null surface view, the grant is
			// dropped.
			glSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					nPaidOk(itemId, developerPayload);
				}
			});
		}
	}
	
	private static native void nPaidOk(String itemId, String developerPayload);
}
