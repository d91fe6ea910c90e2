package com.ralvomex.zhipao.core.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * One-way encoding of a password before it leaves the phone (login, register, reset, change):
 * the lowercase hex MD5 of its UTF-8 bytes. The server stores and compares this text; nothing
 * decodes it.
 */
public class PasswordEncoder {

	public static String encode(String password) {
		return DigestUtils.md5Hex(password);
	}
}
