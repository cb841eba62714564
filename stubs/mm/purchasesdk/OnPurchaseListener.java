/*
 * Stand-in for the China Mobile MM SMS billing SDK (see README): the listener of its answers.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	String PAYCODE = "Paycode";
	String TRADEID = "TradeID";

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap info);
}
