/*
 * Robolectric tests for the about screens. The about-us screen must show the school's details
 * after sign-in, and its logout must finish it. The KCS screen must toast for its unfinished
 * buttons and drop a brochure tap that comes within a second of the previous tap. The brochure
 * must page through ten images and hold at both ends. TestSupport state is reset after every test.
 */
package com.gallefen.parentsportal.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AboutScreensTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void aboutUsShowsTheSchoolAndLogsOut() {
        // No server is started here, and the texts below are checked straight after setup without
        // any waiting.
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/");
        AboutusActivity act = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        assertEquals("Model School AG-13 Campus", act.clientNameView.getText().toString());
        assertEquals("Street 4, Sector AG-13, Islamabad", act.clientAddressView.getText().toString());
        assertEquals("051-4412345", act.clientPhoneView.getText().toString());
        assertEquals("Version 1.0", act.versionText.getText().toString());
        // This check comes before logout, so the later isFinishing check can only pass because of
        // the logout tap.
        assertFalse(act.isFinishing());

        act.btnLogout_click(null);
        assertTrue(act.isFinishing());
    }

    @Test
    public void aboutKcsOpensTheBrochureAndIgnoresQuickTaps() {
        AboutKCSActivity act = Robolectric.buildActivity(AboutKCSActivity.class).setup().get();
        // Advancing the paused main looper moves Robolectric's clock forward. Every tap guard
        // below is timed against this clock, not against wall time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)); // the device has been up a while
        act.btn_kcs_products_click(null);
        assertEquals("Be Patient! \n Activity Under Development...", ShadowToast.getTextOfLatestToast());

        act.btn_kcs_brochure_click(null); // within a second of the last tap
        // A null next started activity means the quick tap was dropped and no intent was sent.
        assertNull(shadowOf(act).getNextStartedActivity());

        // One more second since the products tap lets the next brochure tap through.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        act.btn_kcs_brochure_click(null);
        // getNextStartedActivity consumes the intent, so each started activity can be checked only
        // once.
        assertEquals(BrochureActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // The contact toast has the same text as the products toast. Clearing the toasts makes the
        // check below pass only if the contact tap makes a new one.
        ShadowToast.reset();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        act.kcs_contact_click(null);
        assertEquals("Be Patient! \n Activity Under Development...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brochurePagesBothWaysAndStopsAtItsEnds() {
        BrochureActivity act = Robolectric.buildActivity(BrochureActivity.class).setup().get();
        TextView page = act.findViewById(R.id.tvPageNo);
        View next = act.findViewById(R.id.button1), previous = act.findViewById(R.id.button2);
        assertEquals("Next", ((TextView) next).getText().toString());
        assertEquals("Previous", ((TextView) previous).getText().toString());

        // Previous on the first page keeps it on page 1 rather than going to page 0.
        previous.performClick();
        assertPage(act, page, "Page No. 1 / 10", R.drawable.b1);
        next.performClick();
        assertPage(act, page, "Page No. 2 / 10", R.drawable.b2);
        // From page 2, nine Next taps would reach 11, but the page stops at 10, so the last tap
        // changes nothing.
        for (int i = 0; i < 9; i++) next.performClick();
        assertPage(act, page, "Page No. 10 / 10", R.drawable.b10);
        // After the clamp, Previous still steps back normally from 10 to 9.
        previous.performClick();
        assertPage(act, page, "Page No. 9 / 10", R.drawable.b9);
    }

    private static void assertPage(BrochureActivity act, TextView page, String label, int drawable) {
        assertEquals(label, page.getText().toString());
        // getCreatedFromResId compares the resource id the drawable was loaded from, so the image
        // must match the page number.
        assertEquals(drawable, shadowOf(act.pageImageView.getDrawable()).getCreatedFromResId());
    }
}
