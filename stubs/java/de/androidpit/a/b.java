// Stand-in for the licence library's checker: the licence server always refuses. The check
// runs at once, records NOT_LICENSED in the policy and calls the callback's not-licensed
// method b(). No key is made or used and nothing goes to a network.
package de.androidpit.a;

import android.content.Context;

import com.android.vending.licensing.r;
import com.android.vending.licensing.u;

public class b {
	private final u policy;

	public b(Context context, String packageName, String storeKey, u policy, String publicKey) {
		this.policy = policy;
	}

	public void a(f callback) {
		if (policy != null) {
			policy.a = r.NOT_LICENSED;
		}
		callback.b();
	}

	public void b() {
	}
}
