package ccc71.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class Formatter {
	/**
	 * The pattern output holds no colons or spaces.
	 */
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

	public static String formatTimestamp() {
		//get timestamp
		String timeStamp = dateFormat.format(new Date());
		//return the formatted timestamp
		return timeStamp;
	}

	/**
	 * 
	 * Checks if file at path is a symbolic link, and returns the canonical file if it is,
	 * null otherwise
	 *
	 */
	public static File canonicalOrNull(File entry) {
		// A null entry, a path that is already canonical, or an I/O error gives null. Any path
		// that canonicalizes differently also returns the canonical file, not only symlinks, for
		// example one containing "..".
		if (entry != null) {
			String abs = entry.getAbsolutePath();
			try {
				File canon = entry.getCanonicalFile();
				if (!abs.equals(canon.getAbsolutePath())) {
					//file is either canon or symlink to a file with a different name
					//symlink
					return canon;
				}
			} catch (Exception e) {
				//not a symlink or invalid file
			}
		}
		//not a symlink or couldn't check
		return null;    
	}

	public static void setLocale(Activity activity, String language) {
		Resources resources = activity.getResources();
		Configuration configuration = resources.getConfiguration();

		if (language == null || language.length() == 0) {
			configuration.locale = Locale.getDefault();
		} else if (language.indexOf('-') != -1) {
			//language with region, the region's first character is skipped
			String[] lang_ctry = language.split("-");
			// Region codes carry a leading letter, so "pt-rBR" becomes language "pt", country
			// "BR".
			configuration.locale = new Locale(lang_ctry[0], lang_ctry[1].substring(1));
		} else {
			configuration.locale = new Locale(language);
		}

		// Applies the locale to this activity's resources only.
		resources.updateConfiguration(configuration, null);
	}
	
	/**
     * 
     * Split a string by char into an array of strings
     * 
     */
    public static String[] splitString(String loken, char by) {
    	// Unlike String.split, empty and trailing pieces are kept. "a,,b," split by ',' gives "a",
    	// "", "b", "". Input without the char gives one element, and "" gives [""].
    	ArrayList<String> list = new ArrayList<String>();
    	int last = 0;
    	int index = loken.indexOf(by, last);
    	while (index != -1) {
    		list.add(loken.substring(last, index));
    		last = index + 1;
    		index = loken.indexOf(by, last);
    	}
    	
    	list.add(loken.substring(last));
    	
    	return list.toArray(new String[list.size()]);
    }
    
    public static String formatSize(int size) {
    	// The size is taken in kilobytes and truncated. 2048 gives "2MB" and 3145728 gives "3GB",
    	// but exactly 1048576 gives "1024MB" because the test is strict.
    	if (size > 1024 * 1024)
    		return String.valueOf(size / (1024 * 1024)) + "GB"; //format as a gigabyte value    		
    	
    	return String.valueOf(size / 1024) + "MB"; //otherwise, format as a MB value
    }

    public static String formatSizeDecimal(int size) {
    	float fSize = size;
    	// The same thresholds with two decimals, so 1536 gives "1.50MB". The default locale may
    	// print a comma.
    	if (size > 1024 * 1024)
    		return String.format("%.2f", fSize / (1024 * 1024)) + "GB"; //format as a gigabyte value    		
    	
    	return String.format("%.2f", fSize / 1024) + "MB"; //otherwise, format as a MB value
    }

    /**
     * Format a CPU frequency scaling value
     */
    public static String formatFrequency(int frequency) {
    	String result;
    	if (frequency == 0)
    		result = "n/a";
    	else {
    		// The input is in kHz. 800000 gives "800MHz". At or above 1000 MHz the last MHz digit
    		// is dropped: 1000000 gives "1GHz", 1200000 gives "1.2GHz" and 1512000 gives
    		// "1.51GHz".
    		int mHz = frequency / 1000; //get frequency value in MHz
    		if (mHz < 1000)
    			result = mHz + "MHz"; //return MHz-formated value
    		else {
    			mHz /= 10; //convert to two digits
    			if (mHz % 100 == 0) { //ends with two zeros
    				//convert to GHz, no decimals
    				result = String.valueOf(mHz / 100) + "GHz";
    			} else if (mHz % 10 == 0) //ends with 0
    				//convert to GHz, one decimal
    				result = String.format("%.1f", (float)mHz / 100) + "GHz";
    			else //convert to GHz, two decimals
    				result = String.format("%.2f", (float)mHz / 100) + "GHz";
    		}
    	}
    	return result;
    }

    /**
     * Format a CPU voltage value
     */
    public static String formatVoltage(int voltage) {
    	String result;
    	if (voltage == 0)
    		result = "n/a";
    	else {
    		// Values under 10000 are taken as mV and scaled to µV, so 1250 and 1250000 both print
    		// "1250mV". 1275500 prints "1275.5mV".
    		if (voltage < 10000) //small values are scaled by 1000
    			voltage *= 1000;
    		if (voltage < 1000)
    			result = voltage + "mV"; //return mV formatted value
    		else {
    			voltage /= 10; //convert to two digits
    			if (voltage % 100 == 0) { //ends with two zeros
    				//no decimals
    				result = String.valueOf(voltage / 100) + "mV";
    			} else if (voltage % 10 == 0) //ends with 0
    				//one decimal
    				result = String.format("%.1f", (float)voltage / 100) + "mV";
    			else //two decimals
    				result = String.format("%.2f", (float)voltage / 100) + "mV";
    		}
    	}
    	return result;
    }

    /**
     * Format value as a percentage
     */
    public static String formatPercent(long value) {
    	// The value is in hundredths of a percent. 1234 gives "12.34%", 1250 gives "12.50%" and
    	// 1200 gives "12.00%".
    	if (value % 10 == 0) //check if it only has 1 decimal
    		return String.valueOf(value / 100f) + "0%"; //format to one decimal and add extra 0
    	return String.valueOf(value / 100f) + "%"; //format to two decimals
    }

    private static int adjustColor(int color, int by, int a) {
    	// Each channel is darkened by 'by' and clamped at 0. The input alpha is discarded and
    	// replaced with 255 - a, so 0 is opaque and 128 gives 127.
    	int newR = Color.red(color) - by;
    	if (newR < 0)
    		newR = 0;
    	int newG = Color.green(color) - by;
    	if (newG < 0)
    		newG = 0;
    	int newB = Color.blue(color) - by;
    	if (newB < 0)
    		newB = 0;
    	a = 255 - a;
    	return Color.argb(a, newR, newG, newB);
    }

    public static GradientDrawable createGradient(int color) {
    	int by = 32;
    	
    	// From bottom to top the shades are 32 darker, the original, then 64 darker. A red channel
    	// of 100 gives 68, 100, 36, all opaque.
    	int startColor = adjustColor(color, by, 0);
    	int endColor = adjustColor(startColor, by, 0);
    	
    	return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, 
        		new int[] {
        			startColor,   
        			color,
        			endColor}); 
    }
    
    public static GradientDrawable createTranslucentGradient(int color) {
    	int by = 32;
    	
    	// Only the channels of midColor are kept as given, with alpha 127.
    	int midColor = adjustColor(color, 0, 128);
    	int startColor = adjustColor(midColor, by, 128);
    	int endColor = adjustColor(startColor, by, 128);
    	
    	return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, 
        		new int[] {
        			startColor,
        			midColor,
        			endColor}); 
    }

    /**
     * Format value as a percentage
     */
    public static String formatPercentPlain(long value) {
    	return String.valueOf(value) + "%"; 
    }

    /**
     * Format float value as a elapsed time
     */
    public static String formatSeconds(float seconds) {
        String result = "";
        // Differing values
        long seconds1 = (long) seconds;
        long seconds2 = seconds1 % 60;
        // Hundredths are truncated, and seconds are always two digits. 3725.5 gives "1h 2m
        // 05.50s".
        long dec2 = ((long) (seconds * 100) % 100);
        String dec = "" + seconds2 + "." + dec2 + "s";
        String temp;
        if (dec2 < 10) {
            temp = ".0" + dec2 + "s";
        } else {
            temp = "." + dec2 + "s";
        }
        if (seconds2 < 10)
        {
            temp = "0" + seconds2 + temp;
        } else {
            temp = "" + seconds2 + temp;
        }
        result = temp;
        long minutes2 = seconds1 / 60;
        if (minutes2 != 0)
        {
            long minutes = minutes2 % 60;
            temp = "" + minutes + "m ";
            result = temp + result;
            long hours2 = minutes2 / 60;               
            if (hours2 != 0)
            {
                long hours = hours2 % 24;
                temp = "" + hours + "h ";
                result = temp + result;
                long days2 = hours2 / 24;
                if (days2 != 0)
                {
                    // Days wrap at 28.
                    int days = (int) (days2 % 28);
                    temp = "" + days + "d ";
                    result = temp + result;
                }
            }
        }
        return result;
    }
    
    /**
     * Format long value (seconds) as a elapsed time
     */
    public static String formatDurationSeconds(long milliseconds) {
        // The argument is treated as seconds. 3725 gives "1h 2m 05s". Below one minute there is no
        // zero padding, so 7 gives "7s".
        StringBuilder time = new StringBuilder();
        long seconds2 = milliseconds;
        long seconds = (seconds2 % 60);
        if ((seconds < 10) && (seconds != seconds2))
        {
            time.append("0");
            time.append(String.valueOf(seconds));
            time.append("s");
        } else {
            time.append(String.valueOf(seconds));
            time.append("s");
        }
        long minutes2 = (seconds2 / 60);
        seconds2 = minutes2;
        if (seconds2 != 0L)
        {
            long minutes = (seconds2 % 60);
            time.insert(0, "m ");
            time.insert(0, String.valueOf(minutes));
            long hours2 = (seconds2 / 60);
            seconds2 = hours2;
            if (seconds2 != 0L)
            {
                long hours = (seconds2 % 24);
                time.insert(0, "h ");
                time.insert(0, String.valueOf(hours));
                long days2 = (seconds2 / 24);
                seconds2 = days2;
                if (seconds2 != 0L)
                {
                    // Days wrap at 28.
                    long days = (seconds2 % 28);
                    time.insert(0, "d ");
                    time.insert(0, String.valueOf(days));
                }
            }
        }
        return time.toString();
    }
    
    /**
     * Format a long value (microseconds) as elapsed time 
     */
    public static String formatMicros(long microseconds) {
    	// Example: 1500250 gives "1ms500us250" and 250 gives "250". 0 gives an empty string.
    	StringBuilder time = new StringBuilder();
    	
        long micros_only = microseconds % 1000L;
        long millis_only = (microseconds / 1000L) % 1000L;
        long seconds_only = microseconds / 1000000L;
    	
        if (seconds_only != 0L) {
           time.append(String.valueOf(seconds_only) + "ms");
        }
        
        if (millis_only != 0L) {
            time.append(millis_only);
            if (micros_only != 0L) {
                time.append("us" + micros_only);
            }
        } else {
        	if (micros_only != 0L)
        		time.append(micros_only);
        }
                       
        return time.toString();
    }
    
    /**
     * Format a long value (milliseconds) as elapsed time 
     */
    public static String formatMillis(long milliseconds) {
        // 3725042 gives "1h2m05s042" with no spaces. The milliseconds always take three digits
        // after "s", so 0 gives "0s000".
        StringBuilder time = new StringBuilder();
        long seconds2 = milliseconds / 1000;
        long seconds = (seconds2 % 60);
        if ((seconds < 10) && (seconds != seconds2))
        {
            time.append("0");
            time.append(String.valueOf(seconds));
            time.append("s");
        } else {
            time.append(String.valueOf(seconds));
            time.append("s");
        }
        long minutes2 = (seconds2 / 60);
        seconds2 = minutes2;
        if (seconds2 != 0L)
        {
            long minutes = (seconds2 % 60);
            time.insert(0, "m");
            time.insert(0, String.valueOf(minutes));
            long hours2 = (seconds2 / 60);
            seconds2 = hours2;
            if (seconds2 != 0L)
            {
                long hours = (seconds2 % 24);
                time.insert(0, "h");
                time.insert(0, String.valueOf(hours));
                long days2 = (seconds2 / 24);
                seconds2 = days2;
                if (seconds2 != 0L)
                {
                    // Days wrap at 28.
                    long days = (seconds2 % 28);
                    time.insert(0, "d");
                    time.insert(0, String.valueOf(days));
                }
            }
        }
        long millis = (milliseconds % 1000L);
        if (millis == 0L) {
            time.append("000");
        } else {
            if (millis < 10L) {
                time.append("00");
                time.append(String.valueOf(millis));
            } else {
                if (millis < 100L) {
                    time.append("0");
                    time.append(String.valueOf(millis));
                } else {
                     time.append(String.valueOf(millis));
                }
            }
        }
        return time.toString();
    }
}
