package app.util;

import android.app.Activity;

import java.util.ArrayList;

/** The open screens that logout and back close together. */
public class ActivityRegistry {

    public static ArrayList<Activity> activities = new ArrayList<Activity>();

    public static void finishAll(Activity activity) {
        // The caller need not be in the list. Clearing the list afterwards keeps a later call from
        // finishing these screens again.
        for (Activity a : activities) a.finish();
        activity.finish();
        activities.clear();
    }
}
