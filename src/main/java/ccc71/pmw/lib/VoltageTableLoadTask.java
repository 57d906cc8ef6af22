/*
 * Builds the voltage editor screen in two steps. The background step creates a new CpuManager and
 * reads the default voltage table, the available frequencies and the reset table. The UI step
 * either shows an empty-table message, or sets up the CPU or min/max spinner, computes the seek
 * range and builds one row per default entry. Each row holds down and up arrows, a seek bar and a
 * value button, and each carries its row index as its id. Finally it wires the reset and step
 * buttons, and in both cases the clear, save and apply buttons to listeners held by the activity.
 */
package ccc71.pmw.lib;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

final class VoltageTableLoadTask extends BackgroundTask {
    final pmw_voltage_table outer;

    VoltageTableLoadTask(final pmw_voltage_table outer)
    {
        this.outer = outer;
    }

    /**
     * The reset table is read in the background. When it is null, no reset voltage is shown beside
     * the frequencies.
     */
    int[][] values;
	@Override
	protected Object doInBackground(Object... params) {
        // The manager is replaced on every load, so listeners that read activity.device on click
        // get this new one.
        outer.device = new CpuManager();
		outer.defaultValues = outer.device.getVoltageTable(true);
        outer.voltages = outer.device.getAvailableFreqs();
        values = outer.device.getResetTable(outer);
		return null;
	}
		
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		// The early return also skips wiring the clear, save and apply buttons.
		if (outer.isFinishing()) {
			return;
		}
		
