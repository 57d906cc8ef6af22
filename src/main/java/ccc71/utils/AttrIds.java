/*
 * Groups four fixed integer identifiers as compile-time constants so other code can refer to them
 * by name.
 */
package ccc71.utils;

public final class AttrIds {
    public static final int attrOne = 2130968577;
    public static final int attrTwo = 2130968578;
    public static final int attrThree = 2130968576;
    public static final int attrFour = 2130968579;
}
