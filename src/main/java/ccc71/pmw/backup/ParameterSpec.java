/*
 * Parses an underscore-separated spec string into kind, major, minor, level, tag, an integer table
 * and a suffix, and toString writes the same fields back in that layout. Fields that a short or
 * malformed spec does not supply stay 0 or null.
 */
package ccc71.pmw.backup;

import java.lang.reflect.Array;

public final class ParameterSpec {
	public String kind;
	public int major;
	public int minor;
	public int level;
	public String tag;
	public int[][] table;
	public String suffix = null;
	
	public ParameterSpec() {

	}

	public ParameterSpec(String spec) {
		if (spec != null && spec.length() != 0) {
			String[] specItems = spec.split("_");
			if (specItems.length >= 3) {
				int j, k;
				kind = specItems[0];
				// A parse failure in either number resets both to 0, even when major alone was
				// valid.
				try {
					major = Integer.parseInt(specItems[1]);
					minor = Integer.parseInt(specItems[2]);
				} catch (Exception ex) {
					major = minor = 0;
				}

				if (specItems.length >= 5) {
					try {
						level = Integer.parseInt(specItems[3]);
						tag = specItems[4];
					} catch (Exception ex) {
						level = 0;
						tag = null;
					}
				}
				if (specItems.length >= 6) {
					// Example: "a_1_2_3_t_2x10=20=30=40_s" gives cols 2 and table
					// {{10,20},{30,40}}. A zero column count throws on the division and leaves
					// table null, as does a non-number.
					String[] rowCol = specItems[5].split("x");
					if (rowCol.length == 1) {
						//no column count given - two values per row in a 3 column table
						//first, count how many lines we have
						String[] tableItems = specItems[5].split("=");
						// Form without a count: "100=200=300=400" gives rows 2 and table
						// {{100,200,0},{300,400,0}}; the third column stays 0 and an odd last
						// value is dropped.
						int rows = tableItems.length / 2; //two values per row
						int cols = 3;
						try {
							table = (int[][]) Array.newInstance(int.class, new int[] { rows, cols });
							for (j = 0; j < rows; ++j) {
								table[j][0] = Integer.parseInt(tableItems[2*j]);
								table[j][1] = Integer.parseInt(tableItems[2*j+1]);
							}
						} catch (Exception ex) {
							table = null;
						}
						
					} else if (rowCol.length == 2) {
						String[] tableItems = rowCol[1].split("=");
						try {
							//try to get how many columns we have...
							int cols = Integer.parseInt(rowCol[0]);
							int rows = tableItems.length / cols;
							table = (int[][]) Array.newInstance(int.class, new int[] { rows, cols });
							for (j = 0; j < rows; ++j) {
								for (k = 0; k < cols; ++k) {
									table[j][k] = Integer.parseInt(tableItems[j*cols+k]);
								}
							}
						} catch (Exception ex) {
							table = null;
						}
					}
				}
				
				if (specItems.length >= 7) {
					suffix = specItems[6];
				}
				
			}
		}
	}

	@Override
	public final String toString() {
		StringBuilder res = new StringBuilder();
		res.append(kind);
		res.append("_");
		res.append(major);
		res.append("_");
		res.append(minor);
		res.append("_");
		res.append(level);
		res.append("_");
		res.append(tag);
		res.append("_");
		// Each cell is followed by "=", so the output ends in "=", which split("=") drops as a
		// trailing empty item when the text is parsed again; a null tag or suffix prints as
		// "null".
		if (table != null && table.length != 0) {
			int i, j;
			int cols = table[0].length;
			res.append(cols);
			res.append("x");
			int rows = table.length;
			for (i = 0; i < rows; ++i) {
				for (j = 0; j < cols; ++j) {
					res.append(table[i][j]);
					res.append("=");
				}
			}
		}
		res.append("_");
		res.append(suffix);
		return res.toString();
	}
}
