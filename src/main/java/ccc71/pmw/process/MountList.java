/*
 * Lists mount points by running mount once, at construction, and reducing each output line to its
 * path.
 */
package ccc71.pmw.process;

import java.util.ArrayList;

public final class MountList
{
	private ArrayList mounts = new ArrayList();

	public MountList() 
	{
		loadMounts();
	}
	
	public final String [] getMounts()
	{
		return (String[])mounts.toArray(new String[0]);
	}
	
	public final boolean isMounted(String mountPath)
	{
		return mounts.contains(mountPath);
	}
	
	private void loadMounts() 
	{
		mounts = new ShellCommand("mount", null, false, null, false, false).getOutput();
    	
    	int size = mounts.size();
    	for(int i = 0; i < size; i++) {
    		String [] t = ((String)mounts.get(i)).split(" +");
    		if (t.length >= 2)
    		{
    			// Handles both the "dev on /path type ..." and the "dev /path ..." layouts. A line
    			// whose path contains /. is kept as the full line.
    			String path = t[1].equals("on")?t[2]:t[1];
    			if (!path.contains("/.")) //ignore "hidden" mounts
    				mounts.set(i,path); 
    		}
    	}
	}
}
