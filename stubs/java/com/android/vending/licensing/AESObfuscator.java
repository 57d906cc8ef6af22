// Stand-in for the Android licensing library's obfuscator: it is only built and kept, and
// obfuscates nothing.
package com.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
