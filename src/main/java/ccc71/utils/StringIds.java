/*
 * Holds three fixed integer identifiers; ChangelogDialog uses two of them, for the checkbox text
 * and the dialog title.
 */
package ccc71.utils;

public final class StringIds {

    public static final int boolSettingKey = 2131165184;
    public static final int keepInformedText = 2131165185;
    public static final int changelogTitle = 2131165186;
}
