/*
 * Holds a fixed integer id and an alias for the popup dialog theme style.
 */
package ccc71.pmw.lib;

public final class IdConstants {
	public final static int ID = 2131296256;

	public final static int popupDialogTheme = R.style.popupDialogTheme;

}
