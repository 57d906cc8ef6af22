/*
 * Edits build.prop by keeping two case-insensitively sorted lists: baseEntries, parsed from the
 * given file, and entries, parsed from a root-made copy of /system/build.prop, where each entry is
 * flagged added or modified against its base. loadProperties must fill both lists before
 * setProperty and restoreEntry can compare against the base. saveProperties writes the edits into
 * a ".new" file next to the source and copies it over /system/build.prop as root.
 */
package ccc71.pmw.process;

import ccc71.utils.Formatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public final class BuildPropEditor {
	private ArrayList<PropEntry> entries = new ArrayList<PropEntry>();
	private ArrayList<PropEntry> baseEntries = new ArrayList<PropEntry>();

	/**
	 * An existing key is updated in place; a new key goes through insertSorted, which flags it
	 * added when the base has no such key.
	 */
	public final void setProperty(String key, String value) {
		int c = entries.size();
		boolean found = false;
		for (int i = 0; i < c; i++) {
			PropEntry entry = entries.get(i);
			if (entry.key.equals(key)) {
				found = true;
				PropEntry base = findBaseEntry(entry.key);
				// modified is true only when a base value exists and differs, so setting a key
				// back to its base value clears the flag, and keys absent from the base never
				// become modified here.
				if (base != null && base.value.equals(value) == false)
					entry.modified = true;
				else
					entry.modified = false;
				entry.value = value;
				break;
			}
		}
		if (found == false) {
			PropEntry entry = new PropEntry();
			entry.key = key;
			entry.value = value;
			insertSorted(entries, entry);
		}
	}

	public final void removeEntry(PropEntry entry) {
		entries.remove(entry);
	}

	/**
	 * Keys that are not in the base are left as they are.
	 */
	public final void restoreEntry(PropEntry entry) {
		PropEntry base = findBaseEntry(entry.key);
		if (base != null) {
			entry.value = base.value;
			entry.modified = false;
		}
	}

	@SuppressWarnings("resource")
	public final synchronized boolean saveProperties(String filename) {
		// The temp file sits beside the source, so the source's directory must be writable.
		String modFilename = filename + ".new";
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			String line;
			int c = entries.size();
			bw = new BufferedWriter(new FileWriter(modFilename));
			br = new BufferedReader(new FileReader(filename));
			while ((line = br.readLine()) != null) {
				for (int i = 0; i < c; i++) {
					PropEntry entry = entries.get(i);
					// The key plus "=" must start the line, so a line such as "ro.x = 1" with
					// spaces is never matched and is copied unchanged.
					if (line.startsWith(entry.key + "=")) {
						if (entry.deleted)
							line = null;
						else if (entry.modified == true)
							line = entry.key + "=" + entry.value;
						break;
					}
				}
				if (line != null)
					bw.write(line + "\n");
			}
			br.close();
			// Added keys are appended after a marker comment, because they have no existing line
			// to replace.
			bw.write("# \n# Added by Android Tuner\n# \n");
			for (int i = 0; i < c; i++) {
				PropEntry entry = entries.get(i);
				if (entry.added)
					bw.write(entry.key + "=" + entry.value + "\n");
			}
			bw.close();
			String cmd1 = "dd if=" + modFilename + " of=/system/build.prop\n";
			String cmd2 = "rm " + modFilename;
			// Remounts /system read-write, copies the temp file over build.prop with dd, remounts
			// read-only and deletes the temp file; true means the temp file was written and the
			// command issued, since the shell result is not inspected.
			new ShellCommand("mount -o remount,rw /dev/block/mtdblock3 /system\n" + cmd1 + "mount -o remount,ro /dev/block/mtdblock3 /system\n" + cmd2, null, true, null, false, true);
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (Exception e) {
			}
			try {
				if (bw != null)
					bw.close();
			} catch (Exception e) {
			}
		}
	}

	public final ArrayList<PropEntry> getProperties(String filename) {
		// Reloads on every call while the list is empty, for example when the file yields no valid
		// lines.
		if (entries.size() == 0)
			return loadProperties(filename);
		return entries;
	}

	@SuppressWarnings("resource")
	public final ArrayList<PropEntry> loadProperties(String filename) {
		entries.clear();
		baseEntries.clear();
		BufferedReader br;
		StringBuilder command = new StringBuilder();
		// The system file is copied and opened to all users so that this process can read it
		// without root.
		command.append("dd if=/system/build.prop of=/data/local/build.prop\n");
		command.append("chmod 777 /data/local/build.prop");
		new ShellCommand(command.toString(), null, true, null, false, true);
		try {
			br = new BufferedReader(new FileReader(filename), 8096);
			String line;
			while ((line = br.readLine()) != null) {
				String[] parts = Formatter.splitString(line, '=');
				// Only lines that split into exactly two parts with no space in the key are kept,
				// which skips blank lines and most comment lines.
				if (parts.length == 2 && parts[0].contains(" ") == false) {
					PropEntry entry = new PropEntry();
					entry.key = parts[0];
					entry.value = parts[1];
					insertSorted(baseEntries, entry);
				}
			}
			br.close();
		} catch (Exception ex) {
		}
		try {
			br = new BufferedReader(new FileReader("/data/local/build.prop"), 8096);
			String line;
			while ((line = br.readLine()) != null) {
				String[] parts = Formatter.splitString(line, '=');
				if (parts.length == 2 && parts[0].contains(" ") == false) {
					PropEntry entry = new PropEntry();
					entry.key = parts[0];
					entry.value = parts[1];
					insertSorted(entries, entry);
				}
			}
			br.close();
		} catch (Exception ex) {
		}
		// Read failures above are swallowed, so the temporary copy is still removed and a possibly
		// empty list returned.
		command.delete(0, command.length());
		command.append("rm /data/local/build.prop");
		new ShellCommand(command.toString(), null, true, null, false, true);
		return entries;
	}

	/**
	 * Inserts before the first key that sorts after the new one ignoring case; for [a, c],
	 * inserting "B" lands at index 1, and equal keys go after existing ones.
	 */
	private void insertSorted(ArrayList<PropEntry> entries, PropEntry entry) {
		boolean inserted = false;
		int c = entries.size();
		for (int i = 0; i < c; i++) {
			PropEntry existingEntry = entries.get(i);
			if (existingEntry.key.compareToIgnoreCase(entry.key) > 0) {
				entries.add(i, entry);
				inserted = true;
				break;
			}
		}
		if (inserted == false)
			entries.add(entry);
		// Only working entries are flagged; values are compared trimmed, so "1 " against "1" is
		// not a modification.
		if (entries != baseEntries) {
			PropEntry baseEntry = findBaseEntry(entry.key);
			if (baseEntry != null) {
				if (baseEntry.value.trim().equals(entry.value.trim()) == false)
					entry.modified = true;
			} else {
				entry.added = true;
			}
		}
	}

	/**
	 * Stops at the first base key that sorts after the wanted one, which depends on baseEntries
	 * staying sorted by insertSorted.
	 */
	private PropEntry findBaseEntry(String key) {
		int c = baseEntries.size();
		for (int i = 0; i < c; i++) {
			PropEntry baseEntry = baseEntries.get(i);
			if (baseEntry.key.equals(key))
				return baseEntry;
			else if (baseEntry.key.compareToIgnoreCase(key) > 0) {
				return null;
			}
		}
		return null;
	}

}
