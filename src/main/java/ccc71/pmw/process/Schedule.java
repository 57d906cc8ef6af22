package ccc71.pmw.process;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds a recurring run time that round-trips through an underscore string
 * "type_day_hour_minute_notify_active" and computes the next date it falls due. The constructor
 * parses that string and toString writes it back, with the type stored as its ScheduleType
 * ordinal, so "3_0_7_30_1_1" is Daily at 07:30 with notify and active set.
 */
public final class Schedule {
	
	/**
	 * Maps the stored day 0 to 6 for weekly schedules onto Monday through Sunday.
	 */
	private static final int[] WEEKDAYS = new int[] {
		Calendar.MONDAY,
		Calendar.TUESDAY,
		Calendar.WEDNESDAY,
		Calendar.THURSDAY,
		Calendar.FRIDAY,
		Calendar.SATURDAY,
		Calendar.SUNDAY
	};

	public ScheduleType type = ScheduleType.Disabled;
	public Date time = new Date();
	public boolean notify = false;
	public boolean active = true;
	public int day = 0;
	
	public Schedule(String params) {
		if (params != null) {
			String[] parts = params.split("_");
			// Strings that do not have exactly six parts leave the defaults: Disabled, the current
			// time, notify off and active on; a part that is not a number throws
			// NumberFormatException.
			if (parts.length == 6) {
				// The number is used as an ordinal, so the ScheduleType constant order must match
				// the codes toString writes.
				type = ScheduleType.values()[Integer.parseInt(parts[0])];
				day = Integer.parseInt(parts[1]);
				time.setHours(Integer.parseInt(parts[2]));
				time.setMinutes(Integer.parseInt(parts[3]));
				if (Integer.parseInt(parts[4]) == 1)
					notify = true;
				else
					notify = false;
				if( Integer.parseInt(parts[5]) == 1)
					active = true;
				else
					active = false;
			}
		} else {
			type = ScheduleType.Disabled;
		}
		time.setSeconds(0);
	}
	
	public final boolean isDisabled() {
		if (type == ScheduleType.Disabled)
			return true;
		return false;
	}
	
	public final boolean isEnabled() {
		if (type != ScheduleType.Disabled)
			return true;
		return false;
	}
	
	public final String getNextRunText() {
		Date date = computeNextRun();
		if (date != null)
			return date.toLocaleString();
		return null;
	}

	/**
	 * Starts from today at the stored hour and minute and moves it forward one period if that
	 * moment has already passed; a disabled schedule returns null.
	 */
	public final Date computeNextRun() {
		Date date = null;
		if (type != ScheduleType.Disabled) {
			Date today = new Date();
			date = new Date();
			date.setHours(time.getHours());
			date.setMinutes(time.getMinutes());
			date.setSeconds(0);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			switch (type) {
				case Disabled:
					break;
				case Daily:
					if (today.after(date))
						calendar.add(Calendar.HOUR, 24);
					break;
				case Monthly:
					// day is zero-based here, so day 0 means the 1st of the month; if that moment
					// has passed, the same day next month is used.
					calendar.set(Calendar.DAY_OF_MONTH, day + 1);
					if (today.after(calendar.getTime()))
						calendar.add(Calendar.MONTH, 1);
					break;
				case Weekly:
					// Sets the weekday within the calendar's current week, so day 2 is Wednesday;
					// a moment already passed moves on 7 days.
					calendar.set(Calendar.DAY_OF_WEEK, WEEKDAYS[day]);
					if (today.after(calendar.getTime()))
						calendar.add(Calendar.HOUR, 24 * 7);
					break;
			}
			date = calendar.getTime();
		}
		return date;
 	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		switch (type) {
			case Disabled:
				sb.append("0");
				break;
			case Monthly:
				sb.append("1");
				break;
			case Weekly:
				sb.append("2");
				break;
			case Daily:
				sb.append("3");
				break;
		}
		sb.append("_");
		sb.append(day);
		sb.append("_");
		sb.append(time.getHours());
		sb.append("_");
		sb.append(time.getMinutes());
		sb.append("_");
		if (notify)
			sb.append("1");
		else
			sb.append("0");
		sb.append("_");
		if (active)
			sb.append("1");
		else
			sb.append("0");
		return sb.toString();
	}
}
