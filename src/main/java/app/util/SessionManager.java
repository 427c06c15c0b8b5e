package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the parent's sign-in details in SharedPreferences, and the values of the current run in statics.
 */
public class SessionManager {

    /**
     * These statics last only for the process, so a new run starts signed out and unlinked
     * whatever is stored.
     */
    public static String baseUrl = "";
    public static String schoolCode = "";
    // The link service that tells each school code's server; runs and tests point it at their own host.
    public static String linkUrl = "https://portal.example/";
    public static boolean sessionActive = false;
    public static boolean linked = false;
    public static boolean otpLogin = false;

    private static final String[] TEXT_KEYS = {"email", "password", "fatherName", "schoolCode",
            "schoolName", "schoolAddress", "schoolContact"};
    /**
     * IDs are stored as strings too. A value saved with another type makes getString throw
     * ClassCastException.
     */
    private static final String[] ID_KEYS = {"familyID", "campusID", "sesID"};

    public SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences("parentsPortal", Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        // apply() writes to disk in the background. The new value can be read at once.
        pref.edit().putString(key, value).apply();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        for (String key : TEXT_KEYS) user.put(key, pref.getString(key, ""));
        // IDs default to "0" rather than "", so requests carry a numeric-looking value before any
        // sign-in.
        for (String key : ID_KEYS) user.put(key, pref.getString(key, "0"));
        return user;
    }

    /** True when no sign-in is active in this run; the caller then leaves the screen. */
    public boolean checkLogin() {
        // Only the static is read, not the stored details. Details left by an earlier sign-in do
        // not count as signed in.
        return !sessionActive;
    }
}
