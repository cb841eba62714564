package com.hz.game.cd;

import android.opengl.GLSurfaceView;

/**
 * The bridge between the native game and the Java side. The game buys through purchase, and each
 * result is handed back to it on its GL thread.
 */
public class CDUtil {

	// one store product id per purchase index, as in NetUtils' tables
	public static String[] productIds = new String[] { "YOUR_PRODUCT_ID_0",
			"YOUR_PRODUCT_ID_1", "YOUR_PRODUCT_ID_2", "YOUR_PRODUCT_ID_3",
			"YOUR_PRODUCT_ID_4", "YOUR_PRODUCT_ID_5", "YOUR_PRODUCT_ID_6",
			"YOUR_PRODUCT_ID_7", "YOUR_PRODUCT_ID_8", "YOUR_PRODUCT_ID_9",
			"YOUR_PRODUCT_ID_10", "YOUR_PRODUCT_ID_11", "YOUR_PRODUCT_ID_12",
			"YOUR_PRODUCT_ID_13", "YOUR_PRODUCT_ID_14", "YOUR_PRODUCT_ID_15",
			"YOUR_PRODUCT_ID_16", "YOUR_PRODUCT_ID_17", "YOUR_PRODUCT_ID_18",
			"YOUR_PRODUCT_ID_19", "YOUR_PRODUCT_ID_20", "YOUR_PRODUCT_ID_21" };
	public static int curPurchaseIndex;
	public static boolean isBuying = false;
	public static int simType = -1;
	static GLSurfaceView glSurfaceView;

	public static void purchase(int index) {
		curPurchaseIndex = index;
		NetUtils.initOrpurchase(NetUtils._context, index, NetUtils.RUN_PURCHAE);
	}

	public static void paidOk(final int purchaseIndex, final int billIndex, GLSurfaceView glSurfaceView) {
		if (glSurfaceView != null) {
			glSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					nPaidOk(purchaseIndex, billIndex);
				}
			});
		}
	}

	public static void paidOk(int purchaseIndex) {
		paidOk(purchaseIndex, -1, glSurfaceView);
	}

	public static void addCrystals(final int count) {
		if (glSurfaceView != null) {
			glSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					nAddCrystals(count);
				}
			});
		}
	}

	public static void resumeGame() {
		if (glSurfaceView != null) {
			glSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					nResumeGame();
				}
			});
		}
	}

	/**
	 * Hands the paid item curPurchaseIndex to the game; item 19 is 168 crystals.
	 */
	static void grant() {
		if (curPurchaseIndex == 19) {
			addCrystals(168);
		} else {
			paidOk(curPurchaseIndex);
		}
	}

	/**
	 * An unpaid revive (item 8) lets the game go on.
	 */
	static void resumeRevive() {
		if (curPurchaseIndex == 8) {
			resumeGame();
		}
	}

	private static native void nPaidOk(int purchaseIndex, int billIndex);

	private static native void nAddCrystals(int count);

	private static native void nResumeGame();
}
