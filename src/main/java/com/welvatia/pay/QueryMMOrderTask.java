/*
 * Polls a server for the state of a trade identified by mmAppId and mmTradeId and returns a map
 * for the TaskListener. Each attempt posts version 1 and both ids run through SecureUtil.enc, then
 * reads a status word and fields with DataInputStream. Every reply carries a signature checked by
 * SecureUtil.verify against an embedded key. A failed check or a non-200 status throws, which
 * Task.call reports as taskFailed. "noresult" waits out the pacing delay and retries up to TRY
 * times, while "success" and "failed" return at once; both setters must be called before the task
 * is executed.
 */
package com.welvatia.pay;

import android.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

class QueryMMOrderTask extends Task<Map >
{
	/**
	 * Two attempts; if both answer noresult the map reports noresult.
	 */
	private static final int TRY=2;
	private static final String query_url="http://pay.example:8080/mmiap/query.jsp";
	
	private String mmAppId;
	private String mmTradeId;
	private String url=query_url;
	public final static String NORESULT = "noresult";
	public final static String FAILED = "failed";
	public final static String SUCCESS = "success";
	
	public QueryMMOrderTask(TaskListener listener)
	{
		super(listener);		
		
	}

	@Override
	public Map get() throws Exception
	{
		HttpClient client = new DefaultHttpClient();
		// Connect and read timeouts are 20 s each, so a slow attempt can outlast the 8 s pacing.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 20 * 1000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 20 * 1000);
		HttpPost post = null;
		Map map=new HashMap();
		for (int i = 0; i < TRY; i++)
		{
			long now=System.currentTimeMillis();
			post = new HttpPost(url);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("version", "1"));
			pairs.add(new BasicNameValuePair("mmAppId", SecureUtil.enc(mmAppId)));			
			pairs.add(new BasicNameValuePair("mmTradeId", SecureUtil.enc(mmTradeId)));
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = client.execute(post);
			int sc = response.getStatusLine().getStatusCode();
			if (sc == HttpStatus.SC_OK)
			{
				InputStream inputStream = response.getEntity().getContent();
				DataInputStream dis = new DataInputStream(inputStream);
				// readUTF reads a two-byte length followed by modified UTF-8, so the server must
				// write the fields in exactly this order.
				String result=dis.readUTF();
				// A status word matching none of the three branches starts the next attempt at
				// once, without waiting.
				if(result.equals(SUCCESS))
				{
					String Paycode=dis.readUTF();
					int totalprice=dis.readInt();
					String tradeid=dis.readUTF();
					String sign=dis.readUTF();
					// The signed text joins status, paycode, decimal price and trade id with no
					// separators, e.g. "success", "P1", 300, "T9" gives "successP1300T9".
					String signString=new StringBuilder(result).append(Paycode).append(Integer.toString(totalprice)).append(tradeid).toString();
					if(SecureUtil.verify(signString.getBytes(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHKujnPAd3O3EQ2cg125NUTiFLHi+WVGrliwi6zckYPZIIZ6PgLlBKFTOk/Vf+uW7GlMrEu/WdaP4wh9ykbZSIbFEXqL3eGk7f4iB5NbkL24FAgVbxNRGVnwYI8rj/Gjlm7z7FvyXAf2DCNLotj8pJt/EKE6bl8WU7QwRv1gd3RwIDAQAB", sign))
					{
						map.put("paycode", Paycode);
						map.put("result", result);
						map.put("tradeid", tradeid);	
						// Stored as a boxed Integer, unlike the string values.
						map.put("totalprice", totalprice);
						Log.i("MMQueryTask", result);
						// Aborting releases the connection; DefaultHttpClient's single-connection
						// manager needs that before it can execute another request.
						post.abort();
						return map;
					}
					else
					{
						post.abort();
						throw new Exception("verify failed when MM query");
					}
				}else if(result.equals(NORESULT))
				{
					String sign=dis.readUTF();
					// For noresult and failed only the status word itself is signed.
					if (SecureUtil.verify(result.getBytes(),
							"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHKujnPAd3O3EQ2cg125NUTiFLHi+WVGrliwi6zckYPZIIZ6PgLlBKFTOk/Vf+uW7GlMrEu/WdaP4wh9ykbZSIbFEXqL3eGk7f4iB5NbkL24FAgVbxNRGVnwYI8rj/Gjlm7z7FvyXAf2DCNLotj8pJt/EKE6bl8WU7QwRv1gd3RwIDAQAB", sign))
					{
						long end=System.currentTimeMillis();
						// Attempts start at least 8 s apart. For example, an attempt that took
						// 3000 ms sleeps 5000 ms; an interrupted sleep is printed and the loop
						// goes on.
						long rest=8000-(end-now);
						if(rest>0)
						{
							try
							{
								Thread.sleep(rest);
								
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							
						}
						post.abort();
						continue;
					}
					else
					{
						post.abort();
						throw new Exception("verify failed when MM query");
					}
				}else if(result.equals(FAILED))
				{
					String sign=dis.readUTF();
					if (SecureUtil.verify(result.getBytes(),
							"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHKujnPAd3O3EQ2cg125NUTiFLHi+WVGrliwi6zckYPZIIZ6PgLlBKFTOk/Vf+uW7GlMrEu/WdaP4wh9ykbZSIbFEXqL3eGk7f4iB5NbkL24FAgVbxNRGVnwYI8rj/Gjlm7z7FvyXAf2DCNLotj8pJt/EKE6bl8WU7QwRv1gd3RwIDAQAB", sign))
					{
						map.put("result", result);
						Log.i("MMQueryTask", result);
						post.abort();
						return map;
					}
					else
					{
						post.abort();
						throw new Exception("verify failed when MM query");
					}
					
				}
				
			}
			else
			{
				post.abort();
				// A non-200 reply fails the whole task without further attempts.
				throw new Exception("MMQueryTask failed,status code is not 200");
			}
		}
		if(post!=null)
			post.abort();
		// Reached only when every attempt was retried.
		map.put("result", NORESULT);
		Log.i("MMQueryTask", NORESULT);
		return map;
	}

	public String getMmAppId()
	{
		return mmAppId;
	}

	public void setMmAppId(String mmAppId)
	{
		this.mmAppId = mmAppId;
	}

	public String getMmTradeId()
	{
		return mmTradeId;
	}

	public void setMmTradeId(String mmTradeId)
	{
		this.mmTradeId = mmTradeId;
	}

}
