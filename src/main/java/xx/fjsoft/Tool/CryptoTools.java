/*
 * One Cipher, created with the field and put into encrypt mode once in the constructor, serves
 * every encode call; doFinal returns it to that state, so equal inputs give equal outputs.
 */
package xx.fjsoft.Tool;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** DES/CBC with myApplication's key and IV; the result is Base64 text. */
public class CryptoTools {
	private final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

	public CryptoTools() throws Exception {
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(myApplication.DESkey.getBytes("UTF-8"), "DES"),
				new IvParameterSpec(myApplication.DESIV.getBytes("UTF-8")));
	}

	public String encode(String s) throws Exception {
		return Base64.encodeToString(cipher.doFinal(s.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
