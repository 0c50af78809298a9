package com.norrovik.jingcaiyi.bluetooth;

public class Conversion {

	/**
	 * Fills out from the pairs of hex digits in hex, one byte a pair, until out is full or hex
	 * runs out. A character that is no hex digit gives a byte that matches no code.
	 */
	public static void hexStringtoByte(String hex, byte[] out) {
		for (int i = 0; i < out.length && 2 * i + 1 < hex.length(); i++) {
			out[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4
					| Character.digit(hex.charAt(2 * i + 1), 16));
		}
	}
}
