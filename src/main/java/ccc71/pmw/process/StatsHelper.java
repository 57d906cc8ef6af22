/*
 * Static helpers for the widget's graphs. One maps the phone's data connection state to a small
 * code. The other turns a negative item id and a value into an ARGB color, either computed, taken
 * from a table or supplied by a monitor class.
 */
package ccc71.pmw.process;

import android.content.Context;
import android.telephony.TelephonyManager;

import ccc71.utils.phone.monitor.BluetoothMonitor;
import ccc71.utils.phone.monitor.CallMonitor;
import ccc71.utils.phone.monitor.GpsMonitor;
import ccc71.utils.phone.monitor.ScreenMonitor;
import ccc71.utils.phone.monitor.ServiceMonitor;
import ccc71.utils.phone.monitor.WifiMonitor;

public final class StatsHelper
{
	/**
	 * Fetched from the first context passed in and reused on later calls.
	 */
	private static TelephonyManager telephonyManager = null;
	
	public static int getDataConnection(Context context)
	{
		// Stays 0 for any state not listed below.
		int dataState = 0;
		if (telephonyManager == null)
			telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	switch (telephonyManager.getDataState())
    	{
	    	case TelephonyManager.DATA_CONNECTING: 
	    	case TelephonyManager.DATA_CONNECTED:
	    		dataState = 1; //connecting or connected
	    		break;	    		
	    	case TelephonyManager.DATA_SUSPENDED: 
	    		dataState = 3; //suspended
	    		break;
	    	case TelephonyManager.DATA_DISCONNECTED:
	    		dataState = 2; //disconnected
	    		break;
    	}
    	return dataState;
	}

	private static int [] pieColors = { 0, 0xFF00AA00, 0xFF007700, 0xFF0000AA, 0xFF000077, 0xFF00AAAA, 0xFF007777 };
	static int [] barColors = { 0, 0xFF0000FF, 0xFF000044, 0xFF000088 };	
	public static int getGraphColor(int itemId, int value)
	{
		int result = 0;
		switch (itemId)
		{
		case 0xFFFFFF78: //-136 alpha scaled by value
			if (value < 0) value = 0;
			else if (value > 1000) value = 1000;

			// value is clamped to 0..1000 and scaled to 0..127. For example, 500 gives 63, and
			// 0x3F000000 + 0x60CCCC00 = 0x9FCCCC00. Values below 8 scale to 0 and give a
			// transparent result.
			int a = (127*value)/1000;
			if (a != 0) 
				result = ((a) << 24) + 0x60CCCC00;
			else 
				result = 0; //transparent
			break;
		
		case 0xFFFFFF79: //-135 index in pie
			// An index outside the table falls back to element 0, which is 0.
			if (value >= 0 && value < pieColors.length) result = pieColors[value];
			else result = pieColors[0];
			break;
		case 0xFFFFFF7A: //-134 index in bar
			if (value >= 0 && value < barColors.length) result = barColors[value];
			else result = barColors[0];
			break;
		
		case 0xFFFFFF7B: //-133 gps monitor
			result = GpsMonitor.getColor(value);
			break;
			
		case 0xFFFFFF7C: //-132 call monitor
			result = CallMonitor.getColor(value);
			break;
			
		case 0xFFFFFF7D: //-131 service monitor
			result = ServiceMonitor.getColor(value);
			break;
			
		case 0xFFFFFF7E: //-130 bluetooth monitor
			result = BluetoothMonitor.getColor(value);
			break;
		
		case 0xFFFFFF7F: //-129 wifi monitor
			result = WifiMonitor.getColor(value);
			break;
		case 0xFFFFFF80: //-128 screen monitor
			result = ScreenMonitor.getColor(value);
			break;

		}
		
		// Item ids not matched above return 0.
		return result;
		
	}
}
