package ccc71.pmw.lib;

/**
 * Resource ids of the array holder, pointing at the generated R fields.
 */
public final class ArrayIds {
	public static final int intent_action_labels = R.array.intent_action_labels;
	public static final int intent_actions = R.array.intent_actions;
	public static final int shareOptions = R.array.shareOptions;
	public static final int sysctlEntries = R.array.sysctlEntries;
	public static final int build_preset_names = R.array.build_preset_names;
}
