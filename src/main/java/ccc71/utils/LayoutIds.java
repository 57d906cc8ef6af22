/*
 * Holds the layout resource id the color picker dialog passes to setContentView.
 */
package ccc71.utils;

public final class LayoutIds {

    public static final int colorPickerLayout = 0x7f030004;
}
