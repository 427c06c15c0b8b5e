package com.gallefen.parentsportal.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallefen.parentsportal.allied_schools_ag13_isb.R;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class VideoChanelActivityTest {

    VideoChanelActivity act;

    @Before
    public void open() {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), TestSupport.startServer());
        act = Robolectric.buildActivity(VideoChanelActivity.class).setup().get();
        // categories, then the first sub category and its first playlist follow the spinners' selections
        TestSupport.waitFor(() -> act.selectedPlaylistId > 0);
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void categoryToVideoToPlayer() {
        assertEquals("Mathematics", act.categorySpinner.getSelectedItem());
        assertEquals("Primary Maths", act.subCategorySpinner.getSelectedItem());
        assertEquals("Tables", act.playlistSpinner.getSelectedItem());

        act.showButton.performClick();
        TestSupport.waitFor(() -> act.adapter != null && act.adapter.getItemCount() == 2);
        View card = TestSupport.rows(act.recyclerView).get(1);
        assertEquals("Table of 8", ((TextView) card.findViewById(R.id.tvVideoName)).getText().toString());
        assertEquals("Learn the table of 8", ((TextView) card.findViewById(R.id.tvShortDesc)).getText().toString());
        ImageView thumbnail = card.findViewById(R.id.imgVideo);
        TestSupport.waitFor(() -> thumbnail.getDrawable() != null);

        card.performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        MyYouTubeChanelActivity player = Robolectric.buildActivity(MyYouTubeChanelActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Lk8wR2nV4cD", ((YouTubePlayerView) player.playerView).player.cuedVideoId);
        assertEquals("Table of 8, Learn the table of 8", player.videoNameView.getText().toString());
        assertEquals("2026-10-09", player.createDateView.getText().toString());
        assertEquals("Doubling the table of 4 gives the table of 8.", player.longDescView.getText().toString());
    }

    @Test
    public void subCategoryWithoutPlaylistsSaysSo() {
        act.categorySpinner.setSelection(1, false); // (Robolectric's one-argument form reports the selection twice)
        TestSupport.waitFor(() -> act.selectedSubCategoryId == 21 && act.selectedPlaylistId == 211);
        act.subCategorySpinner.setSelection(1, false);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No playlist found", ShadowToast.getTextOfLatestToast());
    }
}
