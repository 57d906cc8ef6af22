package ccc71.pmw.process;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders ProcessInfo by sortMode bits in a fixed priority. The order is known (2), nice (4),
 * memory (1), CPU time (8), start time (0x10), CPU share since start (0x20) and thread count
 * (0x40), then label and name. Mode 0 sorts by pid descending only.
 */
public final class ProcessComparator implements Comparator
{
	public BootTime sortSource = null;
	public long referenceTime = 0;
	public int sortMode = 0;
	
	private Collator collator = Collator.getInstance(Locale.getDefault());
	
	@Override
	public final int compare(Object object1, Object object2)
	{
		ProcessInfo a = (ProcessInfo)object1;
		ProcessInfo b = (ProcessInfo)object2;
		
		//always put null at bottom of descending list
		if (a == null && b == null) return 0;
		else if (a==null) return 1;
		else if (b==null) return -1;

		if (sortMode == 0) //not sorting, descending pid
			return b.pid-a.pid;
		
		//known processes first
		if ((sortMode & 2) != 0)
		{
			int result = (b.known? 1 : 0) - (a.known? 1 : 0);
			if (result != 0) return result;
		}
			
		if ((sortMode & 4) != 0)
		{

			//check nice value
			int result = a.nice - b.nice; //negative is lower
			if (result != 0) return result;
		}
		
		if ((sortMode & 1) != 0)
		{
			int result = (int)(b.cpuTimeDelta - a.cpuTimeDelta); //descending
			if (result != 0) return result;
		}
		
		if ((sortMode & 8) != 0)
		{
			int result = (int)(b.cpuTime - a.cpuTime); //descending
			if (result != 0) return result;
		}
		
		if ((sortMode & 0x10) != 0)
		{
			int result = Long.signum(a.startTime - b.startTime); //ascending
			if (result != 0) return result;
		}
		
		if ((sortMode & 0x20) != 0 && 
			this.referenceTime != a.startTime &&
			this.referenceTime != b.startTime)
		{
			// CPU share is in hundredths of a percent of elapsed time; for example, cpuTime 50
			// over 1000 elapsed gives 500. The check above skips this when a start time equals
			// referenceTime, which would divide by zero.
			int p1 = (int)((10000*a.cpuTime)/(this.referenceTime - a.startTime));
			int p2 = (int)((10000*b.cpuTime)/(this.referenceTime - b.startTime));

			int result = p2-p1; //so we sort in descending order
			if (result != 0) return result;
		}
		
		if ((sortMode & 0x40) != 0)
		{
			int result = b.memory-a.memory; //descending
			if (result != 0) return result;
		}
		
		//finally sort by label (ascending)
		int result = collator.compare(a.label, b.label);
		// Labels the collator treats as equal are ordered by name so the result does not depend on
		// input order.
		if (result == 0) //identical labels, compare names
			result = a.processName.compareTo(b.processName);
		return result;

	}
}
