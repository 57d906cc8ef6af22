/*
 * Entries are copied one at a time through a pmw_apps.bufferSize buffer. Any entry whose resolved
 * path falls outside the backup directory is logged and skipped. Any exception stops the import
 * and sets extractFailed. onPostExecute reads that flag to choose the failure or success toast.
 * Streams are closed in the finally block whatever the outcome.
 */
package ccc71.pmw.lib;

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
 * Extracts a zip archive into the directory returned by getBackupDir, on the background thread.
 */
final class ImportArchiveTask extends BackgroundTask
{
  private final String archivePath;
  /**
   * Written on the background thread and read in onPostExecute. It stays false unless
   * extractArchive catches an exception.
   */
  private boolean extractFailed;
  final pmw_apps owner;

  ImportArchiveTask(pmw_apps owner, String path)
  {
    this.owner = owner;
    archivePath = path;
  }

  @Override
  protected final Object doInBackground(Object... params)
  {
    return extractArchive();
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    super.onPostExecute(result);
    if (extractFailed)
      Toast.makeText(owner, "Failed to import file " + archivePath, Toast.LENGTH_LONG).show();
    else
      Toast.makeText(owner, "Imported successfully file " + archivePath, Toast.LENGTH_LONG).show();
  }

  private Void extractArchive()
  {
    ZipInputStream zip = null;
    BufferedOutputStream out = null;
    try
    {
      String baseDirPath = pmw_settings.getBackupDir(owner);
      // Used only for the containment check, and canonicalisation drops the trailing slash.
      File baseDir = new File(baseDirPath + "/");
      zip = new ZipInputStream(new FileInputStream(archivePath));
      while (true)
      {
        ZipEntry entry = zip.getNextEntry();
        if (entry == null)
        {
          // End of the archive. The finally block still runs and closes the stream again through
          // closeQuietly.
          zip.close();
          return null;
        }
        if (entry.isDirectory())
        {
          File dir = new File(baseDirPath + "/" + entry.getName());
          // The check resolves "..", so an entry such as "../other/x" that escapes the backup
          // directory is skipped instead of written.
          if (!isInsideDir(baseDir, dir))
          {
            Log.w("process_monitor_widget", "Skipping archive entry " + entry.getName());
            continue;
          }
          if ((!dir.isDirectory()) || (!dir.exists()))
            dir.mkdirs();
          continue;
        }
        String path = baseDirPath + "/" + entry.getName();
        if (!isInsideDir(baseDir, new File(path)))
        {
          Log.w("process_monitor_widget", "Skipping archive entry " + entry.getName());
          continue;
        }
        // The path always contains a '/' joined after baseDirPath, so lastIndexOf never returns
        // -1. For example, base "/sdcard/b" with entry "app/app.apk" gives parent "/sdcard/b/app".
        String parentPath = path.substring(0, path.lastIndexOf('/'));
        File parent = new File(parentPath);
        if ((!parent.isDirectory()) || (!parent.exists()))
          parent.mkdirs();
        // Kept in the method-level variable so the finally block can close it if the copy throws
        // midway.
        out = new BufferedOutputStream(new FileOutputStream(path), pmw_apps.bufferSize);
        byte[] buffer = new byte[pmw_apps.bufferSize];
        while (true)
        {
          // -1 marks the end of the current entry, not of the whole archive.
          int read = zip.read(buffer, 0, pmw_apps.bufferSize);
          if (read == -1)
            break;
          out.write(buffer, 0, read);
        }
        zip.closeEntry();
        out.close();
        // Cleared so the finally block does not close the same stream a second time.
        out = null;
      }
    }
    catch (Exception e)
    {
      extractFailed = true;
      Log.e("process_monitor_widget", "Failed to extract content", e);
    }
    finally
    {
      closeQuietly(out);
      closeQuietly(zip);
    }
    return null;
  }

  /**
   * A null argument is ignored, and a close failure is swallowed so that it cannot replace the
   * outcome already recorded.
   */
  private static void closeQuietly(Closeable closeable)
  {
    if (closeable == null)
      return;
    try
    {
      closeable.close();
    }
    catch (IOException ignored)
    {
    }
  }

  /**
   * Both paths are canonicalised first. A separator is added to the base so that a sibling such as
   * "/data/backup2" does not match base "/data/backup". The second test accepts the base directory
   * itself. An IOException from canonicalisation propagates and fails the import.
   */
  private static boolean isInsideDir(File base, File target) throws IOException
  {
    String basePath = base.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    if (!basePath.endsWith(File.separator))
      basePath = basePath + File.separator;
    return targetPath.startsWith(basePath) || (targetPath + File.separator).equals(basePath);
  }
}
