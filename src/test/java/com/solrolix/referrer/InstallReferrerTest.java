/*
 * Checks that the store's install referrer broadcast reaches this app: each test sends it, then
 * reads what the receiver logged under the sponsorpay tag and waits on a local
 * CrossPromotionServer for the referrer reported over HTTP. A new server runs for each test and is
 * stopped after it, which frees its port for the next one.
 */
package com.solrolix.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.hz.game.cd.GameTest;
import com.solrolix.crosspromotion.CrossPromotionServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

	private CrossPromotionServer server;

	@Before
	public void startServer() throws Exception {
		server = new CrossPromotionServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Sends the install referrer broadcast as the store does: to this package, through the system. */
	private static void broadcast(String referrer) {
		Context app = RuntimeEnvironment.getApplication();
		// setPackage limits delivery to receivers in this app's package.
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
		if (referrer != null)
			intent.putExtra("referrer", referrer);
		app.sendBroadcast(intent);
	}

	@Test
	public void referrerBroadcastIsReportedToTheCrossPromotionServer() throws Exception {
		broadcast("utm_source=friend&utm_campaign=spring sale");
		assertEquals(Arrays.asList("install referrer utm_source=friend&utm_campaign=spring sale"),
				GameTest.log("sponsorpay"));
		// Polls the server's queue for up to five seconds; a null here means no report arrived in
		// that time.
		assertEquals("utm_source=friend&utm_campaign=spring sale", server.nextReferrer(5));
	}

	@Test
	public void broadcastWithoutReferrerReportsNothing() throws Exception {
		broadcast(null);
		broadcast("");
		assertEquals(Arrays.asList("install referrer null", "install referrer "), GameTest.log("sponsorpay"));
		// A null or empty referrer is still logged by the receiver, but no report may reach the
		// server within two seconds.
		assertNull(server.nextReferrer(2));
	}
}
