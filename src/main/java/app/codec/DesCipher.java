/*
 * Encrypts a string with DES keyed from a string and wraps the ciphertext as Base64 text through
 * Base64Codec. decrypt runs the reverse path: Base64 decode, then DES decrypt, then UTF-8 decode.
 * Every call builds a fresh key and Cipher, so the methods share no state and can be called in any
 * order.
 */
package app.codec;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {

	/**
	 * 解密内容
	 */
	public static String decrypt(String str, String key)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// A null input yields null. A null key still throws NullPointerException at
		// key.getBytes().
		if (str == null) {
			return null;
		}

		// DESKeySpec uses the first 8 bytes of the key string's bytes and throws
		// InvalidKeyException if there are fewer than 8.
		byte[] bt = decryptBytes(Base64Codec.decode(str), key.getBytes());

		// encrypt encodes with str.getBytes(), which uses the platform default charset, so the
		// round trip returns the same text where that default is UTF-8.
		return new String(bt, "utf-8");
	}

	/**
	 * 解密内容
	 */
	private static byte[] decryptBytes(byte[] data, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// DES算法要求有一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// 从原始密匙数据创建DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);
		// 创建一个密匙工厂，然后用它把DESKeySpec转换成
		// 一个SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成解密操作
		Cipher cipher = Cipher.getInstance("DES");
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
		// doFinal throws BadPaddingException or IllegalBlockSizeException when the data is not
		// ciphertext produced with this key.
		return cipher.doFinal(data);
	}

	/**
	 * 加密内容
	 */
	public static String encrypt(String str, String key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// Unlike decrypt, a null str is not checked and throws NullPointerException here.
		byte[] by = encryptBytes(str.getBytes(), key.getBytes());
		// The output may contain a space after every 60 characters, which decrypt's Base64
		// decoding skips.
		return Base64Codec.encode(by);
	}

	/**
	 * 加密内容
	 */
	private static byte[] encryptBytes(byte[] data, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// DES算法要求有一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// 从原始密匙数据创建DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);
		// 创建一个密匙工厂，然后用它把DESKeySpec转换成
		// 一个SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成加密操作
		Cipher cipher = Cipher.getInstance("DES");
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
		return cipher.doFinal(data);
	}

}
