/*
 * Submits a prepaid card payment to the card gateway and returns the gateway's reply text,
 * trimmed. The fields are read from the map in the fixed FIELDS order. A reply other than 200, or
 * any exception, is logged and becomes the code "0", so get reports no failure by throwing. The
 * caller can tell network trouble from gateway codes only by that value.
 */
package com.welvatia.pay;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 向神州付网关提交充值卡，返回网关的应答码
 */
class SZFPayTask extends Task<String>
{
	private static final String szfPayUrl = "http://gateway.cardpay.example/interface/pay";
	// 网络连接失败时的应答码
	private static final String NETWORK_ERROR = "0";
	/**
	 * Each name is read from the map with a String cast; a value of another type makes the cast
	 * throw, and get turns that into "0".
	 */
	private static final String[] FIELDS = { "version", "merId", "payMoney",
			"orderId", "returnUrl", "cardInfo", "merUserName", "merUserMail",
			"privateField", "verifyType", "cardTypeCombine", "md5String" };
	private HashMap<String, Object> map;

	public SZFPayTask(TaskListener listener)
	{
		super(listener);
	}

	public void setMap(HashMap<String, Object> map)
	{
		this.map = map;
	}

	public String getOrderId()
	{
		// setMap must be called first; with no map this throws NullPointerException.
		return (String) map.get("orderId");
	}

	@Override
	public String get() throws Exception
	{
		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			// Both waits are 20 seconds, set in milliseconds.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 20000);
			HttpPost request = new HttpPost(szfPayUrl);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for (String field : FIELDS)
			{
				nvps.add(new BasicNameValuePair(field, (String) map.get(field)));
			}
			request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				// A 200 reply returns its body whatever it says; the gateway code is not
				// interpreted here.
				return EntityUtils.toString(response.getEntity(), "UTF-8").trim();
			}
		} catch (Exception e)
		{
			Log.e("SZFPayTask", "card submit failed", e);
		}
		return NETWORK_ERROR;
	}
}
