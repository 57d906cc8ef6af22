package ccc71.pmw.process;

/**
 * One row of the "backups" table: the app name, the path the APK is restored to, and the version
 * of the backed-up APK.
 */
public final class CacheEntry
{
	public String name;
	public String destPath;
	public String version;
	public int versionCode;
}
