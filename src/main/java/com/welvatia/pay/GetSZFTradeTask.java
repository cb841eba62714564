/*
 * Requests a card-payment trade from a fixed server and returns the reply fields as a map. Callers
 * fill the six card fields through the setters before the task runs. get() passes each field
 * through SecureUtil.enc, posts the set as a UTF-8 form and reads a binary reply. The reply holds
 * an int code, then either an error message (code 500) or twelve strings, then a signature. The
 * code and fields are checked against that signature with an embedded public key, and a non-200
 * status or a failed check throws instead of returning.
 */
package com.welvatia.pay;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * 获取神州付订单信息请求类
 */
class GetSZFTradeTask extends Task<Map<String, String>> {
	private static final String szfTradeUrl = "http://www.pay-server.example:8080/szf/gettrade.jsp";
	private String url;
	private String cardType;
	private String cardMoney;
	private String payMoney;
	private String sn;
	private String password;
	private String privateField;
	/**
	 * SUCCESS_CODE is compared to the HTTP status, and FAIL_CODE to the int at the start of the
	 * body.
	 */
	public static final int SUCCESS_CODE = 200;
	public static final int FAIL_CODE = 500;

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardMoney() {
		return cardMoney;
	}

	public void setCardMoney(String cardMoney) {
		this.cardMoney = cardMoney;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPrivateField() {
		return privateField;
	}

	public void setPrivateField(String privateField) {
		this.privateField = privateField;
	}

	public GetSZFTradeTask(TaskListener listener) {
		super(listener);
		// The listener goes to Task's constructor; url is always set to the fixed endpoint.
		url = szfTradeUrl;
	}

	@Override
	public Map<String, String> get() throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		// The connect timeout and the read timeout are each 20000 ms, so a stalled server fails
		// the task after 20 seconds in either phase.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 20000);
		HttpPost request = new HttpPost(url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// version is sent as plain "1"; every other value goes through SecureUtil.enc, in this
		// fixed order.
		nvps.add(new BasicNameValuePair("version", "1"));
		nvps.add(new BasicNameValuePair("cardType", SecureUtil
				.enc(this.cardType)));
		nvps.add(new BasicNameValuePair("cardMoney", SecureUtil
				.enc(this.cardMoney)));
		nvps.add(new BasicNameValuePair("payMoney", SecureUtil
				.enc(this.payMoney)));
		nvps.add(new BasicNameValuePair("sn", SecureUtil.enc(this.sn)));
		nvps.add(new BasicNameValuePair("password", SecureUtil
				.enc(this.password)));
		nvps.add(new BasicNameValuePair("privateField", SecureUtil
				.enc(this.privateField)));
		request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

		HttpResponse response = httpClient.execute(request);
		// Any status other than 200 skips parsing and throws in the else branch.
		if (response.getStatusLine().getStatusCode() == SUCCESS_CODE) {
			InputStream inputStream = response.getEntity().getContent();

			DataInputStream dis = new DataInputStream(inputStream);
			Map<String, String> map = new HashMap<String, String>();
			String verifySources = "";
			// readInt consumes four big-endian bytes, and each readUTF reads a two-byte length
			// followed by modified UTF-8. The reads must therefore match the server's write order
			// exactly.
			Integer code = dis.readInt();
			map.put("code", code.toString());
			// verifySources rebuilds the signed text in read order; for example, code 500 with
			// message "bad" gives "500bad".
			verifySources = verifySources + code.toString();
			// Any code other than 500 takes the twelve-field branch.
			if (code == FAIL_CODE) {
				String message = dis.readUTF();
				map.put("errormsg", message);
				verifySources = verifySources + message;
			} else {
				// success
				String re_version = dis.readUTF();
				map.put("version", re_version);
				String merId = dis.readUTF();
				map.put("merId", merId);
				String re_payMoney = dis.readUTF();
				map.put("payMoney", re_payMoney);
				String orderId = dis.readUTF();
				map.put("orderId", orderId);
				String returnUrl = dis.readUTF();
				map.put("returnUrl", returnUrl);
				String cardInfo = dis.readUTF();
				map.put("cardInfo", cardInfo);
				String merUserName = dis.readUTF();
				map.put("merUserName", merUserName);
				String merUserMail = dis.readUTF();
				map.put("merUserMail", merUserMail);
				String re_privateField = dis.readUTF();
				map.put("privateField", re_privateField);
				String verifyType = dis.readUTF();
				map.put("verifyType", verifyType);
				String cardTypeCombine = dis.readUTF();
				map.put("cardTypeCombine", cardTypeCombine);
				String md5String = dis.readUTF();
				map.put("md5String", md5String);

				// The fields are appended after the code, in the same order they were read.
				verifySources = verifySources + re_version + merId
						+ re_payMoney + orderId + returnUrl + cardInfo
						+ merUserName + merUserMail + re_privateField
						+ verifyType + cardTypeCombine + md5String;
			}

			// 响应末尾为对以上数据的签名
			String verify = dis.readUTF();
			dis.close();

			// publickey holds the bytes of verifySources in the platform default charset; they are
			// checked against the trailing signature using the Base64 key literal.
			byte[] publickey = verifySources.getBytes();
			if (!SecureUtil.verify(publickey,
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHKujnPAd3O3EQ2cg125NUTiFLHi+WVGrliwi6zckYPZIIZ6PgLlBKFTOk/Vf+uW7GlMrEu/WdaP4wh9ykbZSIbFEXqL3eGk7f4iB5NbkL24FAgVbxNRGVnwYI8rj/Gjlm7z7FvyXAf2DCNLotj8pJt/EKE6bl8WU7QwRv1gd3RwIDAQAB",
					verify)) {
				// Failure throws before the return, so the caller receives a map only after the
				// check passes.
				throw new Exception("verify error when get szf trade");
			}

			// The map always contains "code", plus either "errormsg" or the twelve success fields.
			return map;

		} else {
			throw new Exception("GetSZFTradeTask failed,status code is not 200");
		}
	}
}
