// Stand-in for the Android licensing library's policy: it holds the last licence answer in
// the field a, which the stand-in checker sets to a refusal.
package com.android.vending.licensing;

import android.content.Context;

public class u {
	public r a;

	public u(Context context, AESObfuscator obfuscator) {
	}
}
