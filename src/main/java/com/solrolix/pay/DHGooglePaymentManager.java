/*
 * Runs Google Play in-app billing with server-side verification. init creates the HTTP thread and
 * sets up the billing helper. Setup queries owned purchases, and each one, like every newly
 * completed purchase, is posted to the check endpoint. The server's "error" code decides the next
 * step: 0 grants the item to native game code, consumes the purchase and posts a finish request;
 * -1 only consumes it. purchase() moves onto the UI thread to launch the billing flow, and the
 * host activity must forward results through handleActivityResult.
 */
package com.solrolix.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solrolix.pay.util.DataProvider;
import com.solrolix.pay.util.IabHelper;
import com.solrolix.pay.util.IabResult;
import com.solrolix.pay.util.Inventory;
import com.solrolix.pay.util.Purchase;
import com.solrolix.util.R;
import com.solrolix.util.net.DHSimpleHttpObserver;
import com.solrolix.util.net.DHSimpleHttpThread;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DHGooglePaymentManager {
	
	private static DHGooglePaymentManager _instance = null;

	private DHGooglePaymentManager(){
		
	}
	
	/**
	 * Lazily created singleton; the instance holds the activity, helper and HTTP thread shared by
	 * all callers.
	 */
	public static DHGooglePaymentManager getInstance(){
		if( _instance == null ){
			_instance = new DHGooglePaymentManager();
		}
		return _instance;
	}
	
	/**
	 * The observer tells responses apart by comparing the request URL with this constant.
	 */
	static final String GOOGLE_PAYMENT_CHECK_URL = "http://payment.gamestudio.example:8101/google_play/check";
	static final String GOOGLE_PAYMENT_FINISH_URL = "http://payment.gamestudio.example:8101/google_play/finish";
	
	DHSimpleHttpThread _thread;
	
	GLSurfaceView _glSurfaceView;
	
	/**
	 * Cleared when billing setup fails; buyItemInMainThread then shows a not-supported dialog
	 * instead of starting a purchase.
	 */
	private boolean supportPurchase = true;
	
	
	private IabHelper mHelper;

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("dh", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // The helper is nulled by destroy, so a late callback after disposal stops here.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d("dh", "Consumption successful. Provisioning.");
            }
            else {
                Log.e("dh", "Error while consuming: " + result);
            }
            Log.d("dh", "End consumption flow.");
        }
    };
    
    /**
     * The native grant runs only when DataProvider's checkBillID accepts the order id.
     */
    public void paidOk(Purchase purchase ){
    	String orderId = purchase.getOrderId();
    	// check
		if(DataProvider.getDP().checkBillID(orderId)){
			DHGooglePaymentUtil.paidOk(purchase.getSku(), purchase.getDeveloperPayload(),_glSurfaceView);
		}
    }
    
    DHSimpleHttpObserver observer = new DHSimpleHttpObserver() {
		
		@Override
		public void onAsyncHttpComplete(String url, boolean succeed, String result, Purchase purchase) {
			// Any URL other than the check endpoint is treated as a finish response, which is
			// logged and not acted on.
			String type = "finish";
			if( url.equals(GOOGLE_PAYMENT_CHECK_URL)){
				type = "check";
			}
			Log.e("dh","type="+type+", succeed="+succeed+", result="+result);

			if ( succeed && purchase!= null ){
				if( url.equals(GOOGLE_PAYMENT_CHECK_URL) ){
					checkSucceed( result, purchase);
				}
			}
		}
	};
    
	/**
	 * Returns "" when the device id is null or the lookup throws for any reason.
	 */
	static String getIMEI(Context ctx){
		String retVal = "";
		try{
			TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			retVal = tm.getDeviceId();
			if(null == retVal){
				retVal = "";
			}
		}catch(Exception e){}
		
		return retVal;
	}
	
	private String genPostJsonString(Purchase purchase){
		JSONObject json = new JSONObject();
		// Holds "{}" as a fallback, so the post still carries a JSON object if a put throws.
		String result = json.toString();
		try {
			json.put("orderId", purchase.getOrderId());
			json.put("did", getIMEI(_activity));
			json.put("product_id", purchase.getSku());
			json.put("package", _activity.getPackageName());
			json.put("token", purchase.getToken());
			result = json.toString();
		} catch (JSONException e) {
		}
		Log.e("dh","result orderId="+purchase.getOrderId());
		return result;
	}
	
	// Server answers error 0 on a verified purchase, -1 when it should only be consumed
	void checkSucceed(String result, Purchase purchase){
		try{
			JSONObject jsonObject = new JSONObject(result);
			if( jsonObject.has("error")){
				// The cast expects an integer value. Any code other than 0 or -1 leaves the
				// purchase unconsumed.
				Integer v = (Integer)jsonObject.get("error");
				if( v == 0 ) {
					// Granting, consuming and posting the finish request all happen inside this
					// one branch, one after another.
					paidOk(purchase);
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					finishPayment(purchase);
				}else if(v == -1){
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}else{
				Log.e("dh", "error=null");
			}
		}catch(JSONException e){
			Log.e("dh", "JSONException");
		}
	}
	
	/**
	 * Only the order id is sent, and the observer ignores the response.
	 */
	void finishPayment(Purchase purchase){
		List<BasicNameValuePair> post_data_list = new LinkedList<BasicNameValuePair>();
    	post_data_list.add(new BasicNameValuePair("orderId", purchase.getOrderId()));
		Log.e("dh","finish_payment");
		_thread.postAsyncRequest(GOOGLE_PAYMENT_FINISH_URL, post_data_list,purchase, observer);
	}
	
	void checkPayment(Purchase purchase){
		List<BasicNameValuePair> post_data_list = new LinkedList<BasicNameValuePair>();
    	
    	// The whole purchase description travels as a single JSON string in the "data" form field.
    	post_data_list.add(new BasicNameValuePair("data", genPostJsonString(purchase)));
		Log.e("dh","check_payment");
		_thread.postAsyncRequest(GOOGLE_PAYMENT_CHECK_URL, post_data_list, purchase, observer);
	}
	
	private String _base64EncodedPublicKey;
	private int _purchaseRequestCode;
	private Activity _activity;
	/**
	 * The HTTP thread is created before billing setup starts, because setup can lead to
	 * checkPayment calls that post through it.
	 */
	public void init( String base64EncodeKey, int purchaseRequestCode, Activity activity, GLSurfaceView glSurfaceView ){
		_base64EncodedPublicKey = base64EncodeKey;
		_purchaseRequestCode = purchaseRequestCode;
		_activity = activity;
		_glSurfaceView = glSurfaceView;

		_thread = new DHSimpleHttpThread();
		_thread.init();
		
		initPurchase();
	}
	
	public void destroy(){
		// Nulling the helper makes the listeners' null checks skip any work after disposal.
		if(mHelper != null) { mHelper.dispose(); mHelper = null;}
	}
	
    private void initPurchase(){
        DataProvider.init(_activity);
        
        mHelper = new IabHelper(_activity, _base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);        
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                	supportPurchase = false;
                    return;
                }
                if (mHelper == null) {
                	supportPurchase = false;
                	return;
                }

                // Re-submits purchases that are already owned, for example ones never consumed, so
                // the server can grant or consume them.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }
    
    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	if (mHelper != null && !result.isFailure() ){
	        	List<Purchase> purchases = inventory.getAllPurchases();
                for(Purchase p : purchases){
                	checkPayment(p);
                } 
        	}
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            // Cancelled or failed purchases are dropped without notice; successful ones go through
            // the same server check as owned ones.
            if (result.isFailure()) {
                return;
            }

            checkPayment(purchase);
        }
    };
    
    /**
     * Returns the helper's own answer about whether it handled this result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data ){
    	return mHelper.handleActivityResult(requestCode, resultCode, data);
    }
   
	public void purchase( final String itemId, final String developerPayload ){
		Log.e("dh","purchase:"+(_activity==null));
		// The billing flow and any dialog must start on the UI thread.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buyItemInMainThread(itemId,developerPayload);
			}
		});
	}
	
	private void buyItemInMainThread(String itemId, String developerPayload){
		// Any exception from launching the flow or building the dialog is swallowed, so the caller
		// gets no signal.
		try{
			
			if( supportPurchase ){
	            mHelper.launchPurchaseFlow(_activity, itemId, _purchaseRequestCode,
	                    mPurchaseFinishedListener, developerPayload);
			}else{
				mHelper.logError("supportPurchase false");
				this.alertBillingNotSupport();
			}
			
		}catch(Exception e ){
		}
		
	}

	/**
	 * Example with locale en_US: "%lang%/%region%" becomes "en/us". A string with neither
	 * placeholder is returned unchanged.
	 */
	private String replaceLanguageAndRegion(String str) {
	    if (str.contains("%lang%") || str.contains("%region%")) {
	        Locale loc = Locale.getDefault();
	        str = str.replace("%lang%", loc.getLanguage().toLowerCase());
	        str = str.replace("%region%", loc.getCountry().toLowerCase());
	    }
	    return str;
	}
	
	void alertBillingNotSupport(){
		String helpUrl = replaceLanguageAndRegion(_activity.getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);
		
	    AlertDialog.Builder bld = new AlertDialog.Builder(_activity);
	    bld.setTitle(R.string.billing_not_supported_title);
	    bld.setMessage(R.string.billing_not_supported_message);
	    bld.setCancelable(false);
	    bld.setPositiveButton(android.R.string.ok, null);
	    // "Learn more" opens the localized help URL in a viewer activity; OK just closes the
	    // dialog.
	    bld.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                _activity.startActivity(intent);
            }
        });
	    bld.create().show();
	}
}
