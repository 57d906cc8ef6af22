/*
 * Takes an Object[] of reply handler, current appwidgets.xml path, backed-up xml path and
 * ScriptParams, starts an AppWidgetXmlUpdater at minimum priority with them, and replies at once
 * with what 0 and the operation, without waiting for the merge to finish.
 */
package ccc71.pmw.backup;

import android.os.Handler;
import android.os.Message;

final class WidgetRestoreHandler extends Handler {
   @Override
   public final void handleMessage(Message message) {
      Object[] args = (Object[])message.obj;
      Handler replyHandler = (Handler)args[0];
      String appsXmlPath = (String)args[1];
      String newXmlPath = (String)args[2];
      ScriptParams operation = (ScriptParams)args[3];
      Thread updater = new AppWidgetXmlUpdater(this, appsXmlPath, newXmlPath, operation);
      updater.setPriority(Thread.MIN_PRIORITY);
      updater.start();
      message = new Message();
      message.what = 0;
      message.obj = operation;
      replyHandler.sendMessage(message);
   }
}
