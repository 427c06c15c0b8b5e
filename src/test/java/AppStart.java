/*
 * Walks the app by handing off from screen to screen. Each step performs a click; next then waits
 * for the started intent, builds that activity from it and passes it to show, which waits for
 * loading to finish before printing and saving the screen. getNextStartedActivity removes the
 * intent it returns, so each next call consumes one start from the given screen. Native graphics
 * mode lets the views draw into real bitmaps.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallefen.parentsportal.Splash;
import com.gallefen.parentsportal.activities.AboutKCSActivity;
import com.gallefen.parentsportal.activities.VideoChanelActivity;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSupport;

/**
 * The start (not a test): plays the host. Starts the school server replacement, launches the splash screen, sets the
 * account up with a one-time password, signs in and opens every screen the home screen opens, writing a PNG of each
 * to target/screens/ and printing its name and visible texts. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Relative to the working directory the run starts in.
     */
    private final File screens = new File("target/screens");

    @After
    public void tearDown() {
        // As an @After method, reset runs even when the walk fails partway.
        TestSupport.reset();
    }

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        // The server is started before the splash so that the first requests have something to
        // answer them.
        TestSupport.startServer();

        Activity splash = show(Robolectric.buildActivity(Splash.class).setup().get());
        // The splash screen is expected to start the setup screen on its own, and next waits until
        // it has.
        Activity setup = next(splash);
        type(setup, R.id.etSchoolCode, TestSupport.SCHOOL);
        type(setup, R.id.etFamilyID, TestSupport.FAMILY_ID);
        type(setup, R.id.etMobileNo, "03001234567");
        // The OTP screen appears only after the link and OTP requests are answered, and next waits
        // for that.
        setup.findViewById(R.id.btnRequestOTP).performClick();
        Activity otp = next(setup);
        type(otp, R.id.etNewPassword, "NewSecret@1");
        type(otp, R.id.etConfirmPassword, "NewSecret@1");
        otp.findViewById(R.id.btnUpdatePassword).performClick();
        Activity login = next(otp);
        // No fields are typed here, so sign-in uses whatever the login screen filled in itself.
        login.findViewById(R.id.btnSignIn).performClick();
        Activity home = next(login);

        // Buttons are collected once from the home screen's view tree, in depth-first order.
        List<Button> buttons = new ArrayList<>();
        collect(home.getWindow().getDecorView(), Button.class, buttons);
        for (Button button : buttons) {
            // Logout finishes the home screen, which would end the walk, so it is left out.
            if (button.getText().toString().equals("Logout")) continue;
            // Two seconds pass before each tap because the home screen ignores a tap that comes
            // within 1 s of the previous one.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            button.performClick();
            Activity screen = next(home);
            // The brochure handler is called directly with a null view, and the screen it starts
            // is shown as well.
            if (screen instanceof AboutKCSActivity) {
                ((AboutKCSActivity) screen).btn_kcs_brochure_click(null);
                next(screen);
            }
            if (screen instanceof VideoChanelActivity) {
                // btnShow loads the videos; show then waits for the progress dialog to close, so
                // the list has rows before its first card is clicked.
                screen.findViewById(R.id.btnShow).performClick();
                show(screen);
                RecyclerView videos = screen.findViewById(R.id.recyclerView);
                videos.getChildAt(0).findViewById(R.id.rlCardView).performClick();
                next(screen);
            }
            // Any screen holding lvStudents has its first student opened.
            if (screen.findViewById(R.id.lvStudents) != null) {
                android.widget.ListView list = screen.findViewById(R.id.lvStudents);
                list.performItemClick(list.getChildAt(0), 0, 0);
                next(screen);
            }
        }
    }

    /** Opens the screen the given one started, once its requests have been answered. */
    private Activity next(Activity from) {
        // Waits until the screen has started something, which gives slow requests behind the click
        // time to answer.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type;
        try {
            // The class is loaded by name from the intent's component, so any screen type can be
            // built the same way.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return show(Robolectric.buildActivity(type, intent).setup().get());
    }

    private Activity show(Activity activity) {
        long start = System.currentTimeMillis();
        // Waits at least one second, and until the latest dialog is not a ProgressDialog that is
        // still showing; a dialog of another kind does not hold the wait.
        TestSupport.waitFor(() -> System.currentTimeMillis() - start > 1000 && !(ShadowDialog.getLatestDialog()
                instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        List<TextView> texts = new ArrayList<>();
        collect(root, TextView.class, texts);
        StringBuilder shown = new StringBuilder();
        // Only views on screen with non-empty text are printed, each after " | ": texts "A" and
        // "B" on the home screen print "== MainActivity | A | B".
        for (TextView text : texts) if (text.isShown() && text.length() > 0) shown.append(" | ").append(text.getText());
        System.out.println("== " + name + shown);
        // Measured and laid out at exactly 480 by 800, so every screen is drawn at the bitmap's
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the simple class name, so a screen opened twice overwrites its
        // earlier picture.
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Searches depth-first, parent before children, and includes the starting view itself when it
     * matches.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }
}
