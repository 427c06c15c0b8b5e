/*
 * Hands out one process-wide holder whose Volley queue is created on the first getInstance call
 * and reused afterwards; later calls ignore the context they pass.
 */
package app.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The one Volley queue of the app. */
public class RequestQueueHolder {

    public static RequestQueueHolder instance;
    public RequestQueue requestQueue;

    private RequestQueueHolder(Context context) {
        // Using the application context keeps the long-lived queue from holding on to whichever
        // activity asked first.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that two threads making the first call cannot create two holders and two
     * queues.
     */
    public static synchronized RequestQueueHolder getInstance(Context context) {
        if (instance == null) instance = new RequestQueueHolder(context);
        return instance;
    }
}
