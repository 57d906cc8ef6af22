/*
 * Service base that moves itself into the foreground through reflection, so it works on platforms
 * that have startForeground and stopForeground as well as on those that only have setForeground.
 * onCreate looks up the methods once. startForegroundCompat and stopForegroundCompat then use the
 * newer pair when both were found. Otherwise they call setForeground and post or cancel
 * notification id 1 themselves. The argument arrays are reused across calls rather than allocated
 * each time.
 */
package ccc71.utils.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class ccc71_service
        extends Service
{
    private NotificationManager notificationManager;
    private Method setForegroundMethod;
    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    private Object boolArgs[];
    private static final Class setForegroundSig[] = {
        Boolean.TYPE
    };
    private Object startArgs[];
    private static final Class startForegroundSig[] = {
        Integer.TYPE, Notification.class
    };
    private Object stopArgs[];
    private static final Class stopForegroundSig[] = {
        Boolean.TYPE
    };

    public ccc71_service()
    {
        // These arrays are allocated once and refilled before each reflective call.
        boolArgs = new Object[1];
        startArgs = new Object[2];
        stopArgs = new Object[1];
    }

    public IBinder onBind(Intent intent)
    {
        // Returning null refuses binding.
        return null;
    }

    public void onCreate()
    {
        super.onCreate();
        // "notification" is the notification system service name.
        notificationManager = (NotificationManager) getSystemService("notification");
        try
        {
            startForegroundMethod = getClass().getMethod("startForeground", startForegroundSig);
            stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundSig);
        }
        catch(NoSuchMethodException e)
        {
            Log.w("process_monitor_widget", "Running on an older platform");
            // If either lookup fails, both methods are cleared so the compat methods fall back
            // together.
            stopForegroundMethod = startForegroundMethod = null;
        }
        try
        {
            setForegroundMethod = getClass().getMethod("setForeground", setForegroundSig);
        }
        catch(NoSuchMethodException e)
        {
            Log.e("process_monitor_widget", "Cannot find startForeground or setForeground!");
        }
    }

    /**
     * Any reflection failure, including an exception thrown by the invoked method, is logged and
     * swallowed.
     */
    private void invokeSafely(Method method, Object args[])
    {
        try
        {
            method.invoke(this, args);
        }
        catch(Exception e)
        {
            Log.e("process_monitor_widget", "Failed to invoke method: " + method.getName());
        }
    }

    public final void startForegroundCompat(Notification notification)
    {
        if(startForegroundMethod != null)
        {
            // Id 1 matches the id that the fallback paths post and cancel.
            startArgs[0] = Integer.valueOf(1);
            startArgs[1] = notification;
            invokeSafely(startForegroundMethod, startArgs);
        } 
        else
        {
            boolArgs[0] = Boolean.TRUE;
            invokeSafely(setForegroundMethod, boolArgs);
            // setForeground takes no notification, so this path has to post the notification
            // itself.
            notificationManager.notify(1, notification);
        }
    }

    public final void stopForegroundCompat()
    {
        if(stopForegroundMethod != null)
        {
            stopArgs[0] = Boolean.TRUE;
            invokeSafely(stopForegroundMethod, stopArgs);
        } 
        else
        {
            // The notification is cancelled first and foreground is dropped afterwards, the
            // reverse of the start order.
            notificationManager.cancel(1);
            boolArgs[0] = Boolean.FALSE;
            invokeSafely(setForegroundMethod, boolArgs);
        }
    }
}
