package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ActivityRegistry;
import app.util.RequestQueueHolder;
import app.util.SessionManager;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.SchoolServer;

/** Starts the server replacement, waits for the app's background work, and resets the app's statics. */
public final class TestSupport {

    // The first family of the server replacement's data (stubs/server/stubserver/school-data.json).
    public static final String SCHOOL = "ALLIED AG13";
    public static final String EMAIL = "imran.qureshi@example.com";
    public static final String PASSWORD = "Parent@123";
    public static final String FAMILY_ID = "1001";

    private TestSupport() {
    }

    /** Starts the server and points the app's link service at it; returns its base URL. */
    public static String startServer() {
        String url = SchoolServer.start(0);
        SessionManager.linkUrl = url;
        return url;
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lays the list out tall enough for every row, once it has its adapter, and returns the rows in order. */
    public static List<View> rows(RecyclerView list) {
        waitFor(() -> list.getAdapter() != null);
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + 480, list.getTop() + 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Puts a signed-in session for the first family, as the sign-in listeners leave it. */
    public static void signIn(Context context, String baseUrl) {
        SessionManager session = new SessionManager(context);
        session.save("email", EMAIL);
        session.save("password", PASSWORD);
        session.save("familyID", FAMILY_ID);
        session.save("fatherName", "Imran Qureshi");
        session.save("campusID", "1");
        session.save("sesID", "12");
        session.save("schoolCode", SCHOOL);
        session.save("schoolName", "Model School AG-13 Campus");
        session.save("schoolAddress", "Street 4, Sector AG-13, Islamabad");
        session.save("schoolContact", "051-4412345");
        SessionManager.baseUrl = baseUrl;
        SessionManager.schoolCode = SCHOOL;
        SessionManager.sessionActive = true;
    }

    /** Stops the server and clears what outlives a test: queue, image loaders, screens, session statics. */
    public static void reset() {
        SchoolServer.stop();
        if (RequestQueueHolder.instance != null) RequestQueueHolder.instance.requestQueue.stop();
        RequestQueueHolder.instance = null;
        Glide.tearDown();
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        ActivityRegistry.activities.clear();
        SessionManager.baseUrl = "";
        SessionManager.schoolCode = "";
        SessionManager.linkUrl = "https://portal.example/";
        SessionManager.sessionActive = false;
        SessionManager.linked = false;
        SessionManager.otpLogin = false;
    }
}
