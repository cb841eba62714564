package com.welvatia.pay;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 通知支付服务器支付宝交易已完成
 */
class ConfirmTradeTask extends Task<Void>
{
	private static final String confirmUrl = "http://www.pay-server.example:8080/alipay/confirm.jsp";
	private String outTradeNo;

	public ConfirmTradeTask(TaskListener listener)
	{
		super(listener);
	}

	public void setOutTradeNo(String outTradeNo)
	{
		this.outTradeNo = outTradeNo;
	}

	@Override
	public Void get() throws Exception
	{
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(confirmUrl);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("version", "1"));
		nvps.add(new BasicNameValuePair("outTradeNo", SecureUtil.enc(outTradeNo)));
		request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		HttpResponse response = httpClient.execute(request);
		if (response.getStatusLine().getStatusCode() != 200)
		{
			throw new Exception("ConfirmTradeTask failed,status code is not 200");
		}
		return null;
	}
}
