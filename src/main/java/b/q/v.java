package b.q;

import android.content.Context;
import android.widget.Toast;

/** Toasts: a() short, b() long. */
public class v {

    public static void a(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void b(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
