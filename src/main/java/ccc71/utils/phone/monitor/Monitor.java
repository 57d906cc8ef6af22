/*
 * Base for state monitors. Subclasses hook an event source in register and push values through
 * setState, while a reader polls takeState, which marks the first read after each change by
 * returning mapValue of the state.
 */
package ccc71.utils.phone.monitor;

import android.content.Context;

public abstract class Monitor {
	public int type;
	public String name;
	
	protected boolean changed;
	protected Context context;
	protected int state;

	public final void setState(int new_state) {
		// Only an actual change sets changed, so repeating the same value does not trigger a
		// mapped read.
		if (state != new_state) {
			state = new_state;
			changed = true;
		}
		
	}
	public Monitor(Context ctx, int _type, String _name) {
		context = ctx;
		type = _type;
		name = _name;
		// register runs inside this constructor, before the subclass constructor body and its
		// instance field initializers run.
		register(context);
		
	}
	public abstract void register(Context context);
	public abstract void unregister(Context context);
	// Returns the mapped state once after a change, the raw state otherwise
	public final int takeState() {
		if (changed) {
			changed = false;
			return mapValue(state);
		}
		return state;
	}
	public abstract int mapValue(int state);
}
