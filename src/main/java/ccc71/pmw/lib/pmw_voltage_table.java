/*
 * Lets the user edit the CPU voltage table. Each row has a button and a seek bar, both identified
 * by the row index. Loading is done by VoltageTableLoadTask on every resume. The listener fields
 * below edit voltageTable in place and start VoltageApplyTask to apply a row (by index) or the
 * whole table (-1). On pause the table is saved into the parameter settings and, in boot mode 2,
 * written as an init script in the background.
 */
package ccc71.pmw.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.SeekBar;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.backup.ParameterSpec;
import ccc71.utils.Formatter;

public class pmw_voltage_table extends pmw_activity {
	/**
	 * All voltage edits move by this amount. The seek bar also snaps to multiples of it.
	 */
	int voltageStep = 125;
	Button[] buttons;
	SeekBar[] seekBars;
	CpuManager device;

	/**
	 * The fallback values per row. They are copied into voltageTable when an unset row is first
	 * edited.
	 */
	int[][] defaultValues;

	private final int unsetIndex = -1;
	private final int unsetValue = -2;
	/**
	 * Rows are indexed by view id. Column 0 is always copied from defaultValues, and the columns
	 * from 1 on hold voltages. A value of 0 in valueColumn marks the row as unset.
	 */
	int[][] voltageTable;

	int[] voltages;
	boolean changed = false;
	/**
	 * These start at the int extremes, so any real voltage is below the starting minimum and above
	 * the starting maximum.
	 */
	int minVoltage = Integer.MAX_VALUE, maxVoltage = Integer.MIN_VALUE;
	/**
	 * The column that the edit controls change. Other columns are only displayed.
	 */
	int valueColumn = 1;

	@Override
	protected final int getNameResource() {
		return ResourceIds.voltage_table_title;
	}

	@Override
	protected final int getIconResource() {
		return DrawableIds.voltage_table_icon;
	}
	
	@Override
	protected final Intent createLaunchIntent() {
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), getPackageName() + ".pmw_tweaks");
		intent.putExtra("ccc71.pmw.tweak_id", 5);
		return intent;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing())
			return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing())
			return;

		// The layout is rebuilt on every resume, and loading restarts, so the table is always
		// reread after a pause.
		setContentView(LayoutIds.voltage_table);
		loadVoltages();
	}

	@Override
	protected void onPause() {
		// The table is stored as edited, including rows that are still 0, and this happens before
		// super.onPause.
		ParameterSpec p = pmw_settings.getParamSpec(this);
		p.table = voltageTable;
		pmw_settings.setParamSpec(pmw_voltage_table.this, p);
		// Only in boot mode 2 does leaving the screen also write the init script, through
		// SaveVoltageTask.
		if (pmw_settings.getBootCpuMode(pmw_voltage_table.this) == 2) {
			Context context = getApplicationContext();
			new SaveVoltageTask(this,context).execute();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dropping the arrays lets the views and the table be collected, since the listener fields
		// still point back at this activity.
		buttons = null;
		seekBars = null;
		device = null;
		voltages = null;
		defaultValues = null;
		voltageTable = null;

		System.gc();
	}

	final void loadVoltages() {
		VoltageTableLoadTask task = new VoltageTableLoadTask(this);
		task.execute();
	}

	final void updateRow(int index) {
		// Progress is the offset from minVoltage, so with a minimum of 800 a voltage of 1050 shows
		// as 250.
		seekBars[index].setProgress((voltageTable[index][valueColumn] - minVoltage));

		// In these modes a row lists every voltage column from 1 on, with the edited one in
		// brackets, for example "900 [950] 1000".
		if (CpuManager.isHavsMode() || CpuManager.isVddMultiMode()) {
			String text = "";

			for (int i = 1; i < voltageTable[index].length; i++) {
				if (i == valueColumn) {
					text = text + "[" + Formatter.formatVoltage(voltageTable[index][i]) + "] ";
				} else {
					text = text + (Formatter.formatVoltage(voltageTable[index][i]) + " ");
				}
			}

			buttons[index].setText(text);
		} else {
			buttons[index].setText(Formatter.formatVoltage(voltageTable[index][valueColumn]));
		}
	}

	/**
	 * Seek bar progress for a voltage: its offset above minVoltage.
	 */
	final int toSeekProgress(int voltage) {
		return voltage - minVoltage;
	}

	/**
	 * Redraws every row from voltageTable, e.g. after another column was selected.
	 */
	final void refreshTable() {
		// Before loading has finished the arrays are null, so there is nothing to draw.
		if (voltageTable == null || seekBars == null)
			return;
		// The loop stops at the shorter array, so a table with extra rows never indexes past the
		// seek bars.
		for (int i = 0; i < voltageTable.length && i < seekBars.length; i++)
			updateRow(i);
	}

	/**
	 * Applies voltageTable (-1), or reads the reset voltages (-2), in the background, then
	 * redraws the table.
	 */
	final void reloadTable(int index) {
		new VoltageApplyTask(this).execute(index);
	}

	/**
	 * These listeners are created with the activity and share its state. Their class names do not
	 * always match the field names, so check the classes before changing one.
	 */
	OnClickListener clearListener = new VoltageBootSettingsClickListener(this);

	OnClickListener applyListener = new VoltageLoadClickListener(this);

	OnClickListener saveListener = new VoltageSaveClickListener(this);

	OnClickListener resetAllListener = new VoltageRefreshClickListener(this);

	OnLongClickListener longPressListener = new ResetLongClickListener(this);

	OnClickListener presetListener = new VoltageReloadClickListener(this);

	OnClickListener defaultsListener = new EditVoltageClickListener(this);

	OnItemSelectedListener itemSelectedListener = new VoltageSelectionListener(this);

	OnClickListener rowSelectListener = new VoltageIncreaseClickListener(this);

	OnClickListener stepDownAllListener = new StepDownAllListener(this);

	OnClickListener rowUpListener = new RowUpListener(this);

	OnClickListener rowDownListener = new RowDownListener(this);

	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new VoltageSeekBarListener(this);
}
