package com.gallefen.parentsportal.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

/**
 * Plays one video cued from intent extras and shows its name, creation date and description.
 */
public class MyYouTubeChanelActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener
{
	public Context context;
	public TextView
		videoNameView,
		longDescView,
		createDateView;
    public String // Identifies the YouTube video you want to play
		videoLink,
        videoName,
        videoNameAlt,
        longDesc,
		createDate;

	// YouTube
	public YouTubePlayerView playerView;
	private static final int RECOVERY_REQUEST = 1;      // The request code that the recovery dialog passes to startActivityForResult

	//// YouTube Video Player Events ////
	// YouTube Player initialization failure
	@Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result)
	{
        if (result.isUserRecoverableError()) // If the user can resolve the error
		{
            // Display a message with a button to resolve the issue
            result.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
			// Player cannot play the video
            Toast.makeText(this, String.format("Error playing video: %s", result.toString()), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The literal text "null" is treated the same as an empty or null value for both the
     * alternative name and the long description.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
	{
		// When the player restores its previous state, the video is not cued again and the
		// TextViews are not filled here.
		if (!wasRestored)
		{
			// Cue the video in the player
			player.cueVideo(videoLink);

			// Set data on TextViews
			// Set Video Name
			if (videoNameAlt == null || videoNameAlt.isEmpty() || videoNameAlt.equals("null"))      // if alternative video name is empty
				videoNameView.setText(videoName);
			else
				videoNameView.setText(videoName + ", " + videoNameAlt);

			// Set create date
			createDateView.setText(createDate);

			// Set long desc, if there any
			if (longDesc == null || longDesc.isEmpty() || longDesc.equals("null"))
				longDescView.setText("");
			else
				longDescView.setText(longDesc);
		}
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
        // resultCode is not checked, so initialization is retried however the recovery dialog was
        // closed.
        if (requestCode == RECOVERY_REQUEST)        // Retry initialization if user performed a recovery action
		{
            playerView.initialize("YOUR_YOUTUBE_DEVELOPER_KEY", this);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_youtube_chanel);

		// Get context
		context = this;
		
		// Get TextViews
		videoNameView = (TextView) findViewById(R.id.tvVideoName);
		longDescView = (TextView) findViewById(R.id.tvLongDesc);
		createDateView = (TextView) findViewById(R.id.tvCreateDate);
		
		// YouTube
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // The player reports back through this activity's listener methods.
        // onInitializationSuccess reads videoLink and the text fields from the extras below, so
        // they must be set by the time it runs.
        playerView.initialize("YOUR_YOUTUBE_DEVELOPER_KEY", this);


		// Get variables / extras passed from previous activity
		Bundle extras = getIntent().getExtras();

		if (!extras.isEmpty())
		{
			String
            response_youtubeChanelID;

			// Get data of each key value pair
			response_youtubeChanelID = extras.getString("YOUTUBE_CHANEL_ID");
			// Keys must match those put into the intent by the launching activity.
			videoLink = extras.getString("VIDEO_LINK");
			videoName = extras.getString("VIDEO_NAME");
			videoNameAlt = extras.getString("SHORT_DESC");
			longDesc = extras.getString("LONG_DESC");
			createDate = extras.getString("CREATE_DATE");
		}
	}

	@Override
	public void onBackPressed()
	{	
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{	
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume()	{
		super.onResume();
	}
	
}
