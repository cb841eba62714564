/*
 * Maps each resource the payment screens need to its integer id, one static getter per resource,
 * grouped as layouts, view ids, one drawable and strings. The ids come from the R class of the
 * com.hz.game.cd package, not from this library's own package, so the library builds only against
 * that app's resources. A renamed or removed resource makes this class fail to compile instead of
 * failing at run time. Each getter only returns a constant, so no resource is loaded or checked
 * here.
 */
package com.alipay.android.app.lib;

import com.hz.game.cd.R;

/**
 * 支付界面所用资源的id，均取自应用的R
 */
public class ResourceMap {
	/**
	 * Layout ids come first; everything after them returns a view, drawable or string id.
	 */
	public static int getLayout_chooser() {
		return R.layout.chooser;
	}

	public static int getLayout_chooser_list_item() {
		return R.layout.chooser_list_item;
	}

	public static int getLayout_shenzhoufu() {
		return R.layout.shenzhoufu;
	}

	/**
	 * View ids; each name must exist in R.id of the game, or this class does not compile.
	 */
	public static int getId_chooser_subject() {
		return R.id.chooser_subject;
	}

	public static int getId_chooser_list() {
		return R.id.chooser_list;
	}

	public static int getId_chooser_title() {
		return R.id.chooser_title;
	}

	public static int getId_chooser_img() {
		return R.id.chooser_img;
	}

	public static int getId_szf_subject2() {
		return R.id.szf_subject2;
	}

	public static int getId_szf_amount() {
		return R.id.szf_amount;
	}

	public static int getId_cardtype() {
		return R.id.cardtype;
	}

	public static int getId_denotype() {
		return R.id.denotype;
	}

	public static int getId_cardnumber() {
		return R.id.cardnumber;
	}

	public static int getId_cardpassword() {
		return R.id.cardpassword;
	}

	public static int getId_submit() {
		return R.id.submit;
	}

	/**
	 * The only drawable id the class exposes.
	 */
	public static int getDrawable_item_left2() {
		return R.drawable.item_left2;
	}

	/**
	 * String ids for the chooser titles and for the order, query, error, retry and button texts;
	 * callers get ids, not text, and must resolve them through a Context.
	 */
	public static int getString_chooser_subject1() {
		return R.string.chooser_subject1;
	}

	public static int getString_chooser_subject2() {
		return R.string.chooser_subject2;
	}

	public static int getString_getting_order() {
		return R.string.getting_order;
	}

	public static int getString_getting_order_error() {
		return R.string.getting_order_error;
	}

	public static int getString_pay_failed() {
		return R.string.pay_failed;
	}

	public static int getString_szf_submit_order() {
		return R.string.szf_submit_order;
	}

	public static int getString_szf_submit_error() {
		return R.string.szf_submit_error;
	}

	public static int getString_szf_query() {
		return R.string.szf_query;
	}

	public static int getString_szf_query_failed() {
		return R.string.szf_query_failed;
	}

	public static int getString_szf_pay_failed() {
		return R.string.szf_pay_failed;
	}

	public static int getString_szf_wrong_cardmoney() {
		return R.string.szf_wrong_cardmoney;
	}

	public static int getString_szf_sn_password_null() {
		return R.string.szf_sn_password_null;
	}

	public static int getString_szf_retry_title() {
		return R.string.szf_retry_title;
	}

	public static int getString_szf_retry_message() {
		return R.string.szf_retry_message;
	}

	public static int getString_szf_button_p() {
		return R.string.szf_button_p;
	}

	public static int getString_szf_button_c() {
		return R.string.szf_button_c;
	}
}
