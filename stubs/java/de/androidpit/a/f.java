// Stand-in for the licence library's callback: a() means allowed, b() means not licensed,
// a(error) means the check failed with an error.
package de.androidpit.a;

public interface f {
	void a();

	void b();

	void a(a error);
}
