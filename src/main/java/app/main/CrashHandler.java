/*
 * Uncaught-exception handler that writes the throwable's full stack trace to text, passes it to
 * ErrorActivity as the "error" extra, and then kills its own process.
 */
package app.main;

import android.app.Activity;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Shows an uncaught exception's stack trace on ErrorActivity, then ends the process. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final Activity activity;

    public CrashHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter trace = new StringWriter();
        // The trace is printed into a StringWriter so it can travel to the error screen as a plain
        // String extra.
        exception.printStackTrace(new PrintWriter(trace));
        Intent intent = new Intent(activity, ErrorActivity.class);
        intent.putExtra("error", trace.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Kills the process straight after the launch request, so none of the crashed app's code
        // keeps running.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
