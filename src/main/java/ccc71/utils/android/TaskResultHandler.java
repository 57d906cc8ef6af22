/*
 * Delivers task messages: code 1 carries a result, as posted by postResult, and code 2 carries
 * progress, as posted by publishProgress.
 */
package ccc71.utils.android;

import android.os.Handler;
import android.os.Message;

final class TaskResultHandler extends Handler {

    public final void handleMessage(Message msg)
    {
        TaskMessage obj = (TaskMessage)msg.obj;
        switch(msg.what)
        {
            case 1:
            {
                // A cancelled task skips onPostExecute but is still marked as finished.
                if(!obj.owner.future.isCancelled())
                    obj.owner.onPostExecute(obj.args[0]);
                obj.owner.status = TaskStatus.FINISHED;
                return;
            }

            case 2:
            {
                obj.owner.onProgressUpdate(obj.args);
                return;
            }
        }
    }
}
