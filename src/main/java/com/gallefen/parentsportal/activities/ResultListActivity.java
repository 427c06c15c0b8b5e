/*
 * Shows one student's details and a list of that student's exam results, fetched from a server for
 * the signed-in family. onCreate reads the stored login values from SessionManager and the student
 * fields from the launching intent, then fills the header. It loads the student photo from an
 * external-storage file if one exists; otherwise it loads it from its URL and saves a copy to that
 * file for later visits. onStart empties the list and posts a JSON request with the credentials
 * and ids, handing the activity and a progress dialog to ResultResponseListener and
 * ServerErrorListener. ResultAdapter binds ResultItem rows, and the banner ad is paused, resumed
 * and destroyed with the activity.
 */
package com.gallefen.parentsportal.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.JsonPostRequest;
import app.main.AdLoadListener;
import app.main.callbacks.ServerErrorListener;
import app.callbacks.ResultResponseListener;
import app.main.ResultItem;
import app.util.DialogHelper;
import app.util.RequestQueueHolder;
import app.util.SessionManager;
import com.android.volley.Request;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import okhttp3.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ResultListActivity extends AppCompatActivity {

    public Context context;

    /**
     * Created empty in onCreate and cleared on every onStart, so each load starts from no rows.
     */
    public List<ResultItem> resultList;
    public RecyclerView resultRecyclerView;
    public AdView adView;

    public TextView studentIdView, studentNameView, fatherNameView, classNameView, familyIdView, registrationIdView;
    public ImageView studentImage;
    public String studentImageUrl;
    public Target photoTarget;
    public ProgressBar loadingBar;
    public RecyclerView.Adapter adapter;

    /**
     * Copied from the session in onCreate and sent as request parameters in onStart; studentId
     * comes from the intent instead.
     */
    public String email;
    public String password;
    public int campusId;
    public int sessionId;
    public int studentId;
    public int familyId;

    /**
     * The map from getUserDetails; only the email, password, campusID, sesID and familyID keys are
     * read from it.
     */
    public HashMap<String, String> loginParams;

    public SessionManager session;

    public DialogHelper requestHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_list);
        requestHelper = new DialogHelper();

        context = this;

        session = new SessionManager(this);

        // When checkLogin returns true the activity closes, and the return skips every later step,
        // including reading session values and finding views.
        if (session.checkLogin()) {
            finish();
            return;
        }

        loginParams = session.getUserDetails();
        email = loginParams.get("email");
        password = loginParams.get("password");
        // Integer.parseInt throws NumberFormatException when a value is null or not a number, so
        // the session must hold all three ids.
        campusId = Integer.parseInt(loginParams.get("campusID"));
        sessionId = Integer.parseInt(loginParams.get("sesID"));
        familyId = Integer.parseInt(loginParams.get("familyID"));

        studentIdView = findViewById(R.id.tvStudentID);
        registrationIdView = findViewById(R.id.tvRegistrationID);
        studentNameView = findViewById(R.id.tvStudentName);
        fatherNameView = findViewById(R.id.tvFatherName);
        classNameView = findViewById(R.id.tvClassName);
        familyIdView = findViewById(R.id.tvFamilyID);
        studentImage = findViewById(R.id.imgStd);
        loadingBar = findViewById(R.id.loading);

        Bundle bundle = getIntent().getExtras();
        // isEmpty is called on the extras directly, so the activity must be started with extras;
        // with an empty bundle the header keeps its layout text and studentId stays 0.
        if (!bundle.isEmpty()) {
            // Bundle.getInt gives 0 for a missing key, and that 0 would then be sent in onStart
            // and used in the photo file name.
            studentId = bundle.getInt("STUDENT_ID");
            int registrationID = bundle.getInt("REGISTRATION_ID");
            String studentName = bundle.getString("STUDENT_NAME");
            String fatherName = bundle.getString("FATHER_NAME");
            String className = bundle.getString("CLASS_NAME");
            studentImageUrl = bundle.getString("IMG_STD_URL");

            // For example STUDENT_ID 42 shows as "Student ID: 42".
            studentIdView.setText("Student ID: " + bundle.getInt("STUDENT_ID"));
            registrationIdView.setText("Registration ID: " + bundle.getInt("REGISTRATION_ID"));
            familyIdView.setText("Family ID: " + familyId);
            studentNameView.setText(bundle.getString("STUDENT_NAME"));
            fatherNameView.setText("FName: " + bundle.getString("FATHER_NAME"));
            classNameView.setText("Class: " + bundle.getString("CLASS_NAME"));

            // An empty URL means no photo is loaded and the loading bar is left as the layout sets
            // it; the IMG_STD_URL extra must be present, since a null would throw here.
            if(!studentImageUrl.equals("")) {
                OkHttpClient client = new OkHttpClient();

                com.jakewharton.picasso.OkHttp3Downloader okHttp3Downloader = new com.jakewharton.picasso.OkHttp3Downloader(client);

                Picasso.Builder build = new Picasso.Builder(context);
                build.downloader(okHttp3Downloader);
                build.build();

                String fileurl = studentImageUrl;
                // The file is keyed only by student id: id 42 gives parentPortal/42.jpg under
                // external storage. The save thread below rebuilds this same path, so the two must
                // stay in step.
                String filename = Environment.getExternalStorageDirectory() + "/parentPortal/" + studentId + ".jpg";
                File file = new File(filename);

                // A saved file is used before the URL, so a changed photo on the server is not
                // fetched while the file exists.
                if (file.exists()) {
                    Picasso.with(context)
                            .load(file)
                            .into(studentImage, null);
                    loadingBar.setVisibility(View.GONE);
                } else {
                    // Both callbacks hide the loading bar, so it stops on success and on failure;
                    // on failure the error drawable is shown instead.
                    Picasso.with(context)
                            .load(fileurl)
                            .error(R.drawable.error_detail)
                            .into(studentImage, new Callback.EmptyCallback() {
                                @Override
                                public void onSuccess() {
                                    loadingBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    loadingBar.setVisibility(View.GONE);
                                }
                            });

                    // A second load of the same URL delivers the bitmap to this target, whose only
                    // job is to write it to the file.
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Compressing and writing run on a new thread rather than in the
                            // callback itself.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    File file = Environment.getExternalStorageDirectory();
                                    File dir = new File(file, "parentPortal");
                                    // The result of mkdirs is not checked; if the folder can't be
                                    // made, createNewFile below throws and the catch handles it.
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    String filename = Environment.getExternalStorageDirectory() + "/parentPortal/" + studentId + ".jpg";
                                    File photoFile = new File(filename);
                                    try {
                                        photoFile.createNewFile();
                                        try (FileOutputStream out = new FileOutputStream(photoFile)) {
                                            // JPEG at quality 75; try-with-resources closes the
                                            // stream even when compress throws.
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // a part-written file would be shown as the photo on later visits
                                        photoFile.delete();
                                    }
                                }
                            }).start();
                        }

                        // Nothing is saved on failure; the visible error comes from the first
                        // load's error drawable.
                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
                    // Picasso holds a Target only weakly; the field keeps it until the photo is saved.
                    photoTarget = target;
                    Picasso.with(context)
                            .load(fileurl)
                            .into(target);
                }
            }
        }

        resultRecyclerView = findViewById(R.id.recViewResult);
        // Row changes don't alter the RecyclerView's own size, and rows stack top to bottom.
        resultRecyclerView.setHasFixedSize(true);
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        resultList = new ArrayList<>();

        adView = findViewById(R.id.adView);
        adView.setAdListener(new AdLoadListener(this));
        // A default ad request with no extra settings.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the activity returns to the foreground; detaching the adapter
        // keeps old rows off screen while the new request runs.
        resultList.clear();
        resultRecyclerView.setAdapter(null);
        // The dialog is handed to both the success and the error listener rather than kept in a
        // field.
        ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading Results Info...");
        pDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // Every value goes as a string in one JSON object; campusId 3, for example, is sent as
        // "3".
        params.put("schoolCode", SessionManager.schoolCode);
        params.put("email", email);
        params.put("pwd", password);
        params.put("campusID", Integer.toString(campusId));
        params.put("sesID", Integer.toString(sessionId));
        params.put("familyID", Integer.toString(familyId));
        params.put("studentID", Integer.toString(studentId));

        JsonPostRequest postRequest = new JsonPostRequest(
                this,
                Request.Method.POST,
                SessionManager.baseUrl + "parents/resultList.php",
                new JSONObject(params),
                new ResultResponseListener(this, pDialog),
                new ServerErrorListener(this, pDialog)
        );

        // Add the request to the RequestQueue.
        RequestQueueHolder.getInstance(context).requestQueue.add(postRequest);
    }

    @Override
    public void onBackPressed() {
        if (adView != null) {
            adView.destroy();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // adView is set only at the end of onCreate, so it is still null when onCreate returned
        // early at the login check.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Ad refresh stops while the activity is hidden; onResume calls super first and then
        // resumes, the reverse order of this method.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Holds the list reference it is given rather than a copy, so the row count and bound items
     * follow that list as it changes.
     */
    public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

        public List<ResultItem> results;

        public ResultAdapter(List<ResultItem> results, Context context) {
            this.results = results;
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_result_list, parent, false);
            return new ResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            ResultItem item = results.get(position);
            // Id and name are joined, e.g. exam 2 "Mid Term" shows as "2 - Mid Term".
            holder.examNameView.setText(item.examId + " - " + item.examName);
            holder.classNameView.setText(item.classId + " - " + item.className);
            holder.totalView.setText(String.valueOf(item.totalMarks));
            // 0.# keeps at most one decimal and drops a trailing zero: 78.0 shows as 78, 78.25 as
            // 78.2 (DecimalFormat rounds half-even).
            DecimalFormat format = new DecimalFormat("0.#");
            holder.obtainedView.setText(format.format(item.obtainedMarks));
            holder.percentageView.setText(format.format(item.percentage));
            holder.gradeView.setText(item.grade);
            holder.rankView.setText(item.rank);
            holder.resultView.setText(item.result);
            // Only the exact text PASSED is green; any other value, including another letter case,
            // is red, and a null result would throw here.
            boolean pass = item.result.equals("PASSED");
            holder.resultView.setTextColor(pass ? Color.rgb(0, 150, 50) : Color.RED);
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        public class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView examNameView, classNameView, totalView, obtainedView, percentageView, gradeView, resultView, rankView;
            public ImageView studentImageView;
            public ProgressBar loadingView;
            /**
             * Height of one row, measured once when the holder is built and used as the scroll
             * step.
             */
            public int itemHeight = 0;

            public ResultViewHolder(View itemView) {
                super(itemView);
                examNameView = itemView.findViewById(R.id.tvExamName);
                classNameView = itemView.findViewById(R.id.tvClassName);
                totalView = itemView.findViewById(R.id.tvTotal);
                obtainedView = itemView.findViewById(R.id.tvObt);
                percentageView = itemView.findViewById(R.id.tvPer);
                rankView = itemView.findViewById(R.id.tvRank);
                gradeView = itemView.findViewById(R.id.tvGrade);
                resultView = itemView.findViewById(R.id.tvResult);
                studentImageView = itemView.findViewById(R.id.imgStd);
                loadingView = itemView.findViewById(R.id.loading);

                //Measuring Height
                itemView.measure(0, 0);
                itemHeight = itemView.getMeasuredHeight();
            }

            @Override
            public void onClick(View v) {
                // Scrolls the list down by one measured row height.
                resultRecyclerView.smoothScrollBy(0, itemHeight);
            }
        }
    }
}
