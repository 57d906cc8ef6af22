package ccc71.pmw.lib;

import java.io.File;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

//asynchronous task to make a backup of build.prop
final class BuildBackupTask extends BackgroundTask {
    final at_build activity;

    BuildBackupTask(at_build activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... paramVarArgs) {
        // buildDir is concatenated directly, so it must end with a path separator.
        File backup = new File(activity.buildDir + "build.original");
        // The backup is made only once. An existing build.original is never overwritten, so it
        // keeps the first copy.
        if (!backup.exists()) //no backup yet
        {
            // The newline separates two shell commands in one string.
            String command = "dd if=/system/build.prop of=" + backup.getAbsolutePath() + "\n";
            //open up the backup's file permissions
            command += "chmod 777 " + backup.getAbsolutePath();
            //run the command
            new ShellCommand(command, null, true, null, false, true);
        }
        return null;
    }
}
