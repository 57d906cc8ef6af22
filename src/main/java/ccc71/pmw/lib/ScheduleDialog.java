/*
 * Edits the stored schedule. It loads the schedule from pmw_settings, shows it in radio buttons, a
 * day spinner, a time picker and two check boxes, and writes each control change straight into the
 * in-memory Schedule. updateControls rebuilds the controls from that object after every type or
 * check change. Nothing is stored until Save or Disable is pressed, and every button closes the
 * dialog.
 */
package ccc71.pmw.lib;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import ccc71.pmw.process.Schedule;
import ccc71.pmw.process.ScheduleType;

public final class ScheduleDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, TimePicker.OnTimeChangedListener
{
	private Schedule schedule = new Schedule(null);
	/**
	 * The order is Monday first, so in weekly mode spinner position 0 is Monday and 6 is Sunday.
	 */
	private static final int weekDays[] = new int[] {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
	private final Context context;
	
	public ScheduleDialog(Context context)
	{
		super(context);
		this.context = context;
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(LayoutIds.scheduleDialog);
		
		schedule = pmw_settings.getProfile(context);
		// A disabled profile opens as a monthly schedule at 01:00. Only the hour and minute of
		// this Date are read later.
		if (schedule.isDisabled()) {
			schedule.type = ScheduleType.Monthly;
			schedule.time = new Date(0, 0, 0, 1, 0, 0);
		}
		
		TimePicker timePicker = (TimePicker) findViewById(ViewIds.scheduleTime);
        // The picker follows the device's 12- or 24-hour setting.
        if (DateFormat.is24HourFormat(this.context)) {
        	timePicker.setIs24HourView(true);
        }
        else {
        	timePicker.setIs24HourView(false);
        }
        
        // The controls are filled before any listener is attached, so this first pass raises none
        // of the callbacks below.
        this.updateControls();
		
		RadioButton monthlyButton = (RadioButton) this.findViewById(ViewIds.monthlyRadio);
		monthlyButton.setOnCheckedChangeListener(this);
		monthlyButton = (RadioButton) this.findViewById(ViewIds.weeklyRadio);
		monthlyButton.setOnCheckedChangeListener(this);
		monthlyButton = (RadioButton) this.findViewById(ViewIds.dailyRadio);
		monthlyButton.setOnCheckedChangeListener(this);
		
		Spinner spinner = (Spinner) findViewById(ViewIds.daySpinner);
		spinner.setOnItemSelectedListener(this);
		
		timePicker.setOnTimeChangedListener(this);
		
		CheckBox checkBox = (CheckBox) findViewById(ViewIds.notifyCheck);
		checkBox.setOnCheckedChangeListener(this);
		
		checkBox = (CheckBox) findViewById(ViewIds.activeCheck);
		checkBox.setOnCheckedChangeListener(this);
		
		Button button = (Button) this.findViewById(ViewIds.saveButton);
		button.setOnClickListener(this);
		button = (Button) this.findViewById(ViewIds.cancelButton);
		button.setOnClickListener(this);
		button = (Button) this.findViewById(ViewIds.disableButton);
		button.setOnClickListener(this);
		
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		int id = buttonView.getId();
		// A radio button that becomes unchecked reports isChecked as false and leaves the type
		// alone. The notify and active boxes copy their state in both directions.
		if ((id == ViewIds.dailyRadio) && isChecked) {
			this.schedule.type = ScheduleType.Daily;
		} else if ((id == ViewIds.monthlyRadio) && isChecked) {
			this.schedule.type = ScheduleType.Monthly;
		} else if ((id == ViewIds.weeklyRadio) && isChecked) {
			this.schedule.type = ScheduleType.Weekly;
		} else if (id == ViewIds.notifyCheck) {
			this.schedule.notify = isChecked ? true : false;
		} else if (id == ViewIds.activeCheck) {
			this.schedule.active = isChecked ? true : false;
		}
		// Rebuilding the controls makes the day spinner follow the newly chosen type.
		this.updateControls();
	}
	
	@Override
	public final void onClick(View view)
	{
		int id = view.getId();
		// Save writes the edited schedule and Disable stores a new Schedule(null) instead. Cancel,
		// or any other view, only dismisses and leaves the stored profile as it was.
		if (id == ViewIds.saveButton) {
			// save
			pmw_settings.setProfile(this.context, this.schedule);
		} else if (id == ViewIds.disableButton) {
			// disable
			this.schedule = new Schedule(null);
			pmw_settings.setProfile(this.context, this.schedule);
		}
		this.dismiss();
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// The position is kept as it is: in weekly mode it is a weekday index from 0 (Monday), and
		// in monthly mode it is the day of the month minus one, so position 14 means the 15th.
		this.schedule.day = position;
	}
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {}
	
	@Override
	public final void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	{
		// The picker is read instead of the arguments, and the hour and minute are set on the
		// existing Date in place.
		TimePicker timePicker = (TimePicker) findViewById(ViewIds.scheduleTime);
		this.schedule.time.setHours(timePicker.getCurrentHour());
		this.schedule.time.setMinutes(timePicker.getCurrentMinute());
	}

	private void updateControls() {
		
		ArrayAdapter<String> adapter = null;
		Spinner spinner = (Spinner) this.findViewById(ViewIds.daySpinner);
        View layout = this.findViewById(ViewIds.dayLayout);
		CheckBox checkBox = (CheckBox) findViewById(ViewIds.notifyCheck);
		checkBox.setChecked(this.schedule.notify);
		checkBox = (CheckBox) findViewById(ViewIds.activeCheck);
		checkBox.setChecked(this.schedule.active);
		
		TimePicker timePicker = (TimePicker) findViewById(ViewIds.scheduleTime);
		timePicker.setCurrentHour(schedule.time.getHours());
		timePicker.setCurrentMinute(schedule.time.getMinutes());
		
		// A type other than Daily, Weekly or Monthly is shown as daily with no day controls, but
		// schedule.type itself stays unchanged.
		switch (this.schedule.type) {
    		case Daily: {
    			layout.setVisibility(View.GONE);
    			spinner.setVisibility(View.GONE);
    			((RadioButton) this.findViewById(ViewIds.dailyRadio)).setChecked(true);
    			((RadioButton) this.findViewById(ViewIds.monthlyRadio)).setChecked(false);
    			((RadioButton) this.findViewById(ViewIds.weeklyRadio)).setChecked(false);
    		}
    		break;
    		case Weekly: {
    			layout.setVisibility(View.VISIBLE);
    			spinner.setVisibility(View.VISIBLE);
    			((RadioButton) this.findViewById(ViewIds.dailyRadio)).setChecked(false);
    			((RadioButton) this.findViewById(ViewIds.weeklyRadio)).setChecked(true);
    			((RadioButton) this.findViewById(ViewIds.monthlyRadio)).setChecked(false);
    			// The day names come from DateUtils in Monday-to-Sunday order, matching the
    			// positions in weekDays.
    			String[] daysNames = new String[7];
    			for (int i = 0; i < 7; i++) {
    				daysNames[i] = DateUtils.getDayOfWeekString(ScheduleDialog.weekDays[i], 10);
    			}
    			adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, daysNames);
    			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    			spinner.setAdapter(adapter);
    			spinner.setPrompt(context.getString(StringIds.selectDayOfWeek));
    		}
    		break;
    		case Monthly: {
    			layout.setVisibility(View.VISIBLE);
    			spinner.setVisibility(View.VISIBLE);
    			((RadioButton) this.findViewById(ViewIds.dailyRadio)).setChecked(false);
    			((RadioButton) this.findViewById(ViewIds.weeklyRadio)).setChecked(false);
    			((RadioButton) this.findViewById(ViewIds.monthlyRadio)).setChecked(true);
    			// Only 28 days are listed, so every entry exists in every month; position i shows
    			// i + 1.
    			String[] daysNames = new String[28];
    			for (int i = 0; i < 28; i++) {
    				daysNames[i] = String.valueOf(i + 1);
    			}
    			adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, daysNames);
    			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    			spinner.setAdapter(adapter);
    			spinner.setPrompt(context.getString(StringIds.selectDayOfMonth));            
    		}
    		break;
    		default: {
    			layout.setVisibility(View.GONE);
    			spinner.setVisibility(View.GONE);
    			((RadioButton) this.findViewById(ViewIds.dailyRadio)).setChecked(true);
    			((RadioButton) this.findViewById(ViewIds.monthlyRadio)).setChecked(false);
    			((RadioButton) this.findViewById(ViewIds.weeklyRadio)).setChecked(false);
    		}
    		break;
		}
		
		// Daily has no adapter and skips this step. A stored day beyond the new list, such as 20
		// after switching from monthly to weekly's seven entries, leaves the selection as
		// setAdapter left it.
		if ((adapter != null) && (this.schedule.day < adapter.getCount())) {
			spinner.setSelection(this.schedule.day);
		}
		
		return;
	}

}
