package ccc71.pmw.lib;

import android.widget.CheckBox;

/**
 * One receiver of an app in the event list. component is the class name shown, description the
 * component that freezing disables, position the index of the event in the action list, or -1.
 */
final class ComponentItem {
	String component;
	String description;
	int position = -1;
	CheckBox checkBox;
}
