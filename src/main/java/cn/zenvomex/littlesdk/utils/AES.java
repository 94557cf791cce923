package cn.zenvomex.littlesdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the account values that older versions saved: hex text of AES/ECB/PKCS5 cipher text,
 * under the key string's UTF-8 bytes cut or zero-padded to 16 bytes.
 */
public class AES {

	private final SecretKeySpec key;

	public AES(String key) {
		this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
	}

	/**
	 * Returns the plain text, or null when src is not such cipher text.
	 */
	public String InvCipher(String src) {
		try {
			// An odd length drops the last character. A non-hex pair, a wrong key or bad padding
			// throws and gives null.
			byte[] data = new byte[src.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
