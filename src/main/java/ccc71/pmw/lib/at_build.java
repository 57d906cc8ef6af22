/*
 * Activity working on the pmw/builds directory of external storage. onCreate creates the
 * directory, starts a BuildBackupTask, wires four buttons, sets up row layout parameters and loads
 * the list through BuildListTask. Other code calls loadBuilds to reload the list and
 * runBuildAction to run a BuildDeleteTask.
 */
package ccc71.pmw.lib;

import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;

import ccc71.pmw.process.BuildPropEditor;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

import java.io.File;

public class at_build extends pmw_activity {

	/**
	 * Set in onCreate from pmw_settings.getStripeColor.
	 */
	int mode;
	String buildDir;

	float textSize;

	BuildPropEditor builder = new BuildPropEditor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The path ends with a slash, so a file name can be appended directly.
		buildDir = Environment.getExternalStorageDirectory() + "/pmw/builds/";
		File file = new File(buildDir);
		// mkdirs also creates any missing parent directories.
		if (!file.exists()) {
			file.mkdirs();
		}
		@SuppressWarnings("unchecked")
		BackgroundTask task = new BuildBackupTask(this);
		task.execute();

		setContentView(LayoutIds.at_build);

		mode = pmw_settings.getStripeColor(this);

		// buttons

		Button button = (Button) findViewById(LayoutIds.button_fs);
		// Each of the four buttons gets its listener only when su is available; otherwise it is
		// hidden and takes no space.
		if (ShellCommand.suAvailable)
			button.setOnClickListener(fs_listener);
		else
			button.setVisibility(View.GONE);

		button = (Button) findViewById(LayoutIds.button_sd);
		if (ShellCommand.suAvailable)
			button.setOnClickListener(sd_listener);
		else
			button.setVisibility(View.GONE);

		button = (Button) findViewById(LayoutIds.button_backup);
		if (ShellCommand.suAvailable)
			button.setOnClickListener(backup_listener);
		else
			button.setVisibility(View.GONE);

		button = (Button) findViewById(LayoutIds.button_add);
		if (ShellCommand.suAvailable)
			button.setOnClickListener(add_listener);
		else
			button.setVisibility(View.GONE);

		textSize = pmw_settings.getFontSize(this);

		// Column width in pixels is the font size plus 6, scaled by density. For example, size 12
		// at density 2.0 gives (12 + 6) * 2 = 36 px.
		int textSizePixels = (int) ((textSize + 6) * getResources().getDisplayMetrics().density);

		// This replaces the WRAP_CONTENT width set at field initialisation. Field initialisers run
		// in the constructor, before onCreate.
		name_lp = new TableRow.LayoutParams(textSizePixels, TableRow.LayoutParams.MATCH_PARENT);
		name_lp.rightMargin = (int) (5 * getResources().getDisplayMetrics().density);
		name_lp.leftMargin = (int) (5 * getResources().getDisplayMetrics().density);
		// Right gravity applies to any view laid out with the shared cell_lp.
		cell_lp.gravity = Gravity.RIGHT;
		loadBuilds(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	TableRow.LayoutParams name_lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
	TableRow.LayoutParams header_lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
	TableRow.LayoutParams cell_lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1);

	/**
	 * Listener fields are built at construction with this activity, before onCreate attaches them
	 * to buttons.
	 */
	View.OnClickListener fs_listener = new BuildClickListener(this);

	final void loadBuilds(boolean scroll) {
		@SuppressWarnings("unchecked")
		BackgroundTask task = new BuildListTask(this, scroll);
		task.execute();
	}

	/**
	 * action goes straight to BuildDeleteTask; showMessage passes a text resource id here.
	 */
	final void runBuildAction(int action) {
		@SuppressWarnings("unchecked")
		BackgroundTask task = new BuildDeleteTask(this, action);
		task.execute();
	}

	View.OnClickListener sd_listener = new ActionClickListener(this);
	View.OnClickListener backup_listener = new ItemsDialogClickListener(this);

	/**
	 * Thirteen column view ids, column_00 to column_12, in order.
	 */
	int[] columnIds = new int[] { ColumnIds.column_00, ColumnIds.column_01, ColumnIds.column_02, ColumnIds.column_03, ColumnIds.column_04, ColumnIds.column_05, ColumnIds.column_06, ColumnIds.column_07, ColumnIds.column_08, ColumnIds.column_09, ColumnIds.column_10, ColumnIds.column_11, ColumnIds.column_12 };
	View.OnClickListener add_listener = new AddEntryClickListener(this);
	View.OnClickListener fragment_listener = new EntryClickListener(this);
	View.OnClickListener edit_listener = new EditEntryClickListener(this);

	/**
	 * The listeners' name for runBuildAction: saves the changes, then toasts the given text.
	 */
	static void showMessage(at_build activity, int textId) {
		activity.runBuildAction(textId);
	}
}
