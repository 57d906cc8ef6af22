/*
 * Holds one public static integer constant, named icon.
 */
package ccc71.utils;

public final class DrawableIds {

    public static final int icon = 0x7f020097;
}
