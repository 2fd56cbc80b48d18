/*
 * Holds one DES decryption cipher built from a key string and turns hex text into decrypted UTF-8
 * text.
 */
package com.sybenia.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES解密：服务器以同一密钥加密，密文为十六进制文本
 */
public class DESPlus {
	private Cipher decryptCipher;

	public DESPlus(String key) throws Exception {
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of the UTF-8 key and throws for fewer than 8.
		decryptCipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
	}

	public String decrypt(String hex) throws Exception {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(decryptCipher.doFinal(bytes), "UTF-8");
	}
}
