/*
 * Turns a string of hex digit pairs into bytes, upper-casing it first so lower-case digits decode
 * too.
 */
package com.ralvomex.zhipao.core.util;

public class HexUtils {
	
	private static String HEX_CHARS = "0123456789ABCDEF";
	
	private static byte hexCharToByte(char c) {  
		return (byte)HEX_CHARS.indexOf(c);  
	}
	  
	public static byte[] hexToBytes(String hexString) {
		if(hexString == null || hexString.equals("")){  
	        return null;  
	    }  
	    hexString = hexString.toUpperCase();  
	    // Odd-length input drops its last digit; for example "ABC" gives a single byte, 0xAB.
	    int length = hexString.length() / 2;
	    char[] hexChars = hexString.toCharArray();
	    byte[] bytes = new byte[length];
	    for(int i = 0; i < length; i++) {
	    	int pos = i * 2;
	    	bytes[i] = (byte)((hexCharToByte(hexChars[pos]) << 4) | hexCharToByte(hexChars[pos + 1]));
	    }   
	    return bytes;
	}
	
}
