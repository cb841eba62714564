/*
 * Asks the payment server for a signed Alipay order. get posts the body, price and subject, each
 * encrypted with the server key, and returns the order text only after checking the server's
 * signature over it. A status other than 200 or a failed check throws, which fails the task.
 */
package com.welvatia.pay;

import java.io.DataInputStream;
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
import org.apache.http.params.HttpConnectionParams;

/**
 * 从支付服务器获取已签名的支付宝订单信息
 */
class GetAlipayTradeTask extends Task<String>
{
	private static final String alipayTradeUrl = "http://www.pay-server.example:8080/alipay/gettrade.jsp";
	private String body;
	private double price;
	private String subject;

	public GetAlipayTradeTask(TaskListener listener)
	{
		super(listener);
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public void setPrice(double price)
	{
		this.price = price;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	@Override
	public String get() throws Exception
	{
		HttpClient httpClient = new DefaultHttpClient();
		// Timeouts are in milliseconds: 20000 gives 20 seconds to connect and 20 seconds per read.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 20000);
		HttpPost request = new HttpPost(alipayTradeUrl);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("version", "1"));
		nvps.add(new BasicNameValuePair("body", SecureUtil.enc(body)));
		// The price is sent as Double.toString, so 3 becomes "3.0".
		nvps.add(new BasicNameValuePair("price", SecureUtil.enc(Double.toString(price))));
		nvps.add(new BasicNameValuePair("subject", SecureUtil.enc(subject)));
		request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

		HttpResponse response = httpClient.execute(request);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
		{
			throw new Exception("GetAlipayTradeTask failed,status code is not 200");
		}
		// The body must hold two strings in DataInput's modified UTF-8 form, each with a two-byte
		// length prefix: the order info, then its signature. A shorter body throws EOFException.
		DataInputStream dis = new DataInputStream(response.getEntity().getContent());
		String orderInfo = dis.readUTF();
		// 响应末尾为对订单信息的签名
		String verify = dis.readUTF();
		dis.close();
		// The signature is checked over the default charset's bytes of the order text; verify
		// returns false instead of throwing on a bad key or signature.
		if (!SecureUtil.verify(orderInfo.getBytes(), SecureUtil.SERVER_KEY, verify))
		{
			throw new Exception("verify error when get alipay trade");
		}
		return orderInfo;
	}
}
