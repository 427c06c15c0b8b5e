/*
 * Lets a logged-in parent browse school videos by picking a category, then a sub-category, then a
 * playlist from three spinners, and pressing Show to list that playlist's videos in a
 * RecyclerView. Choosing a category or sub-category posts a Volley request for the next level
 * down, and each request sends the session's credentials and campus, session and family ids. The
 * spinners' entries and the JSON arrays are matched by position, and the selected ids, which start
 * at 0, decide which requests may run. Tapping a video card opens MyYouTubeChanelActivity with
 * that video's details.
 */
package com.gallefen.parentsportal.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import app.shared.common.helpers.StringConcatUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;
import app.callbacks.JsonPostRequest;
import com.portal.main.requests.PlaylistResponseListener;
import app.main.callbacks.ServerErrorListener;
import com.portal.main.requests.VideoResponseListener;
import com.portal.main.requests.SubCategoryResponseListener;
import app.util.AppInitializer;
import app.util.DialogHelper;
import app.util.RequestQueueHolder;
import app.util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoChanelActivity extends AppCompatActivity  {

    /**
     * Set to this activity in onCreate; the inner adapter, its view holders and the static loaders
     * reach the activity through it, and the click handler casts it back to VideoChanelActivity.
     */
    public Context context;
    public  SessionManager session;
    public HashMap<String, String> sessionData;

    //Server data
    public String schoolCode, email, pwd;
    /**
     * Parsed with Integer.parseInt from session strings in onCreate, then turned back into strings
     * for every request body.
     */
    public int campusId, sesId, familyId;

    public DialogHelper dialogHelper = new DialogHelper();
    public LinearLayout controlPanel;
    public Spinner categorySpinner, subCategorySpinner, playlistSpinner;
    /**
     * Each names list is filled in the same order as its JSON array, so a spinner position is also
     * an index into categories, subCategories or playlists.
     */
    public ArrayList<String> categoryNames, subCategoryNames, playlistNames;
    public JSONArray categories;
    /**
     * A value of 0 means nothing has been chosen yet; the loaders and the Show button only run for
     * ids above 0.
     */
    public int selectedCategoryId=0, selectedSubCategoryId=0, selectedPlaylistId=0;
    public String selectedCategoryName, selectedSubCategoryName, selectedPlaylistName;
    public JSONArray subCategories;
    public JSONArray playlists;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    /**
     * Emptied by the Show button before each video request; it is also what VideoAdapter's item
     * count and clicks read if it is the list the adapter was given.
     */
    public List<VideoItem> videoItems;
    public JSONArray videoList;
    public Button showButton;


    /**
     * One video row, holding only the fields the list card and the details screen use.
     */
    public class VideoItem {

        public String id;
        public String videoLink;
        public String videoName;
        public String shortDesc;
        public String longDesc;
        public String createDate;
        public String thumbnailUrl;


        public VideoItem(String id, String schoolCode, String videoLink, String videoName, String shortDesc, String longDesc, String updateDate, String createDate, int status, String thumbnailUrl) {
            this.id = id;
            this.videoLink = videoLink;
            this.videoName = videoName;
            this.shortDesc = shortDesc;
            this.longDesc = longDesc;
            this.createDate = createDate;
            this.thumbnailUrl = thumbnailUrl;
        }
    }


    /**
     * Binds VideoItem rows to cv_item_listing_video cards; as an inner class it uses the
     * activity's context field for Glide and for the click cast.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

        public List<VideoItem> videoItems;


        /**
         * Keeps a reference to the given list, so later changes to that list show up in
         * getItemCount and onBindViewHolder; the context argument is not stored.
         */
        public VideoAdapter(List<VideoItem> videoItems, Context context) {
            this.videoItems = videoItems;
        }


        @Override
        public VideoAdapter.VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            //Inflating the layout
            View view = StringConcatUtil.inflate(viewGroup, R.layout.cv_item_listing_video, viewGroup, false);

            //creating and returning our view holder
            return new VideoAdapter.VideoViewHolder(view);
        }


        /**
         * Fills a recycled holder from the item at this position; title and short description
         * always come from the item, and the image depends on thumbnailUrl.
         */
        @Override
        public void onBindViewHolder(VideoAdapter.VideoViewHolder videoFactoryViewHolder, int position) {

            //Getting our card view item of the current position
            VideoItem videoItem = videoItems.get(position);


            //pulling items from the array
            videoFactoryViewHolder.titleView.setText(videoItem.videoName);
            videoFactoryViewHolder.descView.setText(videoItem.shortDesc);

            // thumbnailUrl must not be null; an empty string means the card has no thumbnail.
            if (!videoItem.thumbnailUrl.equals("")) {

                Glide.with(context).load(videoItem.thumbnailUrl).into(videoFactoryViewHolder.thumbnailView);
                // The loading spinner is hidden only here, once a Glide load has been started for
                // a real URL.
                videoFactoryViewHolder.progressBar.setVisibility(View.GONE);
            } else {
                // Clearing stops any Glide load still attached to this recycled view and empties
                // it, so the previous row's picture is not left behind.
                Glide.with(context).clear(videoFactoryViewHolder.thumbnailView);
            }
        }


        @Override
        public int getItemCount() {
            return videoItems.size();
        }


        /**
         * Looks up the card's views once per holder and sends taps on the card layout to onClick.
         */
        public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView titleView;
            public TextView descView;
            public ImageView thumbnailView;
            public ProgressBar progressBar;

            public RelativeLayout cardLayout;


            public VideoViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.tvVideoName);
                descView = (TextView) itemView.findViewById(R.id.tvShortDesc);
                thumbnailView = (ImageView) itemView.findViewById(R.id.imgVideo);
                progressBar = (ProgressBar) itemView.findViewById(R.id.loading);

                cardLayout = (RelativeLayout) itemView.findViewById(R.id.rlCardView);
                // Only the card layout is given this listener, so taps elsewhere in the item view
                // are not handled.
                cardLayout.setOnClickListener(this);

            } //END of Constructor


            /**
             * Reads the tapped item from the adapter's list by the holder's current position and,
             * when the tapped view is the card layout, passes its fields to goToVideoDetails on
             * the activity.
             */
            @Override
            public void onClick(View v) {

                //Object of current click item
                VideoItem videoItem = videoItems.get(getAdapterPosition());

                //Layout Card View
                if (v.getId() == cardLayout.getId()) {

                    ((VideoChanelActivity) context).goToVideoDetails( videoItem.id, videoItem.videoLink, videoItem.videoName, videoItem.shortDesc, videoItem.longDesc, videoItem.createDate);
                }
            } //END of Click Handler

        }
    }

    /**
     * Copies one video's fields into a Bundle under fixed keys and starts MyYouTubeChanelActivity
     * with it; the receiving activity has to read the same key names.
     */
    public void goToVideoDetails(String id, String videoLink, String videoName, String shortDesc, String longDesc, String createDate)
    {
        Bundle b = new Bundle();
        // Despite its key name, this entry holds the video's own id.
        b.putString("YOUTUBE_CHANEL_ID",id);
        b.putString("VIDEO_LINK",videoLink);
        b.putString("VIDEO_NAME",videoName);
        b.putString("SHORT_DESC",shortDesc);
        b.putString("LONG_DESC",longDesc);
        b.putString("CREATE_DATE",createDate);


        Intent intent = new Intent(context, MyYouTubeChanelActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chanel);
        context = this;


        session = new SessionManager(context);
        // When checkLogin returns true the activity closes at once, before any session field is
        // read or any request is sent.
        if(session.checkLogin()){

            finish();
            return;
        }

        // Retrieving user info from session manager
        sessionData = session.getUserDetails();
        email = sessionData.get("email");
        pwd = sessionData.get("password");
        schoolCode = sessionData.get("schoolCode");
        // These session values must be numeric strings; parseInt throws on null or non-numeric
        // text.
        campusId = Integer.parseInt(sessionData.get("campusID"));
        sesId = Integer.parseInt(sessionData.get("sesID"));
        familyId = Integer.parseInt(sessionData.get("familyID"));

        new AppInitializer(context);

        controlPanel = (LinearLayout)findViewById(R.id.controlPanelLayout);

        categorySpinner = (Spinner)findViewById(R.id.spnCategory);
        subCategorySpinner = (Spinner)findViewById(R.id.spnSubCategory);
        playlistSpinner = (Spinner)findViewById(R.id.spnPlaylist);

        // Only queues the request, so the names list and listeners assigned below exist before any
        // response has to use them.
        loadCategories();


        showButton = (Button)findViewById(R.id.btnShow);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Emptying the list and detaching the adapter removes the old results from the
                // screen before the new request is made, even when no request follows.
                videoItems.clear();
                recyclerView.setAdapter(null);

                // Playlist id is not checked here, so a request can go out with selectedPlaylistId
                // still 0 if no playlist was chosen.
                if(selectedCategoryId > 0 && selectedSubCategoryId > 0)
                {
                    loadVideos();
                }
            }
        });


        //Initialize ArrayLists
        categoryNames = new ArrayList<>();
        subCategoryNames = new ArrayList<>();
        playlistNames = new ArrayList<>();

        //Clear the category names
        categoryNames.clear();

        // Runs both on a tap and when a new adapter makes the spinner select position 0, so the
        // first category's sub-categories load without user action.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Spinner spinnerChild = (Spinner) parent;
                // This listener is registered only on spnCategory, so the id check always passes
                // here.
                if(spinnerChild.getId() == R.id.spnCategory) {

                    try {

                        // Relies on the position-to-index match; for example position 2 reads
                        // categories[2], whose categoryName is the third spinner entry.
                        JSONObject jObj = categories.getJSONObject(position);

                        selectedCategoryId = jObj.getInt("youtubeCategoryID");
                        selectedCategoryName = jObj.getString("categoryName");

                        // The old sub-category names are emptied before the new request; the
                        // sub-category spinner's adapter is not touched in this listener.
                        subCategoryNames.clear();

                        if(selectedCategoryId > 0)
                        {
                            loadSubCategories(VideoChanelActivity.this, selectedCategoryId);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Same pattern one level down: records the chosen sub-category from subCategories by
        // position, then asks for its playlists when the id is above 0.
        subCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    JSONObject jObj = subCategories.getJSONObject(position);

                    selectedSubCategoryId = jObj.getInt("youtubeSubCategoryID");
                    selectedSubCategoryName = jObj.getString("subCategoryName");

                    playlistNames.clear();

                    if(selectedSubCategoryId > 0)
                    {
                        loadPlaylists(VideoChanelActivity.this, selectedSubCategoryId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // The last level only records the chosen playlist; nothing is loaded until Show is
        // pressed.
        playlistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    JSONObject jObj = playlists.getJSONObject(position);
                    selectedPlaylistId = jObj.getInt("youtubePlaylistID");
                    selectedPlaylistName = jObj.getString("playlistName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        //Changing its properties
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        //Initializing the ArrayList
        videoItems = new ArrayList<>();


        // A second categories request; because its handler clears categoryNames first, the spinner
        // ends up with one copy of each name whichever response comes last.
        loadCategories();
    }  //End of Oncreate Method


    /**
     * Posts the credentials to youtubeCategoryList.php and, on success, rebuilds categoryNames and
     * the category spinner from the result array in server order.
     */
    public final void loadCategories() {

        final ProgressDialog progressDialog = new ProgressDialog(context);

        // The progress dialog and its message go to createParams, which returns the map that the
        // request fields are added to.
        final HashMap<String, String> params = StringConcatUtil.createParams(progressDialog, "Loading categories...");

        params.put("schoolCode", schoolCode);
        params.put("email", email);
        params.put("pwd", pwd);
        params.put("campusID", Integer.toString(campusId));
        params.put("sesID", Integer.toString(sesId));
        params.put("familyID", Integer.toString(familyId));

        // The map becomes a flat JSON body with string values only, so a campusId of 12 is sent as
        // "12".
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, SessionManager.baseUrl + "parents/youtubeCategoryList.php",
                new JSONObject(params),
                new Response.Listener<org.json.JSONObject>()
                {
                    @Override
                    public void onResponse(org.json.JSONObject response)
                    {

                        // Dismissed first so the dialog closes on every success path, including
                        // the ERROR toast and parse failures.
                        progressDialog.dismiss();

                        try {
                            categories = response.getJSONArray("result");

                            // An ERROR key in the first row marks a server-side failure whose text
                            // is shown as a toast; an empty result array makes getJSONObject(0)
                            // throw, which the outer catch logs, leaving the spinner as it was.
                            if(categories.getJSONObject(0).has("ERROR")) {

                                Toast.makeText(context, categories.getJSONObject(0).getString("ERROR"), Toast.LENGTH_LONG).show();

                            } else {

                                // Cleared so a repeated response does not append the names a
                                // second time.
                                categoryNames.clear();

                                for (int i = 0; i < categories.length(); ++i) {
                                    JSONObject jObj = null;
                                    try {
                                        jObj = categories.getJSONObject(i);
                                        categoryNames.add(jObj.getString("categoryName"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Setting a new adapter makes the spinner select position 0, which
                                // fires the category listener and starts the sub-category request.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, categoryNames);
                                categorySpinner.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // On network or HTTP failure the dialog is closed and a
                        // non-cancellable-style message dialog is shown; the spinner keeps its
                        // previous entries.
                        progressDialog.dismiss();
                        dialogHelper.showMessageDialog(context, "Category's Listing", "Unable to load categories...", false);
                        error.printStackTrace();
                    }
                }
        ){
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() {

                // Replaces Volley's default headers with a JSON content type and a fixed
                // User-agent value.
                return StringConcatUtil.mapOf("Content-Type", "application/json; charset=utf-8","User-agent", "My categories");
            }
        };

        //Adding request to request queue
        RequestQueueHolder.getInstance(context).requestQueue.add(jsonObjReq);
    }


    //Called when a category is selected
    public static void loadSubCategories(final VideoChanelActivity vcActivity, int youtubeCategoryId){

        // Static and given the activity explicitly, so it reads credentials from that instance;
        // the response is handled by SubCategoryResponseListener and failures by
        // ServerErrorListener, both given the same dialog.
        final ProgressDialog progressDialog = new ProgressDialog(vcActivity.context);

        final HashMap<String, String> params = StringConcatUtil.createParams(progressDialog, "Loading subCategories...");

        params.put("schoolCode", vcActivity.schoolCode);
        params.put("email", vcActivity.email);
        params.put("pwd", vcActivity.pwd);
        params.put("campusID", Integer.toString(vcActivity.campusId));
        params.put("sesID", Integer.toString(vcActivity.sesId));
        params.put("familyID", Integer.toString(vcActivity.familyId));
        // The only field that differs from the categories request body is the chosen category id.
        params.put("youtubeCategoryID", Integer.toString(youtubeCategoryId));

        JsonPostRequest jsonObjReq = new JsonPostRequest(vcActivity, Request.Method.POST, SessionManager.baseUrl + "parents/youtubeSubCategoryList.php",
                new JSONObject(params),
                new SubCategoryResponseListener(vcActivity, progressDialog),
                new ServerErrorListener(vcActivity, progressDialog)
        );

        //Adding request to Volley request queue
        RequestQueueHolder.getInstance(vcActivity.context).requestQueue.add(jsonObjReq);
    }


    //Called when a sub category is selected
    public static void loadPlaylists(final VideoChanelActivity vcActivity, int youtubeSubCategoryId)
    {
        // Mirrors loadSubCategories for playlists, keyed by the chosen sub-category id and posted
        // to youtubePlayList.php.
        final ProgressDialog progressDialog = new ProgressDialog(vcActivity.context);

        final HashMap<String, String> params = StringConcatUtil.createParams(progressDialog, "Loading Play Lists...");

        params.put("schoolCode", vcActivity.schoolCode);
        params.put("youtubeSubCategoryID", Integer.toString(youtubeSubCategoryId));
        params.put("email", vcActivity.email);
        params.put("pwd", vcActivity.pwd);
        params.put("campusID", Integer.toString(vcActivity.campusId));
        params.put("sesID", Integer.toString(vcActivity.sesId));
        params.put("familyID", Integer.toString(vcActivity.familyId));

        JsonPostRequest jsonArrReq = new JsonPostRequest(vcActivity, Request.Method.POST, SessionManager.baseUrl + "parents/youtubePlayList.php",
            new JSONObject(params),
            new PlaylistResponseListener(vcActivity, progressDialog),
            new ServerErrorListener(vcActivity, progressDialog)
        );

        //Adding request to Volley request queue
        RequestQueueHolder.getInstance(vcActivity.context).requestQueue.add(jsonArrReq);
    }


    //Called from the show button's click handler
    private void loadVideos(){

        // Requests the videos of the selected playlist from youtubeVideoList.php;
        // VideoResponseListener handles the reply and ServerErrorListener handles failures.
        final ProgressDialog progressDialog = new ProgressDialog(context);

        final HashMap<String, String> params = StringConcatUtil.createParams(progressDialog, "Loading videos list...");

        params.put("schoolCode", schoolCode);
        params.put("email", email);
        params.put("pwd", pwd);
        params.put("campusID", Integer.toString(campusId));
        params.put("sesID", Integer.toString(sesId));
        params.put("familyID", Integer.toString(familyId));
        // Only the playlist id selects the videos; the category and sub-category ids are not sent.
        params.put("youtubePlaylistID", Integer.toString(selectedPlaylistId));

        JsonPostRequest jsonArrReq = new JsonPostRequest(this, Request.Method.POST, SessionManager.baseUrl + "parents/youtubeVideoList.php",
            new JSONObject(params),
            new VideoResponseListener(this, progressDialog),
            new ServerErrorListener(this, progressDialog)
        );

        //Adding request to Volley request queue
        RequestQueueHolder.getInstance(context).requestQueue.add(jsonArrReq);
    }
}
