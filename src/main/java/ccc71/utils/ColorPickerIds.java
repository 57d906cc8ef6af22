/*
 * Integer view ids the color picker dialog passes to findViewById.
 */
package ccc71.utils;

public final class ColorPickerIds {

    public static final int colorView = 0x7f0b000d;
    public static final int gradientView = 0x7f0b000e;
}
