/*
 * Stand-in for the China Mobile MM SMS billing SDK (see README): its answer codes.
 */
package mm.purchasesdk;

public class PurchaseCode {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int BILL_CANCEL_FAIL = 401;
}
