// Stand-in for the YouTube Android Player API's YouTubePlayerView (not the real service): a black box whose
// initialize answers later on the main looper with a player that only records the cued video id (player.cuedVideoId).
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public static class Player implements YouTubePlayer {
        public String cuedVideoId;

        @Override
        public void cueVideo(String videoId) { cuedVideoId = videoId; }
    }

    public final Player player = new Player();

    public YouTubePlayerView(Context context) { this(context, null); }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, player, false));
    }
}
