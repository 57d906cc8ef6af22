/*
 * When a file is selected, starts a new BuildPropPatchTask for that file, handing it this
 * callback.
 */
package ccc71.pmw.lib;

import java.io.File;

import ccc71.utils.FileClickListener;

final class FileScanCallback extends FileClickListener
{
  final ActionClickListener owner;

  FileScanCallback(ActionClickListener owner) {
    this.owner = owner;
  }

  @Override
  public final void onFileSelected(File file) {
    (new BuildPropPatchTask(this, file)).execute();
  }
}
