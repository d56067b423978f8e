package com.ixvobex.rtls;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

	// ### Change this KEY to the one you are using ###
	private String key = "YOUR_AES_KEY_16B";

	private IvParameterSpec createIv() {
		return new IvParameterSpec("0102030405060708".getBytes());
	}

	private String decrypted;

	public String decrypt(String encrypted_text) {
		String encrypted = key;

		// '!' stands in for '+' in the transported Base64 text
		String tmp = "";
		for (char ch : encrypted_text.toCharArray()) {

			if ('!' == ch) {
				ch = '+';
			}
			tmp += ch;
		}

		String decryptedString = null;

		if (encrypted == null) {
			// key is null
		} else if (encrypted.length() != 16) {
			// key is not 16 characters long
		} else {

			try {

				byte[] raw = encrypted.getBytes("UTF-8");
				SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/ZeroBytePadding");
				cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, createIv());

				byte[] original = cipher.doFinal(Base64.decode(tmp, 0));

				decryptedString = new String(original);
				this.decrypted = decryptedString;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return decryptedString;
	}

}