		// A null or empty defaults table switches to the empty layout and shows a centred message
		// at the font size plus 14. No spinner or rows are built in that case.
		if (outer.defaultValues == null || outer.defaultValues.length == 0) {
			outer.setContentView(LayoutIds.voltage_table_empty);
			float fontSize = pmw_settings.getFontSize(outer);
			LinearLayout table = (LinearLayout)outer.findViewById(ViewIds.table);
			TextView tv = new TextView(outer);
			tv.setText(StringIds.no_voltage_table);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(fontSize + 14);
			tv.setPadding(20, 20, 20, 20);
			table.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else {
		
			if (CpuManager.virtuousMode) {
				Toast.makeText(outer, StringIds.virtuous_mode, Toast.LENGTH_SHORT).show();
			}

            // Multi-VDD mode gets one spinner entry per CPU; for example, 2 CPUs give "CPU0" and
            // "CPU1". HAVS mode gets Min and Max. Both route selections to the activity's
            // itemSelectedListener.
            if (CpuManager.isVddMultiMode()) {
                // show cpus spinner
                outer.findViewById(ViewIds.spinner_layout).setVisibility(View.VISIBLE);
                ((TextView)outer.findViewById(ViewIds.spinner_label)).setText(StringIds.select_cpu);

                Spinner spinner = (Spinner) outer.findViewById(ViewIds.spinner);
                String [] items = new String[CpuManager.cpuCount];
                for (int idx = 0, total = CpuManager.cpuCount; idx < total; idx++) {
                	items[idx] = "CPU" + idx;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(outer, android.R.layout.simple_spinner_item, items);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setPrompt(outer.getResources().getString(StringIds.select_cpu));
                spinner.setOnItemSelectedListener(outer.itemSelectedListener);
            } else if (CpuManager.isHavsMode()) {
                // show min-max spinner
                outer.findViewById(ViewIds.spinner_layout).setVisibility(View.VISIBLE);
                ((TextView)outer.findViewById(ViewIds.spinner_label)).setText(StringIds.select_min_max);

                Spinner spinner = (Spinner) outer.findViewById(ViewIds.spinner);
                String [] items = {"Min", "Max"};
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(outer, android.R.layout.simple_spinner_item, items);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setPrompt(outer.getResources().getString(StringIds.select_min_max));
                spinner.setOnItemSelectedListener(outer.itemSelectedListener);
            } else {
                // hide spinner since it's nothing to select
                outer.findViewById(ViewIds.spinner_layout).setVisibility(View.GONE);
            }
			TableLayout table = (TableLayout)outer.findViewById(ViewIds.table);

            final float fontSize = pmw_settings.getFontSize(outer);

			// The button and seek-bar arrays are sized to the default table. The working table
			// comes from the manager's copyVoltageTable.
			final int defaultValuesLength = outer.defaultValues.length;
            outer.buttons = new Button[defaultValuesLength];
            outer.voltageTable = outer.device.copyVoltageTable();
			outer.seekBars = new SeekBar[defaultValuesLength];
			
			// Starting at the int extremes lets the first row set both bounds. The loop then finds
			// the smallest and largest default in the selected column.
			outer.minVoltage = Integer.MAX_VALUE;
			outer.maxVoltage = Integer.MIN_VALUE;
			for (int i = 0; i < defaultValuesLength; i++) {
				if (outer.minVoltage > outer.defaultValues[i][outer.valueColumn]) {
					outer.minVoltage = outer.defaultValues[i][outer.valueColumn];
				}
				if (outer.maxVoltage < outer.defaultValues[i][outer.valueColumn]) {
					outer.maxVoltage = outer.defaultValues[i][outer.valueColumn];
				}
			}
			// widen the seek range around the default values
			if (outer.minVoltage > 10000) {
				// A minimum default above 10000 switches to the large scale: the range grows by
				// 200000 each way and changed later selects a step of 12500. Otherwise the range
				// grows by 200 each way and the step is 25. For example, defaults of 950 to 1250
				// give a range of 750 to 1450.
				outer.changed = true;
				outer.minVoltage = outer.minVoltage - 200000;
				outer.maxVoltage = outer.maxVoltage + 200000;
			} else {
				outer.changed = false;
				outer.minVoltage = outer.minVoltage - 200;
				outer.maxVoltage = outer.maxVoltage + 200;
			}
			// Old rows are removed, so a reload rebuilds the table instead of appending to it.
			table.removeAllViews();
			for (int i = 0; i < defaultValuesLength; i++) { 

				TableRow row = new TableRow(outer);

                LinearLayout verticalBox = new LinearLayout(outer);
				verticalBox.setOrientation(LinearLayout.VERTICAL);

				LinearLayout topBox = new LinearLayout(outer);
				topBox.setOrientation(LinearLayout.HORIZONTAL);

                TextView freq = new TextView(outer);
                // The frequency label uses the available-frequency list only when it has one entry
                // per default row. In that case it adds the reset voltage from the selected column
                // when a reset table exists. Otherwise the frequency comes from column 0 of the
                // defaults.
                if (outer.voltages.length == outer.defaultValues.length) {
                    if (values != null) {
                        freq.setText(ccc71.utils.Formatter.formatFrequency(outer.voltages[i]) + " (" + ccc71.utils.Formatter.formatVoltage(values[i][outer.valueColumn]) + ")");
                    } else
                        freq.setText(ccc71.utils.Formatter.formatFrequency(outer.voltages[i]));
                } else {
                    freq.setText(ccc71.utils.Formatter.formatFrequency(outer.defaultValues[i][0]));
                }
                freq.setGravity(Gravity.CENTER);
                freq.setTextSize(fontSize - 2);
				topBox.addView(freq, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
				verticalBox.addView(topBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

				LinearLayout bottomBox = new LinearLayout(outer);
				bottomBox.setOrientation(LinearLayout.HORIZONTAL);
				// The arrows are added only when su is available. Without it, the seek bar and the
				// value button are disabled too, which leaves the row read-only.
				if (ShellCommand.suAvailable)
				{
					ImageView down = new ImageView(outer);
					down.setId(i);
					down.setImageResource(DrawableIds.arrow_down);
					down.setPadding(0, 0, 0, 0); //left, top, right, and bottom
					down.setScaleType(ScaleType.FIT_CENTER);
					down.setOnClickListener(outer.rowDownListener);
					bottomBox.addView(down, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
				}
				SeekBar seekBar = new SeekBar(outer);
				seekBar.setId(i);
				// The step is set again on every row, always to the same value. It becomes the
				// seek bar's key increment and the amount VoltageIncreaseClickListener adds per
				// row.
				if (outer.changed)
					outer.voltageStep = 12500;
				else
					outer.voltageStep = 25;

				if (!ShellCommand.suAvailable) {
					seekBar.setEnabled(false);
				}
				// The bar runs from 0 to maxVoltage - minVoltage, so 700 in the 750 to 1450
				// example; toSeekProgress turns the default value into a position on it.
				seekBar.setMax(outer.maxVoltage - outer.minVoltage);
				seekBar.setProgress(outer.toSeekProgress(outer.defaultValues[i][outer.valueColumn]));
				seekBar.setKeyProgressIncrement(outer.voltageStep);
				seekBar.setOnSeekBarChangeListener(outer.seekBarChangeListener);
				// Seek bars and buttons are stored by row index, matching the ids set on the row's
				// views.
				outer.seekBars[i] = seekBar;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
			    params.setMargins(10,0,10,0);
			    bottomBox.addView(seekBar, params);
				if (ShellCommand.suAvailable) {
					ImageView up = new ImageView(outer);
					up.setId(i);
					up.setImageResource(DrawableIds.arrow_up);
					up.setPadding(0, 0, 0, 0); //left, top, right, and bottom
					up.setScaleType(ScaleType.FIT_CENTER);
					up.setOnClickListener(outer.rowUpListener);
					bottomBox.addView(up, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
				}
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
				params2.setMargins(10,0,10,10);
				verticalBox.addView(bottomBox, params2);

				row.addView(verticalBox);

				LinearLayout rightBox = new LinearLayout(outer);
				Button voltage = new Button(outer);
				voltage.setId(i);
				// The button text starts as the default value. updateRow(i) is called only after
				// the row has been added to the table.
				voltage.setText(ccc71.utils.Formatter.formatVoltage(outer.defaultValues[i][outer.valueColumn]));
                voltage.setTextSize(fontSize - 2);
                voltage.setGravity(Gravity.CENTER);
				voltage.setOnClickListener(outer.defaultsListener);				
				outer.buttons[i] = voltage;
				if (!ShellCommand.suAvailable) {
					voltage.setEnabled(false);
				}
				rightBox.setGravity(Gravity.CENTER);
				rightBox.addView(voltage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				row.addView(rightBox); // first add

				table.addView(row); // second add
			
				outer.updateRow(i);
			}
			
			// With a saved reset file, the button's click goes to presetListener. Outside standard
			// reset mode it is also relabelled "reset saved" and takes the activity's long-press
			// listener. Without a reset file it becomes "reset all" on resetAllListener.
			if (CpuManager.hasResetFile(outer)) {
				Button b = (Button)outer.findViewById(ViewIds.reset_button);
				if (!CpuManager.isStdResetMode()) {
					b.setText(StringIds.reset_saved);
					b.setOnLongClickListener(outer.longPressListener);
				}
				b.setOnClickListener(outer.presetListener);
			} else {
				Button b = (Button)outer.findViewById(ViewIds.reset_button);
				b.setText(StringIds.reset_all);
				b.setOnClickListener(outer.resetAllListener);
			}
			
			// Both scales give the plus and minus buttons the same listeners. On the large scale
			// they keep their layout labels; on the small one they are labelled "+" and "-"
			// followed by the step string.
			if (outer.changed) {
				(outer.findViewById(ViewIds.plus_button)).setOnClickListener(outer.rowSelectListener);

				(outer.findViewById(ViewIds.minus_button)).setOnClickListener(outer.stepDownAllListener);
			} else {
				Button b = (Button)outer.findViewById(ViewIds.plus_button);
				b.setOnClickListener(outer.rowSelectListener);
				b.setText("+" + outer.getString(StringIds.step));
				
				b = (Button)outer.findViewById(ViewIds.minus_button);
				b.setOnClickListener(outer.stepDownAllListener);
				b.setText("-" + outer.getString(StringIds.step));
			}
		}
		((Button)outer.findViewById(ViewIds.clear_button)).setOnClickListener(outer.clearListener);
		((Button)outer.findViewById(ViewIds.save_button)).setOnClickListener(outer.saveListener);
		((Button)outer.findViewById(ViewIds.apply_button)).setOnClickListener(outer.applyListener);
	}
}
