/*
 * Holds one fixed integer identifier that ChangelogDialog uses to load its changelog string array.
 */
package ccc71.utils;

public final class StringArrayRes {
    public static final int changelogArray = 2131230720;
}
