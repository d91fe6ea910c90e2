/*
 * Wraps a private SharedPreferences file that stores booleans as strings, passing them through
 * encrypt on write and decrypt on read. The Builder picks the file by name and derives a key in
 * build() only when encrypted() was called. With no key, both conversions return the text
 * unchanged. Because the key is fixed at construction, values written with a key are read back
 * through a store built from the same name and password.
 */
package common.android.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * App settings kept in a SharedPreferences file. When built with encrypted(), each value is
 * stored as Base64 of a random IV followed by the AES/CBC cipher text, under a key derived from
 * the password (PBKDF2).
 */
public class SettingsStore {

	private final SharedPreferences prefs;
	/**
	 * Null means values are stored as plain text.
	 */
	private final SecretKey key;

	private SettingsStore(SharedPreferences prefs, SecretKey key) {
		this.prefs = prefs;
		this.key = key;
	}

	public boolean contains(String name) {
		return prefs.contains(name);
	}

	public boolean getBoolean(String name, boolean defValue) {
		// Values are always written as strings, so a missing entry gives defValue, and decrypted
		// text other than "true" in any letter case reads as false.
		String value = prefs.getString(name, null);
		return value == null ? defValue : Boolean.parseBoolean(decrypt(value));
	}

	public void putBoolean(String name, boolean value) {
		// apply() writes to disk in the background, while getBoolean sees the new value at once.
		prefs.edit().putString(name, encrypt(String.valueOf(value))).apply();
	}

	private String encrypt(String plain) {
		if (key == null) {
			return plain;
		}
		try {
			byte[] iv = new byte[16];
			// A fresh IV for each write stores the same value as different text each time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			// Sixteen IV bytes, then the cipher text: "true" pads to one 16-byte block, giving 32
			// bytes and 44 Base64 characters.
			byte[] out = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Cipher failures reach the caller of putBoolean as unchecked exceptions.
			throw new IllegalStateException(e);
		}
	}

	private String decrypt(String stored) {
		if (key == null) {
			return stored;
		}
		try {
			byte[] in = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The first 16 bytes are read as the IV and the rest as cipher text, reversing the
			// layout built by encrypt.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			// Failures, such as a padding error from a different key, are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	public static class Builder {

		private final Context context;
		private final String name;
		/**
		 * Read only when encrypted() was set, and deriveKey needs it to be non-null then.
		 */
		private String password;
		private boolean encrypted;

		public Builder(Context context, String name) {
			this.context = context;
			this.name = name;
		}

		public Builder password(String password) {
			this.password = password;
			return this;
		}

		public Builder encrypted() {
			this.encrypted = true;
			return this;
		}

		public SettingsStore build() {
			SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
			// The key is derived once here, so later password calls on the builder do not change a
			// store already built.
			return new SettingsStore(prefs, encrypted ? deriveKey() : null);
		}

		/** 128-bit AES key from the password, salted with the store name. */
		private SecretKey deriveKey() {
			try {
				// 1000 PBKDF2-HMAC-SHA1 iterations produce 128 bits, the size of an AES-128 key.
				PBEKeySpec spec = new PBEKeySpec(password.toCharArray(),
						name.getBytes(StandardCharsets.UTF_8), 1000, 128);
				byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
						.generateSecret(spec).getEncoded();
				return new SecretKeySpec(raw, "AES");
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
