/*
 * Shows a changelog dialog once after the app's version name changes. It reads the changelog
 * string array and the package version name, then compares that version with the one stored under
 * "InstalledVersion" in the default shared preferences. It returns early when the two match or
 * when "KeepInformed" is false. Otherwise it builds a scrollable table of entries newer than the
 * stored version, adds a checkbox wired to KeepInformedListener, saves the new version and shows
 * the dialog. compareVersions orders dotted version strings, and any exception along the way
 * silently drops the dialog.
 */
package ccc71.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import ccc71.utils.android.PlatformCompat;

public final class ChangelogDialog {
    public static void showChangelog(Context context) {
        try {
            String[] changelog = context.getResources().getStringArray(StringArrayRes.changelogArray);
            String newVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String currentVersion = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("InstalledVersion", "");
            // The default of true lets a first run, with no preference yet, see the log; a stored
            // version equal to the current one means the log was already shown for this build.
            if (currentVersion.equals(newVersion) || !PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("KeepInformed", true)) {
                return;
            }
            LinearLayout topLayout = new LinearLayout(context);
            topLayout.setOrientation(LinearLayout.VERTICAL);
            ScrollView scrollView = new ScrollView(context);
            TableLayout changeTable = new TableLayout(context);
            scrollView.addView(changeTable, new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            topLayout.addView(scrollView, new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            CheckBox keepInformed = new CheckBox(context);
            // The box starts unchecked; checking it makes the listener store KeepInformed as
            // false, so later version changes return at the early check above.
            keepInformed.setChecked(false);
            keepInformed.setText(StringIds.keepInformedText);
            keepInformed.setOnCheckedChangeListener(new KeepInformedListener(context));
            topLayout.addView(keepInformed, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            String lastVersion = "";
            for (int i = 0; i < changelog.length; i++) {
                // An entry without a "|" leaves parts with one element, so reading parts[1] throws
                // and the outer catch drops the whole dialog.
                String[] parts = changelog[i].split("\\|");
                // Entries must be "version|text", newest first, since the loop stops at the first
                // entry that is not newer by version order. With a stored version of "" no
                // non-empty version stops it, so every entry is shown.
                if (compareVersions(parts[0], currentVersion) < 0) {
                    break;
                }
                // This exact string match catches what compareVersions lets through as equal: with
                // "2.1" stored, entry "2.1" stops the loop, but entry "2.01" compares as 0, is not
                // below, and is still shown.
                if (parts[0].equals(currentVersion)) {
                    break;
                }
                TableRow row = new TableRow(context);
                row.setPadding(5, 5, 5, 0);
                changeTable.addView(row);
                TextView versionLabel = new TextView(context);
                row.addView(versionLabel);
                versionLabel.setPadding(10, 10, 10, 0);
                // Only the first row of a run with the same version gets a label; the following
                // rows leave that column blank, so several changes group under one version.
                if (!parts[0].equals(lastVersion)) {
                    lastVersion = parts[0];
                    versionLabel.setText(parts[0]);
                }
                TextView changeLabel = new TextView(context);
                changeLabel.setText(parts[1]);
                changeLabel.setGravity(Gravity.FILL_HORIZONTAL);
                changeLabel.setPadding(10, 10, 0, 0);
                row.addView(changeLabel, new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                ((TableRow.LayoutParams)changeLabel.getLayoutParams()).setMargins(10, 10, 10, 10);
            }
            // The new version is saved even when no row was added, so the next call on the same
            // build returns at the early check.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
            editor.putString("InstalledVersion", newVersion);
            PlatformCompat.getInstance().saveEditor(editor);
            AlertDialog.Builder changeDialog = new AlertDialog.Builder(context);
            changeDialog.setTitle(StringIds.changelogTitle);
            changeDialog.setView(topLayout);
            changeDialog.setPositiveButton(android.R.string.ok, null);
            changeDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Splits both strings on dots and compares segment by segment, treating a missing segment as
     * "". Numeric segments are compared by length and then lexically, which after stripping
     * leading zeros is numeric order: "1.10" vs "1.9" gives "10" longer than "9", so the result is
     * positive. Other segments fall back to String.compareTo: "1.0" vs "1.0.1" compares "" with
     * "1", which is negative. Only the sign of the result matters.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "";
            String q = i < y.length ? y[i] : "";
            int c;
            if (p.matches("\\d+") && q.matches("\\d+")) {
                // The lookahead keeps the last digit, so "007" becomes "7" and "000" becomes "0"
                // rather than "".
                p = p.replaceFirst("^0+(?=\\d)", "");
                q = q.replaceFirst("^0+(?=\\d)", "");
                c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            } else {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
