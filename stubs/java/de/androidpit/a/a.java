// Stand-in for the licence library's error codes: only the ones this app compares with.
// The stand-in checker never reports an error; it always refuses.
package de.androidpit.a;

public enum a {
	ERROR_NOT_CONNECTED,
	ERROR_SERVER_FAILURE
}
