/*
 * Filename filter that accepts names ending in .odex, case-sensitively, whatever the directory.
 */
package ccc71.pmw.backup;

import java.io.File;
import java.io.FilenameFilter;

final class OdexFilter implements FilenameFilter {

		@Override
		public final boolean accept(File dir, String filename) {
			return filename.endsWith(".odex");
		}
	}
