/*
 * Background worker that replaces both the ignored list and the tweak list with a list holding
 * only this app's package name. It then reloads ProcessMonitor settings so the new lists are read
 * back.
 */
package ccc71.pmw.lib;

import android.util.Log;

import java.util.ArrayList;

import ccc71.pmw.process.ProcessMonitor;

final class ExclusionResetThread extends Thread
{
  final ExclusionResetClickListener owner;

  ExclusionResetThread(ExclusionResetClickListener owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    super.run();
    Log.i("process_monitor_widget", "Resetting exclusion list!");
    ArrayList<String> to_exclude = new ArrayList<String>();
    to_exclude.add(this.owner.settings.getPackageName());

    pmw_settings.saveIgnoredList(this.owner.settings, to_exclude);
    pmw_settings.saveTweakList(this.owner.settings, to_exclude); //Reset known list as well

    ProcessMonitor.loadSettings(this.owner.settings);
  }
}
