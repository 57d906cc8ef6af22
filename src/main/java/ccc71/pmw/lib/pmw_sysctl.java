package ccc71.pmw.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.cache.DatabaseManager;
import ccc71.pmw.process.ShellCommand;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The sysctl tab of pmw_tweaks. It shows the settings described in the sysctlEntries resource as
 * rows (checkbox, edit field or seek bar), or, once toggled, every sysctl value grouped by name
 * in a tree. A change is written at once and kept for boot: the sysctl table keeps the value
 * before the first change, the sysctl_values table the chosen value that SysctlScriptGenerator
 * replays.
 */
public class pmw_sysctl extends pmw_activity {
	/**
	 * Text colour of changed entries.
	 */
	static int modifiedColor = 0xFFFF8040;

	/**
	 * Guards shell.
	 */
	final Object lock = new Object();
	/**
	 * The tree: entries of each group (the name up to its last dot), sorted by group.
	 */
	final TreeMap indexedTree = new TreeMap();
	final ArrayList entries = new ArrayList();
	/**
	 * The root check whose end makes UiHandler wire or hide the buttons.
	 */
	ShellCommand shell;
	/**
	 * false shows the described rows, true the tree of every value.
	 */
	boolean toggled = false;
	/**
	 * The edit field that last got focus in the tree.
	 */
	View focusedView;

	float textSize;
	int alternateRowColor;
	final TableRow.LayoutParams iconLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	final TableRow.LayoutParams labelLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	Button resetButton;
	Button saveButton;
	Button applyButton;
	Button toggleButton;
	TextView statusText;

	final Handler uiHandler = new UiHandler(this);
	final View.OnClickListener headerClickListener = new HeaderClickListener(this);
	final View.OnClickListener listIconClickListener = new SysctlRevertClickListener(this);
	final View.OnClickListener treeIconClickListener = new CopyValueClickListener(this);
	final View.OnFocusChangeListener listFocusListener = new EntryFocusListener(this);
	final View.OnFocusChangeListener treeFocusListener = new FocusChangeListener(this);
	final CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckedChangeListener(this);
	final SeekBar.OnSeekBarChangeListener seekBarListener = new SysctlSeekBarListener(this);
	final View.OnClickListener resetClickListener = new SysctlRefreshClickListener(this);
	final View.OnClickListener saveClickListener = new BootSettingsClickListener(this);
	final View.OnClickListener applyClickListener = new ApplyClickListener(this);

