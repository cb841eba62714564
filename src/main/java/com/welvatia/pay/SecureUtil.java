/*
 * Holds the payment server's RSA public key and uses it for two jobs: encrypting request fields
 * and checking signatures on replies. Both parse the key from its Base64 X.509 form on every call.
 */
package com.welvatia.pay;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 与支付服务器通信的加密与验签
 */
class SecureUtil
{
	// 支付服务器的公钥，请求字段用它加密，应答用它验签
	static final String SERVER_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHKujnPAd3O3EQ2cg125NUTiFLHi+WVGrliwi6zckYPZIIZ6PgLlBKFTOk/Vf+uW7GlMrEu/WdaP4wh9ykbZSIbFEXqL3eGk7f4iB5NbkL24FAgVbxNRGVnwYI8rj/Gjlm7z7FvyXAf2DCNLotj8pJt/EKE6bl8WU7QwRv1gd3RwIDAQAB";
	// 1024位密钥PKCS1填充时每段明文的最大字节数
	private static final int BLOCK = 117;

	/**
	 * 用服务器公钥分段RSA加密，结果为Base64
	 */
	public static String enc(String data) throws Exception
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey(SERVER_KEY));
		byte[] bytes = data.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For example, 300 UTF-8 bytes are split into blocks of 117, 117 and 66 bytes. Each block
		// is encrypted separately to 128 bytes, giving 384 bytes before Base64. An empty string
		// gives an empty result, because no block is encrypted.
		for (int i = 0; i < bytes.length; i += BLOCK)
		{
			out.write(cipher.doFinal(bytes, i, Math.min(BLOCK, bytes.length - i)));
		}
		// NO_WRAP leaves out line breaks, so the result fits into a single form field.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 校验SHA1withRSA签名，公钥与签名均为Base64；任何错误都视为校验失败
	 */
	public static boolean verify(byte[] data, String publicKey, String sign)
	{
		try
		{
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(publicKey(publicKey));
			signature.update(data);
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e)
		{
			return false;
		}
	}

	private static PublicKey publicKey(String key) throws Exception
	{
		return KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
	}
}
