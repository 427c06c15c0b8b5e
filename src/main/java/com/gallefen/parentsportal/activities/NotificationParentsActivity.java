package com.gallefen.parentsportal.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.CrashHandler;
import app.main.AdLoadListener;
import app.main.callbacks.ServerErrorListener;
import app.callbacks.JsonPostRequest;
import app.parents.portal.listeners.NotificationSuccessListener;
import app.util.ActivityRegistry;
import app.util.AppInitializer;
import app.util.DialogHelper;
import app.util.RequestQueueHolder;
import app.util.SessionManager;
import com.android.volley.Request;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the notification list for the logged-in family and shows it in a RecyclerView with a
 * banner ad.
 */
public class NotificationParentsActivity extends AppCompatActivity {
	public Context context;
	public String
	email,
	password;
	public SessionManager session;
	public HashMap<String, String> userdata;

	public int
	campusId,
	sesId,
	familyId;
	public DialogHelper requestHelper = new DialogHelper();
	public JSONArray notificationsArray;

	// RecyclerView
    public RecyclerView.Adapter adapter;
	public RecyclerView recyclerView;
	public List<Notification> notifications;

    // Admob Ad
    public AdView adView;

	/**
	 * One notification row. Type 1 is shown in English; any other value is shown with the Urdu
	 * fields.
	 */
	public class Notification {
		public String date,
			englishTitle,
			englishBody,
			englishAuthor,
			urduTitle,
			urduBody,
			urduAuthor;
		public int type;

		public Notification(String date, int type, String englishTitle, String englishBody, String englishAuthor, String urduTitle, String urduBody, String urduAuthor) {
			this.date = date;
			this.type = type;
			this.englishTitle = englishTitle;
			this.englishBody = englishBody;
			this.englishAuthor = englishAuthor;
			this.urduTitle = urduTitle;
			this.urduBody = urduBody;
			this.urduAuthor = urduAuthor;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This handler is process-wide: it covers every thread in the app and is replaced each
		// time an activity sets its own.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		setContentView(R.layout.activity_notification_parents);


        // Add this activity to ActivityRegistry
        ActivityRegistry.activities.add(this);

        // Get context
		context = this;

		// Get user information from SessionManager/SharePreferences
		session = new SessionManager(this);

		// Check for Login information
		if (session.checkLogin()) {
			finish();	// Exit current activity
			return;
		}

		userdata = session.getUserDetails();


		// Get email, password, campusId, sesId & familyId from saved shared preferences.
		email = userdata.get("email");
		password = userdata.get("password");
		// The stored IDs must be decimal integer strings. parseInt throws on null or any other
		// text.
		campusId = Integer.parseInt(userdata.get("campusID"));	
		sesId = Integer.parseInt(userdata.get("sesID"));	
		familyId = Integer.parseInt(userdata.get("familyID"));


        new AppInitializer(getApplicationContext());


		//// RecyclerView ////
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		recyclerView.setLayoutManager(new LinearLayoutManager(context));

		// list of notifications shown by the adapter
		notifications = new ArrayList<>();


		//// JSON: Call PHP API via Library ////
		// Show Progress Dialog
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("Loading Notifications...");
		// The dialog is passed to both listeners below; nothing else in this class dismisses it.
		pd.show();

		// Make request & set headers
		final HashMap<String, String> postData = new HashMap<>();
		// Keys must match the names the server script reads.
		postData.put("schoolCode", SessionManager.schoolCode);
		postData.put("email", email);
		postData.put("pwd", password);
		postData.put("campusID", Integer.toString(campusId));      // Convert from int to string
		postData.put("sesID", Integer.toString(sesId));      // Convert from int to string
		postData.put("familyID", Integer.toString(familyId));      // Convert from int to string
		// notifications starts empty and no adapter is attached in this method.
		JsonPostRequest notificationRequest = new JsonPostRequest(
		this,
		Request.Method.POST,
		SessionManager.baseUrl + "parents/notificationList.php",
		new JSONObject(postData),
		new NotificationSuccessListener(this, pd),
		new ServerErrorListener(this, pd)
		);

		// Add request to queue
		RequestQueueHolder.getInstance(context).requestQueue.add(notificationRequest);


        // Admob adView for Banner Ad setup
        // Lookup the adView in the layout & set its ad listener.
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdLoadListener(this));

        // Create an ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad
        adView.loadAd(adRequest);
	} // onCreate()

    /**
     * The ad view is destroyed here before finishing and again in onDestroy, so both exit paths
     * release it.
     */
    @Override
    public void onBackPressed() {
        // Destroy adView
        if (adView != null)
            adView.destroy();

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Destroy adView
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }

	/**
	 * The ad is paused before super.onPause and resumed after super.onResume, mirroring the
	 * lifecycle order.
	 */
	@Override
	public void onPause() {
		// Pause adView
		if (adView != null)
			adView.pause();

		super.onPause();
	}

	/** Called when the app resumes from the background stack. */
	@Override
	public void onResume() {
        super.onResume();

		if (adView != null)
			adView.resume();
	}




