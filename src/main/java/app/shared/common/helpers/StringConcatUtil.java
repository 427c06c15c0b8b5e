/*
 * Static helpers that wrap StringBuilder appends, a layout inflation and request setup. Several of
 * them change the builder passed in rather than a copy, so the caller's builder keeps the added
 * text.
 */
package app.shared.common.helpers;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/** String building and small view helpers shared by the screens. */
public class StringConcatUtil {

    /**
     * For example, concatInt("Class ", 5) gives "Class 5".
     */
    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    /**
     * The inflater comes from parent's context, while root and attachToRoot are passed through as
     * given, so root need not be parent.
     */
    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }

    /**
     * The builder keeps the appended text, so repeated calls accumulate: a builder holding "A"
     * plus text "B" leaves both the builder and the view at "AB".
     */
    public static void appendToView(StringBuilder builder, String text, TextView view) {
        builder.append(text);
        view.setText(builder.toString());
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder appendTo(StringBuilder builder, String text) {
        return builder.append(text);
    }

    /**
     * For example, a builder holding "Fee: " with 500 and " Rs" returns "Fee: 500 Rs" and leaves
     * that text in the builder.
     */
    public static String appendIntAndSuffix(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /** Shows the dialog with the message and returns a new map for the request's parameters. */
    public static HashMap<String, String> createParams(ProgressDialog dialog, String message) {
        // The dialog is still showing on return; the caller must dismiss it, as the request
        // listeners in ExamActivity do.
        dialog.setMessage(message);
        dialog.show();
        return new HashMap<String, String>();
    }

    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** A map of two header pairs. */
    public static Map<String, String> mapOf(String key1, String value1, String key2, String value2) {
        // If key1 equals key2, the second value replaces the first and the map holds one entry.
        Map<String, String> map = new HashMap<String, String>();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }
}
