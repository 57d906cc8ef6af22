package ccc71.pmw.lib;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import ccc71.utils.android.BackgroundTask;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip archive into the directory returned by getSkinName, on the background thread.
 */
final class ImportArchiveTask extends BackgroundTask
{
  private final String archivePath;
  private boolean extractFailed;
  final pmw_apps owner;

  ImportArchiveTask(pmw_apps paramPmwApps, String paramString)
  {
    owner = paramPmwApps;
    archivePath = paramString;
  }

  @Override
  protected final Object doInBackground(Object... paramVarArgs)
  {
    return extractArchive();
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    super.onPostExecute((Void)paramObject);
    Intent localIntent = new Intent();
    localIntent.setClassName(owner.getPackageName(), new StringBuilder(String.valueOf(owner.getPackageName())).append(".pmw_apps").toString());
    localIntent.putExtra("ccc71.pmw.app_id", 5);
    if (extractFailed)
      Toast.makeText(owner, new StringBuilder("Failed to import file ").append(archivePath).toString(), 1).show();
    else
      Toast.makeText(owner, new StringBuilder("Imported successfully file ").append(archivePath).toString(), 1).show();
  }

  private Void extractArchive()
  {
    // Any exception ends the whole import after logging; entries already extracted stay in place.
    ZipInputStream localZipInputStream = null;
    BufferedOutputStream localBufferedOutputStream = null;
    try
    {
      String str1 = pmw_settings.getSkinName(owner);
      File localBaseDir = new File(new StringBuilder(String.valueOf(str1)).append("/").toString());
      localZipInputStream = new ZipInputStream(new FileInputStream(archivePath));
      while (true)
      {
        ZipEntry localZipEntry = localZipInputStream.getNextEntry();
        if (localZipEntry == null)
        {
          localZipInputStream.close();
          return null;
        }
        if (localZipEntry.isDirectory())
        {
          File localFile2 = new File(new StringBuilder(String.valueOf(str1)).append("/").append(localZipEntry.getName()).toString());
          // Directory entries whose canonical path falls outside the base, such as "../x", are
          // logged and skipped.
          if (!isInsideDir(localBaseDir, localFile2))
          {
            Log.w("process_monitor_widget", new StringBuilder("Skipping archive entry ").append(localZipEntry.getName()).toString());
            continue;
          }
          if ((!localFile2.isDirectory()) || (!localFile2.exists()))
            localFile2.mkdirs();
          continue;
        }
        // Same containment check for file entries, so a name like "../../x.apk" is never written.
        String str2 = new StringBuilder(String.valueOf(str1)).append("/").append(localZipEntry.getName()).toString();
        if (!isInsideDir(localBaseDir, new File(str2)))
        {
          Log.w("process_monitor_widget", new StringBuilder("Skipping archive entry ").append(localZipEntry.getName()).toString());
          continue;
        }
        // Parent directory of the entry, created because archives may hold files without their
        // directory entries. E.g. "base/a/b.txt" gives "base/a".
        String str3 = str2.substring(0, str2.lastIndexOf('/'));
        File localFile1 = new File(str3);
        if ((!localFile1.isDirectory()) || (!localFile1.exists()))
          localFile1.mkdirs();
        // An existing file at this path is overwritten.
        localBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(str2), pmw_apps.bufferSize);
        byte[] arrayOfByte = new byte[pmw_apps.bufferSize];
        while (true)
        {
          // read returns -1 at the end of the current entry, not the whole archive.
          int i = localZipInputStream.read(arrayOfByte, 0, pmw_apps.bufferSize);
          if (i == -1)
            break;
          localBufferedOutputStream.write(arrayOfByte, 0, i);
        }
        localZipInputStream.closeEntry();
        localBufferedOutputStream.close();
        localBufferedOutputStream = null;
      }
    }
    catch (Exception localException)
    {
      extractFailed = true;
      Log.e("process_monitor_widget", "Failed to extract content", localException);
    }
    finally
    {
      closeQuietly(localBufferedOutputStream);
      closeQuietly(localZipInputStream);
    }
    return null;
  }

  private static void closeQuietly(Closeable paramCloseable)
  {
    if (paramCloseable == null)
      return;
    try
    {
      paramCloseable.close();
    }
    catch (IOException localIOException)
    {
    }
  }

  /**
   * True when target lies at or below base once canonicalised, which resolves ".." and symlinks.
   */
  private static boolean isInsideDir(File paramBase, File paramTarget) throws IOException
  {
    String basePath = paramBase.getCanonicalPath();
    String targetPath = paramTarget.getCanonicalPath();
    // The trailing separator stops "/sd/skin2" from matching base "/sd/skin".
    if (!basePath.endsWith(File.separator))
      basePath = basePath + File.separator;
    // The second clause accepts the base directory itself.
    return targetPath.startsWith(basePath) || (targetPath + File.separator).equals(basePath);
  }
}