	/**
	 * Keeps the cache database open while the tab lives.
	 */
	private DatabaseManager database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing())
			return;
		database = new DatabaseManager(this);
		textSize = pmw_settings.getFontSize(this);
		alternateRowColor = pmw_settings.getRowColor(this);

		setContentView(R.layout.sysctl);
		resetButton = (Button) findViewById(R.id.reset_button);
		saveButton = (Button) findViewById(R.id.save_button);
		applyButton = (Button) findViewById(R.id.apply_button);
		toggleButton = (Button) findViewById(R.id.toggle_button);
		toggleButton.setOnClickListener(new SysctlToggleClickListener(this));
		statusText = (TextView) findViewById(R.id.text_status);
		statusText.setText(ResourceIds.text_toggle_off);

		loadValues(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// In boot mode 2 the init.d script is written again with the kept values.
		if (pmw_settings.getBootSysctlMode(this) == 2)
			new ApplyChangesTask(this).execute();
	}

	/**
	 * Fills the table with the rows or the tree; reload reads the values again with sysctl -a.
	 */
	final void loadValues(boolean reload) {
		TableLayout table = (TableLayout) findViewById(ViewIds.sysctlTable);
		if (toggled)
			new SysctlListLoader(this, reload, table).execute();
		else
			new SysctlRowsLoader(this, reload, table).execute();
	}

	/**
	 * Saves the text of an edit field of the tree (its tag is its entry).
	 */
	final void commitEdit(View view) {
		saveValue(this, view, (SysctlEntry) view.getTag(), ((EditText) view).getText().toString());
	}

	/**
	 * Writes value to the entry of the row that holds view, marks the row and keeps the value for
	 * boot; a task then reads the value back and undoes the change when it did not apply.
	 */
	static void saveValue(pmw_sysctl activity, View view, SysctlEntry entry, String value) {
		// An unchanged value (tabs are shown as spaces) is not written again.
		if (value.equals(entry.value.replace("\t", " ")))
			return;
		String previous = entry.value;
		entry.value = value;
		entry.savedValue = value;
		boolean changed = !value.equals(entry.originalValue);
		if (changed)
			activity.recordChange(entry.name, entry.originalValue, value);
		else
			reloadValue(activity, entry.name);

		TableRow row = (TableRow) view.getParent();
		ImageView icon = (ImageView) row.getChildAt(0);
		icon.setImageResource(changed ? DrawableIds.modified : 0);
		int color = changed ? modifiedColor : Color.LTGRAY;
		if (row.getId() == 1) {
			// A tree row (icon, label, edit field) points to its group header.
			TextView label = (TextView) row.getChildAt(1);
			TextView header = (TextView) row.getTag();
			label.setTextColor(color);
			if (changed)
				header.setTextColor(modifiedColor);
			new ValueWriteTask(activity, entry, previous, row.getChildAt(2), header, label, icon).execute();
		} else {
			// A described row comes after its name and description lines.
			TableLayout table = (TableLayout) row.getParent();
			TextView name = (TextView) table.getChildAt(table.indexOfChild(row) - 2);
			name.setTextColor(color);
			new SysctlWriteTask(activity, entry, previous, row, name, icon).execute();
		}
	}

	/**
	 * Shows the entry's value in its row again: the icon, and the checkbox, edit field or seek bar
	 * with its label.
	 */
	static void updateRow(pmw_sysctl activity, TableRow row, SysctlEntry entry) {
		((ImageView) row.getChildAt(0)).setImageResource(entry.value.equals(entry.originalValue) ? 0 : DrawableIds.modified);
		View control = row.getChildAt(row.getId() == 1 ? 2 : 1);
		if (control instanceof CheckBox) {
			((CheckBox) control).setChecked(!entry.value.equals("0"));
			((TextView) row.getChildAt(2)).setText(entry.value.equals("0") ? StringIds.valueOff : StringIds.valueOn);
		} else if (control instanceof EditText) {
			((EditText) control).setText(entry.value.replace("\t", " "));
		} else if (control instanceof SeekBar) {
			int value = Integer.parseInt(entry.value);
			((SeekBar) control).setProgress((value - entry.min) / entry.step);
			updateValueLabel((TextView) row.getChildAt(2), entry, value);
		}
	}

	/**
	 * Shows a seek bar value with its unit, e.g. "60 %".
	 */
	static void updateValueLabel(TextView label, SysctlEntry entry, int value) {
		if (entry.unit == null || entry.unit.length() == 0)
			label.setText(String.valueOf(value));
		else
			label.setText(value + " " + entry.unit);
	}

	/**
	 * Writes name=value as root with sysctl -w; its output ("name = value") is the value read
	 * back.
	 */
	static ShellCommand createReader(pmw_sysctl activity, String name, String value) {
		String sysctl = ShellCommand.prepareFile(activity, "sysctl");
		String setting = name + "=" + value;
		return new ShellCommand(sysctl + " -w '" + setting.replace("'", "'\\''") + "'", null, true, null, false, true);
	}

	/**
	 * The value from before the first change made here when one is kept, else value.
	 */
	static String normalizeValue(pmw_sysctl activity, String name, String value) {
		String original = readValue("sysctl", name);
		return original != null ? original : value;
	}

	/**
	 * Keeps value for boot, and original as the value from before the first change.
	 */
	final void recordChange(String name, String original, String value) {
		SQLiteDatabase db = DatabaseManager.getDatabase();
		if (db == null)
			return;
		ContentValues values = new ContentValues();
		values.put("name", name);
		if (readValue("sysctl", name) == null) {
			values.put("value", original);
			db.insert("sysctl", null, values);
		}
		values.put("value", value);
		db.replace("sysctl_values", null, values);
	}

	/**
	 * Drops the value kept for boot, so name keeps the system's value at boot.
	 */
	static void reloadValue(pmw_sysctl activity, String name) {
		SQLiteDatabase db = DatabaseManager.getDatabase();
		if (db != null)
			db.delete("sysctl_values", "name=?", new String[] { name });
	}

	/**
	 * Drops every value kept for boot.
	 */
	static void clearChanges(pmw_sysctl activity) {
		SQLiteDatabase db = DatabaseManager.getDatabase();
		if (db != null)
			db.delete("sysctl_values", null, null);
	}

	private static String readValue(String table, String name) {
		SQLiteDatabase db = DatabaseManager.getDatabase();
		if (db == null)
			return null;
		String value = null;
		Cursor cursor = db.query(table, new String[] { "value" }, "name=?", new String[] { name }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				value = cursor.getString(0);
			cursor.close();
		}
		return value;
	}

	/**
	 * True when an entry of the group differs from its value before changes.
	 */
	static boolean hasChangedEntries(pmw_sysctl activity, String group) {
		ArrayList list = (ArrayList) activity.indexedTree.get(group);
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				SysctlEntry entry = (SysctlEntry) list.get(i);
				if (!entry.value.equals(entry.originalValue))
					return true;
			}
		}
		return false;
	}

	/**
	 * Before a group's rows are removed, saves the edit field of those rows that has focus.
	 */
	static void collapseRows(pmw_sysctl activity, View header) {
		View focused = activity.focusedView;
		if (focused != null && ((View) focused.getParent()).getTag() == header) {
			activity.focusedView = null;
			activity.commitEdit(focused);
		}
	}

	/**
	 * After a load: takes each entry's value kept for boot, then checks root, whose end lets
	 * UiHandler wire or hide the buttons.
	 */
	static void refreshStatus(pmw_sysctl activity) {
		int size = activity.entries.size();
		for (int i = 0; i < size; i++) {
			SysctlEntry entry = (SysctlEntry) activity.entries.get(i);
			String saved = readValue("sysctl_values", entry.name);
			entry.savedValue = saved != null ? saved : entry.value;
		}
		activity.shell = new ShellCommand("", activity.uiHandler, true, null, false, true);
	}
}
