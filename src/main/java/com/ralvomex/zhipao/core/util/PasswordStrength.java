package com.ralvomex.zhipao.core.util;

/**
 * Represents the strength of a password. Passwords can be
 * {@link PasswordStrength#WEAK weak},
 * {@link PasswordStrength#MEDIUM medium} or 
 * {@link PasswordStrength#STRONG strong}.
 *
 */
public enum PasswordStrength {
	/**
	 * Declared from weakest to strongest, so ordinal() and compareTo follow strength.
	 */
	WEAK, MEDIUM, STRONG
}
