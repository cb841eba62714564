/*
 * Exercises the game's payment flow under Robolectric. screen buys an item from a started game and
 * opens the chooser it asked for, choose clicks a channel by its title, and results are read from
 * logs, toasts and a ResultLog listener. The MM and Alipay SDK classes answer unpaid unless
 * answerPaid(true) is called. tearDown resets both, and CDUtil.isBuying, because all three are
 * static and would carry over to the next test. Network steps either fail for want of a server or
 * reach a local HttpServer on port 8080.
 */
package com.welvatia.pay;

import static com.hz.game.cd.GameTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.hz.game.cd.CDUtil;
import com.hz.game.cd.GameActivity;
import com.hz.game.cd.GameTest;
import com.hz.game.cd.R;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * An order whose subject and total_fee come back in the paid result; total_fee 0.10 yuan is
	 * expected as amount 10.
	 */
	static final String ORDER = "out_trade_no=\"0815001\"&subject=\"0.1元大礼包\"&total_fee=\"0.10\"";

	/** Buys an item from the game with a China Mobile SIM and opens the payment screen Pay started. */
	static PayActivity screen(int index) {
		GameActivity game = GameTest.start("46000");
		CDUtil.purchase(index);
		// The chooser is built from the very intent the game started, so it sees the extras set
		// for this purchase.
		return Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	static List<String> channels(PayActivity screen) {
		ListView list = screen.findViewById(R.id.chooser_list);
		List<String> titles = new ArrayList<>();
		// Each row is a map whose title entry is the channel's name.
		for (int i = 0; i < list.getCount(); i++)
			titles.add((String) ((Map<?, ?>) list.getItemAtPosition(i)).get("title"));
		return titles;
	}

	static void choose(PayActivity screen, String title) {
		// indexOf gives -1 for a title the screen does not list, so callers must pass a listed
		// one.
		int position = channels(screen).indexOf(title);
		((ListView) screen.findViewById(R.id.chooser_list)).performItemClick(null, position, position);
	}

	/** The first toast, running the main looper and waiting up to five seconds for it. */
	static String toast() throws InterruptedException {
		// 100 tries of 50 ms make the five seconds. Each try idles the main looper, so a toast
		// posted to it meanwhile gets shown.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The studio's server, on this machine where the hosts file points its names. */
	static HttpServer server(String path, HttpHandler handler) throws Exception {
		// Binds only the loopback address; port 8080 must be free, and the caller must stop the
		// server.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
		server.createContext(path, handler);
		server.start();
		return server;
	}

	static String sign(KeyPair keys, String data) throws Exception {
		// Signs the default-charset bytes with SHA1withRSA and Base64-encodes the result, the same
		// form SecureUtil.verify is checked against below.
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(data.getBytes());
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	/** A PayListener that logs each Result under "payResult" as "code amount subject errorMsg". */
	static class ResultLog implements PayListener {
		public void onPayFinished(Result r) {
			Log.i("payResult", r.getCode() + " " + r.getAmount() + " " + r.getSubject() + " " + r.getErrorMsg());
		}
		public void onPayStart() {}
		public void onPayError(String msg) {}
		public void onPayCancel() {}
		public void onMMInitFinish(int value) {}
	}

	@After
	public void tearDown() {
		Purchase.answerPaid(false);
		AliPay.answerPaid(false);
		CDUtil.isBuying = false;
	}

	@Test
	public void chinaMobilePurchaseOpensTheScreenWithSubjectPriceAndChannels() {
		PayActivity screen = screen(0);
		TextView subject = screen.findViewById(R.id.chooser_subject);
		// The subject line joins the price in yuan and the item's name.
		assertEquals("您将支付3.00元，购买：750蓝钻", subject.getText().toString());
		assertEquals(List.of("手机话费支付", "支付宝", "手机充值卡"), channels(screen));
		assertTrue(CDUtil.isBuying);
	}

	@Test
	public void mmIsNotOfferedAfterAFailedInit() {
		GameActivity game = GameTest.start("46000");
		// A failed init reported before the purchase is expected to drop the phone bill channel
		// from the list.
		Pay.getInstance().onInitFinish(0); // any code but INIT_OK
		CDUtil.purchase(0);
		PayActivity screen = Robolectric.buildActivity(PayActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		assertEquals(List.of("支付宝", "手机充值卡"), channels(screen));
	}

	@Test
	public void backCancelsThePayment() throws Exception {
		PayActivity screen = screen(8);
		// Back is expected to close the screen, clear isBuying and tell the game to resume.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertFalse(CDUtil.isBuying);
		assertEquals(List.of("resumeGame"), log("game"));
	}

	@Test
	public void unpaidMmOrderEndsAsAFailedResult() throws Exception {
		// The unpaid MM answer is expected to resume the game and toast the failure; the order
		// logged under mm shows the paycode that was sent.
		choose(screen(8), "手机话费支付");
		assertEquals(List.of("resumeGame"), log("game"));
		assertTrue(log("mm").contains("order 30000769666509"));
		assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidMmOrderIsQueriedAndWithoutTheServerEndsAsAFailedResult() throws Exception {
		// A paid answer carries a trade id, so the order is queried next; with no server, the
		// query fails.
		Purchase.answerPaid(true);
		choose(screen(8), "手机话费支付");
		assertEquals(List.of("resumeGame"), log("game"));
		assertEquals("查询订单失败，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void verifiedMmAnswerBecomesTheResult() throws Exception {
		Pay pay = Pay.getInstance();
		pay.setListener(new ResultLog());
		pay.setSubject("17紫钻");
		// Feeds query answers straight to Pay. Success takes its amount, 600, from totalprice and
		// its subject from setSubject. A failed answer gives code 500, amount 0 and a message.
		pay.taskCompleted(new QueryMMOrderTask(pay), Map.of("result", "success", "totalprice", 600));
		pay.taskCompleted(new QueryMMOrderTask(pay), Map.of("result", "failed"));
		assertEquals(List.of("200 600 17紫钻 null", "500 0 null 支付失败，请重试"), log("payResult"));
	}

	@Test
	public void mmQueryRefusesAnAnswerThatDoesNotVerify() throws Exception {
		// Signed with a key pair generated just now, so the fields match but the signature cannot
		// come from the key the task verifies with.
		String forged = sign(KeyPairGenerator.getInstance("RSA").generateKeyPair(), "success30000769666509100T1");
		// Writes the fields as modified-UTF-8 strings and one int. The signed text is these same
		// fields joined: success, the paycode, 100 and T1.
		HttpServer server = server("/mmiap/query.jsp", exchange -> {
			// A length of 0 sends the body chunked, of any length.
			exchange.sendResponseHeaders(200, 0);
			DataOutputStream out = new DataOutputStream(exchange.getResponseBody());
			out.writeUTF("success");
			out.writeUTF("30000769666509");
			out.writeInt(100);
			out.writeUTF("T1");
			out.writeUTF(forged);
			out.close();
		});
		try {
			// get is called directly, so the refusal shows up as the thrown exception's message.
			QueryMMOrderTask task = new QueryMMOrderTask(null);
			task.setMmAppId("app");
			task.setMmTradeId("T1");
			assertEquals("verify failed when MM query", assertThrows(Exception.class, task::get).getMessage());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void verifyAcceptsOnlyAGoodSignature() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The public key is passed as Base64 of its X.509 encoding.
		String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		String sign = sign(keys, "success");
		assertTrue(SecureUtil.verify("success".getBytes(), key, sign));
		assertFalse(SecureUtil.verify("failed".getBytes(), key, sign));
		// A string that is not a valid signature must give false, not an exception.
		assertFalse(SecureUtil.verify("success".getBytes(), key, "not a signature"));
	}

	@Test
	public void payUtilConvertsFenAndYuan() {
		// Fen to yuan divides by 100 and keeps two decimals; yuan to fen multiplies by 100 and
		// drops them, so 0.1 becomes 10.
		assertEquals("3.00", PayUtil.FenToYuan("300"));
		assertEquals("0.10", PayUtil.FenToYuan("10"));
		assertEquals("300", PayUtil.YuanToFen("3.0"));
		assertEquals("10", PayUtil.YuanToFen("0.1"));
	}

	@Test
	public void alipayWithoutTheServerShowsGettingOrderError() throws Exception {
		// With nothing on port 8080 the trade request fails; toast() polls because the toast may
		// not be shown yet when choose returns.
		choose(screen(8), "支付宝");
		assertEquals("获取订单失败，请重试", toast());
	}

	@Test
	public void unpaidAlipayAnswerReachesTheGameAsAFailedResultWithTheMemo() throws Exception {
		PayActivity screen = screen(8);
		GetAlipayTradeTask trade = new GetAlipayTradeTask(screen);
		screen.taskStarted(trade);
		// AliPay's unpaid answer carries the memo 用户中途取消, which is expected as the toast.
		screen.taskCompleted(trade, ORDER);
		assertEquals(List.of("resumeGame"), log("game"));
		assertEquals("用户中途取消", toast());
	}

	@Test
	public void paidAlipayAnswerIsTheOrdersResultAndConfirmsTheTrade() throws Exception {
		CompletableFuture<String> confirm = new CompletableFuture<>();
		// Keeps the confirmation request's body for the check below.
		HttpServer server = server("/alipay/confirm.jsp", exchange -> {
			confirm.complete(new String(exchange.getRequestBody().readAllBytes()));
			// A length of -1 means the response has no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		try {
			AliPay.answerPaid(true);
			PayActivity screen = screen(8);
			Pay.getInstance().setListener(new ResultLog());
			GetAlipayTradeTask trade = new GetAlipayTradeTask(screen);
			screen.taskStarted(trade);
			screen.taskCompleted(trade, ORDER);
			// Code 200, amount 10 from total_fee 0.10, and the subject from ORDER.
			assertEquals(List.of("200 10 0.1元大礼包 null"), log("payResult"));
			// The confirmation must arrive within five seconds and carry a nonempty outTradeNo.
			assertTrue(confirm.get(5, TimeUnit.SECONDS).matches("version=1&outTradeNo=.+"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void alipayResultWithoutOutTradeNo() {
		// The result block has no out_trade_no, so its getter gives null while the other fields
		// still parse; total_fee stays in yuan, so 1.00 reads as 1.0.
		AlipayResult paid = new AlipayResult(
				"resultStatus={9000};memo={};result={subject=\"复活\"&total_fee=\"1.00\"&success=\"true\"}");
		assertEquals("9000", paid.getStatus());
		assertNull(paid.getOutTradeNo());
		assertEquals("复活", paid.getSubject());
		assertEquals(1.0, paid.getTotalFee(), 0);
	}
}
