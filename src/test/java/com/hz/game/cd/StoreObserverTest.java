/*
 * Tests the store observers CdPurchaseObserver and AmazonIAPObserver against a started
 * GameActivity, again reading what reaches the game from the "game" log tag. They show that a
 * purchased state grants its product once per order id, even after DataProvider is rebuilt. The
 * payload becomes the bill index, or -1 when it is not a number. Cancelled states and unknown
 * products grant nothing, and billing support and Amazon statuses reach the activity.
 */
package com.hz.game.cd;

import static com.solrolix.billing.impl.Consts.PurchaseState.CANCELED;
import static com.solrolix.billing.impl.Consts.PurchaseState.PURCHASED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.solrolix.billing.security.VerifiedPurchase;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreObserverTest {

	private GameActivity game;

	/** Starts the game and builds its Google Play observer as the store version's host does. */
	private CdPurchaseObserver observer() {
		// An empty operator leaves simType at -1.
		game = GameTest.start("");
		// Takes the GLSurfaceView that onCreate set as content, so the observer queues results on
		// the same surface CDUtil uses.
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		return new CdPurchaseObserver(game, new Handler(), view);
	}

	@Test
	public void purchasedNewOrderGrantsItsProductWithThePayloadAsBillIndex() throws Exception {
		// The product id at index 7 with payload "3" becomes "paidOk 7 3".
		observer().onPurchaseStateChange(new VerifiedPurchase(PURCHASED, CDUtil.productIds[7], "order-1", "3"));
		assertEquals(Arrays.asList("paidOk 7 3"), GameTest.log("game"));
	}

	@Test
	public void orderSeenBeforeEvenAfterARestartUnknownProductAndOtherStatesGrantNothing() throws Exception {
		CdPurchaseObserver observer = observer();
		observer.onPurchaseStateChange(new VerifiedPurchase(PURCHASED, CDUtil.productIds[7], "order-1", "3"));
		assertEquals(Arrays.asList("paidOk 7 3"), GameTest.log("game"));
		ShadowLog.clear();
		// Rebuilding DataProvider over the same preferences file acts like a restart; order-1 is
		// still recorded there.
		DataProvider.init(game);
		observer.onPurchaseStateChange(new VerifiedPurchase(PURCHASED, CDUtil.productIds[7], "order-1", "3"));
		// The later calls each differ in one way: a repeated order, an unknown product, or a
		// cancelled state.
		observer.onPurchaseStateChange(new VerifiedPurchase(PURCHASED, "unknown.product", "order-2", "3"));
		observer.onPurchaseStateChange(new VerifiedPurchase(CANCELED, CDUtil.productIds[7], "order-3", "3"));
		// The empty result waits the full five seconds in GameTest.log.
		assertEquals(Collections.emptyList(), GameTest.log("game"));
	}

	@Test
	public void payloadThatIsNotANumberGivesBillIndexMinusOne() throws Exception {
		observer().onPurchaseStateChange(new VerifiedPurchase(PURCHASED, CDUtil.productIds[2], "order-1", "abc"));
		assertEquals(Arrays.asList("paidOk 2 -1"), GameTest.log("game"));
	}

	@Test
	public void billingSupportReachesTheGame() {
		observer().onBillingSupported(true);
		// supportPurchase is package-private, so this test in the same package reads it directly.
		assertTrue(game.supportPurchase);
	}

	@Test
	public void amazonSuccessGrantsTheCurrentItem() throws Exception {
		GameActivity game = GameTest.start("");
		// The response built here names no item, so the grant uses whatever curPurchaseIndex
		// holds.
		CDUtil.curPurchaseIndex = 5;
		new AmazonIAPObserver(game).onPurchaseResponse(new PurchaseResponse(PurchaseRequestStatus.SUCCESSFUL));
		assertEquals(Arrays.asList("paidOk 5 -1"), GameTest.log("game"));
	}

	@Test
	public void amazonInvalidSkuShowsItsToast() {
		GameActivity game = GameTest.start("");
		new AmazonIAPObserver(game).onPurchaseResponse(new PurchaseResponse(PurchaseRequestStatus.INVALID_SKU));
		assertEquals("invalid SKU in amazon", ShadowToast.getTextOfLatestToast());
		// The toast must also be LENGTH_LONG, not only carry the right text.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
