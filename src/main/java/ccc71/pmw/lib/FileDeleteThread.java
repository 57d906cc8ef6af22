/*
 * Deletes a file or a folder tree through deleteRecursive on its own thread, so the caller does
 * not wait for it.
 */
package ccc71.pmw.lib;

import java.io.File;

final class FileDeleteThread extends Thread {
  final SelectionConfirmListener owner;
  private final File file;
  
  FileDeleteThread(SelectionConfirmListener owner, File file) {
    this.owner = owner;
    this.file = file;
  }
  
  @Override
  public final void run() {
    super.run();
    pmw_backuplist.deleteRecursive(file);
  }
}
