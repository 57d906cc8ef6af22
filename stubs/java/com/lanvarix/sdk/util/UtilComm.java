// Stand-in for the ad SDK's small helpers: fillZero pads a number with leading zeros.
package com.lanvarix.sdk.util;

public class UtilComm {
	public static String fillZero(int value, int length) {
		StringBuilder text = new StringBuilder(String.valueOf(value));
		while (text.length() < length) {
			text.insert(0, '0');
		}
		return text.toString();
	}
}
