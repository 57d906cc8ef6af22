// Stand-in for the Android licensing library's licence answers. Only the answers this app
// compares with, plus the refusal the stand-in checker always records.
package com.android.vending.licensing;

public enum r {
	NOT_LICENSED,
	RETRY
}
