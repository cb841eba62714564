/*
 * Tells the payment server that an SZF order has been paid. get posts the encrypted order id and
 * returns nothing; a reply other than 200 throws, which fails the task. The static confirm helper
 * is shared with ConfirmTradeTask.
 */
package com.welvatia.pay;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 通知支付服务器神州付订单已支付
 */
class ConfirmOrderTask extends Task<Void>
{
	private static final String confirmUrl = "http://pay.example:8080/szf/confirm.jsp";
	private String orderId;

	public ConfirmOrderTask(TaskListener listener)
	{
		super(listener);
	}

	/**
	 * Must be called before the task runs, because SecureUtil.enc throws on a null id.
	 */
	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	@Override
	public Void get() throws Exception
	{
		confirm(confirmUrl, "orderId", orderId);
		return null;
	}

	/**
	 * 向支付服务器提交一个加密字段，应答不是200时抛出异常
	 */
	static void confirm(String url, String name, String value) throws Exception
	{
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("version", "1"));
		// The value is RSA-encrypted with the server key and sent next to a plain version field of
		// 1.
		nvps.add(new BasicNameValuePair(name, SecureUtil.enc(value)));
		request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		HttpResponse response = httpClient.execute(request);
		// No reply body is read; the status code alone decides success.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
		{
			throw new Exception("confirm failed,status code is not 200");
		}
	}
}
