/*
 * Drives the phone card payment screen under Robolectric. A subclass records each task the screen
 * starts, so a test can feed a task's answer straight into taskStarted and taskCompleted and then
 * check which task came next, the toast, the retry dialog or the result the screen finished with.
 * drain lets queued executor work and main looper messages settle before each check. The tests
 * expect this chain: trade request, card submission, order query, then confirmation. The last two
 * tests reach the screen through the game's payment chooser instead.
 */
package com.welvatia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.hz.game.cd.CDUtil;
import com.hz.game.cd.GameTest;
import com.hz.game.cd.R;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobileCardTest {

	/** The card screen, noting each task started for it. */
	public static class Card extends MobileCardActivity {
		/**
		 * A copy-on-write list can be read by the test while another thread appends to it, without
		 * a ConcurrentModificationException.
		 */
		final List<Task<?>> started = new CopyOnWriteArrayList<Task<?>>();

		@Override
		public void taskStarted(Task<?> task) {
			// Records before calling super, so the task is listed even if the screen's own
			// handling throws.
			started.add(task);
			super.taskStarted(task);
		}

		/**
		 * The most recently started task; throws IndexOutOfBoundsException when none has started.
		 */
		Task<?> last() {
			return started.get(started.size() - 1);
		}
	}

	/**
	 * Opens the screen through its full lifecycle with the extras it reads. The amount is in fen,
	 * so 300 shows as 3.00元. The direct flag decides whether the tests read the outcome from Pay's
	 * listener or from the activity result.
	 */
	static Card open(int amount, boolean direct) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Card.class)
				.putExtra("subject", "复活").putExtra("amount", amount).putExtra("channelId", "c1")
				.putExtra("appName", "app").putExtra("direct", direct);
		return Robolectric.buildActivity(Card.class, intent).setup().get();
	}

	/** Runs the main looper, then waits until the tasks queued so far have run and runs it again. */
	static void drain() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		final CountDownLatch done = new CountDownLatch(1);
		// The latch opens once the executor reaches this task; the test fails if that takes more
		// than 30 seconds.
		TaskExecutor.getInstance().execute(new Task<Void>() {
			public Void get() {
				done.countDown();
				return null;
			}
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the activity a task's verified answer as TaskExecutor would. */
	static void answer(MobileCardActivity a, Task<?> task, Object answer) throws Exception {
		a.taskStarted(task);
		a.taskCompleted(task, answer);
		// drain lets whatever the answer set off, such as the next task or a toast, happen before
		// the caller asserts.
		drain();
	}

	static HashMap<String, Object> map(Object... kv) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Arguments must alternate a String key and its value. With an odd count, i=2 of 3 reads
		// kv[3] and throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	/**
	 * A successful trade answer, code 200 with order id o1; the tests expect later tasks to carry
	 * that id.
	 */
	static final HashMap<String, Object> TRADE = map("code", "200", "orderId", "o1");

	static boolean retryOffered(Activity a) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest dialog is checked, and only by its title, so it counts only while it is
		// still showing.
		return d.isShowing() && a.getString(R.string.szf_retry_title).equals(shadowOf(d).getTitle().toString());
	}

	static void fill(Activity a, String number, String password) {
		((TextView) a.findViewById(R.id.cardnumber)).setText(number);
		((TextView) a.findViewById(R.id.cardpassword)).setText(password);
	}

	@Test
	public void submitWithoutTheServerEndsInGettingOrderError() throws Exception {
		Card a = open(100, false);
		fill(a, "123", "456");
		// With no server answering, the trade request fails, and the screen is expected to toast
		// getting_order_error.
		a.findViewById(R.id.submit).performClick();
		drain();
		assertEquals(a.getString(R.string.getting_order_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screenShowsSubjectPriceAndFaceValuesOfTheCardKind() {
		Card a = open(300, false);
		assertEquals("复活", ((TextView) a.findViewById(R.id.szf_subject2)).getText().toString());
		assertEquals("3.00元", ((TextView) a.findViewById(R.id.szf_amount)).getText().toString());
		// Expected face values for kinds 0, 1 and 2, each followed by a space as they are joined
		// below.
		String[] faces = { "10 20 30 50 100 300 500 ", "20 30 50 100 300 500 ", "10 20 30 50 100 200 300 500 " };
		Spinner kind = (Spinner) a.findViewById(R.id.cardtype), face = (Spinner) a.findViewById(R.id.denotype);
		for (int k : new int[] { 1, 2, 0 }) {
			kind.setSelection(k, false);
			// Idling the main looper lets the kind spinner's selection take effect before the face
			// list is read.
			shadowOf(Looper.getMainLooper()).idle();
			String shown = "";
			for (int i = 0; i < face.getCount(); i++)
				shown += face.getItemAtPosition(i) + " ";
			// The 元 suffix is stripped, so an item 10元 compares as 10.
			assertEquals(faces[k], shown.replace("元", ""));
		}
	}

	@Test
	public void checksStopTheSubmitWithTheirToast() throws Exception {
		// With 3000 fen, which is 30.00元, and the default face value, the first submit is expected
		// to fail the card money check.
		Card a = open(3000, false);
		fill(a, "123", "456");
		a.findViewById(R.id.submit).performClick();
		assertEquals(a.getString(R.string.szf_wrong_cardmoney), ShadowToast.getTextOfLatestToast());
		((Spinner) a.findViewById(R.id.denotype)).setSelection(3, false);
		// After index 3 is picked, which is 50元 in kind 0's list above, a blank password and then
		// an empty number are each refused. With the money toast that makes three toasts, and no
		// task starts.
		fill(a, "123", " ");
		a.findViewById(R.id.submit).performClick();
		fill(a, "", "456");
		a.findViewById(R.id.submit).performClick();
		drain();
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(a.getString(R.string.szf_sn_password_null), ShadowToast.getTextOfLatestToast());
		assertTrue(a.started.isEmpty());
	}

	@Test
	public void backCancelsWithTheMessageOrAResult500WhenDirect() throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		Card a = open(100, false);
		a.dispatchKeyEvent(back);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals("用户中途取消支付操作", shadowOf(a).getResultIntent().getStringExtra("message"));
		assertTrue(a.isFinishing());
		// A direct screen reports through Pay's listener, so a logging listener is set before it
		// opens.
		Pay.getInstance().setListener(new PayTest.ResultLog());
		Card d = open(100, true);
		d.dispatchKeyEvent(back);
		// Logged as code, amount, subject and errorMsg: 500, amount 0, no subject, and the cancel
		// message.
		assertEquals(List.of("500 0 null 用户中途取消支付操作"), GameTest.log("payResult"));
		assertTrue(d.isFinishing());
	}

	@Test
	public void tradeCode200SendsTheCardAnd500ShowsErrormsg() throws Exception {
		Card a = open(100, false);
		// The trade answer is expected to start the card submission, carrying order id o1 from
		// TRADE.
		answer(a, new GetSZFTradeTask(a), TRADE);
		assertEquals("o1", ((SZFPayTask) a.last()).getOrderId());
		// A code other than 200 shows the answer's errormsg as the toast.
		answer(a, new GetSZFTradeTask(a), map("code", "500", "errormsg", "订单过多"));
		assertEquals("订单过多", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gateway200QueriesTheOrderAnotherCodeShowsItsError() throws Exception {
		Card a = open(100, false);
		answer(a, new GetSZFTradeTask(a), TRADE);
		// A non-200 submission code is expected to toast submit_error followed by that code's
		// message.
		answer(a, new SZFPayTask(a), "915");
		assertEquals(a.getString(R.string.szf_submit_error) + "卡面额非法", ShadowToast.getTextOfLatestToast());
		// A failed submission task shows submit_error alone.
		a.taskFailed(new SZFPayTask(a), new java.io.IOException());
		drain();
		assertEquals(a.getString(R.string.szf_submit_error), ShadowToast.getTextOfLatestToast());
		// Code 200 leads to a query of order o1. With no server answering, that query ends in the
		// retry dialog.
		answer(a, new SZFPayTask(a), "200");
		assertEquals("o1", ((SZFQueryTask) a.last()).getOrderId());
		assertTrue("the query fails without the server", retryOffered(a));
	}

	@Test
	public void noresultOffersARetryThatQueriesAgainFailedShowsPayFailed() throws Exception {
		Card a = open(100, false);
		answer(a, new GetSZFTradeTask(a), TRADE);
		// noresult is expected to offer a retry; its positive button queries order o1 again.
		answer(a, new SZFQueryTask(a), map("result", "noresult"));
		assertTrue(retryOffered(a));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		drain();
		assertEquals("o1", ((SZFQueryTask) a.last()).getOrderId());
		answer(a, new SZFQueryTask(a), map("result", "failed"));
		assertEquals(a.getString(R.string.szf_pay_failed), ShadowToast.getTextOfLatestToast());
		// failed toasts pay_failed but, unlike success, leaves the screen open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void successConfirmsTheOrderAndReportsThePayment() throws Exception {
		Card a = open(100, false);
		answer(a, new GetSZFTradeTask(a), TRADE);
		// The result intent is expected to carry payMoney and subject from the query answer, with
		// code 200.
		answer(a, new SZFQueryTask(a), map("result", "success", "payMoney", 500, "subject", "复活"));
		assertTrue(a.last() instanceof ConfirmOrderTask);
		Intent r = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("500 200 复活", r.getIntExtra("amount", 0) + " " + r.getIntExtra("code", 0) + " " + r.getStringExtra("subject"));
		assertTrue(a.isFinishing());
		Pay.getInstance().setListener(new PayTest.ResultLog());
		Card d = open(100, true);
		answer(d, new GetSZFTradeTask(d), TRADE);
		answer(d, new SZFQueryTask(d), map("result", "success", "payMoney", 500, "subject", "复活"));
		// Direct mode reports 100, the amount the screen was opened with, not the 500 from the
		// query answer.
		assertEquals(List.of("200 100 复活 null"), GameTest.log("payResult"));
		assertTrue(d.isFinishing());
	}

	@Test
	public void cardChoiceOfThePaymentScreenPaysTheGame() throws Exception {
		// isBuying is static, so it is cleared here in case an earlier test left it set.
		CDUtil.isBuying = false;
		PayActivity pay = PayTest.screen(7);
		// Choosing the card channel starts the card screen for a result; that intent then builds
		// the screen itself.
		PayTest.choose(pay, "手机充值卡");
		Intent card = shadowOf(pay).getNextStartedActivityForResult().intent;
		assertEquals(MobileCardActivity.class.getName(), card.getComponent().getClassName());
		MobileCardActivity a = Robolectric.buildActivity(MobileCardActivity.class, card).setup().get();
		answer(a, new GetSZFTradeTask(a), TRADE);
		answer(a, new SZFQueryTask(a), map("result", "success", "payMoney", 100, "subject", "解锁四种道具"));
		// Hands the card screen's result back to the chooser as the system would; the chooser is
		// expected to tell the game paidOk for item 7.
		shadowOf(pay).receiveResult(card, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("paidOk 7 -1", GameTest.log("game").get(0));
	}

	@Test
	public void cardScreenClosedWithNoDataResumesTheGame() throws Exception {
		CDUtil.isBuying = false;
		PayActivity pay = PayTest.screen(8);
		PayTest.choose(pay, "手机充值卡");
		// A cancel with no data intent must still resume the game.
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("resumeGame", GameTest.log("game").get(0));
	}
}
