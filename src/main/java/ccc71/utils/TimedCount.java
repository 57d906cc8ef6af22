package ccc71.utils;

public final class TimedCount {
	/** both count and time are mutable public */
    public int count;
    public long time;

    /**
     * count and time both stay 0.
     */
    public TimedCount() {
    }
   
    public TimedCount(int c) {
    	count = c;
    }
   
    public TimedCount(int c, long l) {
    	count = c;
    	time = l;
    }
}