	////////////////////////
	//// RecyclerView ////
	////////////////////////
    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>
	{
        /**
         * Holds the list reference passed in, not a copy, so changes to that list show after the
         * adapter is notified.
         */
        public List<Notification> notifications;

        public NotificationAdapter(List<Notification> notifications, Context context) {
            this.notifications = notifications;
        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View itemView = LayoutInflater.from(viewGroup.getContext())
			.inflate(R.layout.cv_item_notification_parents, viewGroup, false);

			return new NotificationViewHolder(itemView);
        }

        // Called by RecyclerView to display the data at the specified position. This method should
        // update the contents of the {@link ViewHolder#itemView} to reflect the item at the given
        // position.
        @Override
        public void onBindViewHolder(NotificationViewHolder viewHolder, int i) {
			Notification notification = notifications.get(i);
			viewHolder.dateView.setText(notification.date);

			// Set text based on Notification type
			if (notification.type == 1)	{	// English
				viewHolder.englishLayout.setVisibility(View.VISIBLE);
				// INVISIBLE still takes up layout space, so each card keeps room for both layouts.
				// Both visibilities are set on every bind because a recycled holder may have shown
				// the other language.
				viewHolder.urduLayout.setVisibility(View.INVISIBLE);

				// Set data
				viewHolder.englishTitleView.setText(notification.englishTitle);
				viewHolder.englishBodyView.setText(notification.englishBody);
				viewHolder.englishAuthorView.setText(notification.englishAuthor);
			} else { // Urdu
				viewHolder.englishLayout.setVisibility(View.INVISIBLE);
				viewHolder.urduLayout.setVisibility(View.VISIBLE);

				// fix for tags inside the data for & < > ' "
				notification.urduTitle = notification.urduTitle.replace("&amp;", "&");
				notification.urduTitle = notification.urduTitle.replace("&lt;", "<");
				notification.urduTitle = notification.urduTitle.replace("&gt;", ">");
				notification.urduTitle = notification.urduTitle.replace("&quot;", "\"");
				notification.urduTitle = notification.urduTitle.replace("&apos;", "'");

				notification.urduBody = notification.urduBody.replace("&amp;", "&");
				notification.urduBody = notification.urduBody.replace("&lt;", "<");
				notification.urduBody = notification.urduBody.replace("&gt;", ">");
				notification.urduBody = notification.urduBody.replace("&quot;", "\"");
				notification.urduBody = notification.urduBody.replace("&apos;", "'");

				notification.urduAuthor = notification.urduAuthor.replace("&amp;", "&");
				notification.urduAuthor = notification.urduAuthor.replace("&lt;", "<");
				notification.urduAuthor = notification.urduAuthor.replace("&gt;", ">");
				notification.urduAuthor = notification.urduAuthor.replace("&quot;", "\"");
				notification.urduAuthor = notification.urduAuthor.replace("&apos;", "'");

				// Set data
				viewHolder.urduTitleView.setText(notification.urduTitle);
				viewHolder.urduBodyView.setText(notification.urduBody);
				viewHolder.urduAuthorView.setText(notification.urduAuthor);
			}
        }

        public class NotificationViewHolder extends RecyclerView.ViewHolder
		{
			// CardView
            public RelativeLayout
				englishLayout,
				urduLayout;
			public TextView
				dateView,
				englishTitleView,
				englishBodyView,
				englishAuthorView,
				urduTitleView,
				urduBodyView,
				urduAuthorView;


			public NotificationViewHolder(View itemView)
			{	super(itemView);

				// CardView
				englishLayout = (RelativeLayout) itemView.findViewById(R.id.relEnglish);
				urduLayout = (RelativeLayout) itemView.findViewById(R.id.relUrdu);
				dateView = (TextView) itemView.findViewById(R.id.tvNotificationDate);
				englishTitleView = (TextView) itemView.findViewById(R.id.tvEnglishTitle);
				englishBodyView = (TextView) itemView.findViewById(R.id.tvEnglishNotification);
				englishAuthorView = (TextView) itemView.findViewById(R.id.tvEnglishAuthority);
				urduTitleView = (TextView) itemView.findViewById(R.id.tvUrduTitle);
				urduBodyView = (TextView) itemView.findViewById(R.id.tvUrduNotification);
				urduAuthorView = (TextView) itemView.findViewById(R.id.tvUrduAuthority);


				// Make AssetManager & InputStream object for Urdu fonts
				AssetManager am = getResources().getAssets();
				// The stream from am.open is only used to check that the asset opens. The typeface
				// is built from the asset name. On IOException the Urdu views keep the default
				// typeface. The font is loaded once per view holder.
				InputStream is = null;

				// Load Urdu fonts in AssetManager
				try {
					is = am.open("asunaskh.ttf");

					// Set Urdu font
					Typeface typefaceUrdu = Typeface.createFromAsset(itemView.getContext().getAssets(), "asunaskh.ttf");

					// Set font for all Urdu TextViews
					urduTitleView.setTypeface(typefaceUrdu);
					urduBodyView.setTypeface(typefaceUrdu);
					urduAuthorView.setTypeface(typefaceUrdu);

				} catch (IOException e) {
					// Font not available; keep the default typeface

				} finally {
					// Close InputStream am
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
    }

}
