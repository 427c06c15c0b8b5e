/*
 * Shows the signed-in family's students as a list of checkable rows, using IDs and credentials
 * read from the stored user details once the session check passes. The radio group and the Show
 * button both call loadStudents. That method clears the list, detaches the adapter and posts the
 * credentials and the selection criteria to the studentList endpoint, handing the activity and a
 * progress dialog to the success and error listeners. StudentAdapter binds StudentRecord rows and
 * loads each photo from a file under external storage or from its URL. On the first bind after a
 * load it marks every student selected, and it shares selectedStudents with the row click handler.
 * The banner ad is paused, resumed and destroyed along with the activity.
 */
package com.gallefen.parentsportal.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.main.AdLoadListener;
import app.main.ImageSaveTarget;
import app.main.callbacks.SelectionChangeListener;
import app.main.callbacks.ServerErrorListener;
import app.callbacks.JsonPostRequest;
import app.main.callbacks.StudentListSuccessListener;
import app.main.callbacks.ImageLoadCallback;
import app.util.AppInitializer;
import app.util.DialogHelper;
import app.util.RequestQueueHolder;
import app.util.SessionManager;
import com.android.volley.Request;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.gms.ads.AdView;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import okhttp3.OkHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Family_Info_Activity extends AppCompatActivity {

    /**
     * Parsed from the stored user details in onCreate and sent as decimal strings with every
     * student-list request.
     */
    public int sessionId, campusId, familyId;
    public EditText searchNameField, searchIdField;
    public RadioGroup rdgrp;
    public Button showButton;
    /**
     * Reset to false by loadStudents, then flipped by the first bind after a load. Because of
     * this, each load ends with every student selected and this flag true.
     */
    public boolean allSelected = false;
    /**
     * Row clicks call notifyDataSetChanged on this field, so it must refer to the adapter attached
     * to recyclerView before any checkbox is tapped.
     */
    public RecyclerView.Adapter adapter;
    public AdView adView;
    /**
     * Set by loadStudents and cleared by the next onBindViewHolder, so the select-all/none step
     * runs once per load rather than once per row.
     */
    public boolean refreshPending;
    public String email, password;

    public LinearLayout controlPanelLayout;
    public RadioButton rdoAll, rdoSelected;

    public RecyclerView recyclerView;

    public HashMap<String, String> details;

    public DialogHelper helper;

    public SessionManager session;

    public JSONArray studentsJson = null;

    public Context context;

    /**
     * Filled with every student on the first bind after a load. After that, a row click adds its
     * record when checked and removes it when unchecked.
     */
    public ArrayList<StudentRecord> selectedStudents = new ArrayList<>();

    /**
     * Row clicks index into this list with the adapter position, so it must hold the same records,
     * in the same order, as the adapter's list.
     */
    public List<StudentRecord> students;

    /**
     * The dialog helper exists from construction, before onCreate runs.
     */
    public Family_Info_Activity() {
        helper = new DialogHelper();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_info);
        context = Family_Info_Activity.this;
        session = new SessionManager(context);

        // Leave this screen when the session check returns true
        if (session.checkLogin()) {
            // The return stops onCreate here. Without it, the rest would still run and try to
            // parse IDs from the details of a session that failed the check.
            finish();
            return;
        }

        // Fetch User Details
        details = session.getUserDetails();

        email = details.get("email");
        password = details.get("password");
        // Integer.parseInt throws NumberFormatException when a value is null or not a decimal
        // integer; for example "12" gives 12.
        campusId = Integer.parseInt(details.get("campusID"));
        sessionId = Integer.parseInt(details.get("sesID"));
        familyId = Integer.parseInt(details.get("familyID"));

        new AppInitializer(context);

        controlPanelLayout = (LinearLayout) findViewById(R.id.controlPanelLayout);
        // The search panel starts hidden and is shown only while the "Selected" radio button is
        // checked.
        controlPanelLayout.setVisibility(View.GONE);

        searchIdField = (EditText) findViewById(R.id.etSearchedStudentID);
        searchNameField = (EditText) findViewById(R.id.etSearchedStudentName);

        rdgrp = (RadioGroup) findViewById(R.id.radioGroup);
        rdoAll = (RadioButton) findViewById(R.id.rdoAll);
        rdoSelected = (RadioButton) findViewById(R.id.rdoSelected);

        rdgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing All hides the search panel and reloads at once. Choosing Selected only
                // reveals the search fields, and the request waits for the Show button.
                if (checkedId == R.id.rdoAll) {
                    controlPanelLayout.setVisibility(View.GONE);
                    loadStudents();
                } else if (checkedId == R.id.rdoSelected) {
                    controlPanelLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        showButton = (Button) findViewById(R.id.btnShow);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadStudents();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The list must exist before loadStudents runs, because that method calls clear on it.
        students = new ArrayList<>();
        loadStudents();

        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdLoadListener(this));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void loadStudents(){

        // Both flags are reset before the request so that the first bind after new data takes the
        // select-all branch.
        refreshPending = true;
        allSelected = false;

        students.clear();
        // Detaching the adapter keeps the view from drawing rows from the list that was just
        // emptied.
        recyclerView.setAdapter(null);

        // The same dialog instance is passed to both listeners below.
        ProgressDialog pDialog = new ProgressDialog(Family_Info_Activity.this);
        pDialog.setMessage("Loading Students...");
        pDialog.show();

        // Building Parameters
        Map<String, String> params = new HashMap<String, String>();
        params.put("schoolCode", SessionManager.schoolCode);
        params.put("email", email);
        params.put("pwd", password);
        params.put("campusID", Integer.toString(campusId));
        params.put("sesID", Integer.toString(sessionId));
        params.put("familyID", Integer.toString(familyId));

        // If neither button is checked, no selectionCriteria key is sent. In Selected mode the
        // search texts are sent even when they are empty strings.
        if (rdoAll.isChecked()) {
            params.put("selectionCriteria", "All");
        } else if (rdoSelected.isChecked()){
            params.put("selectionCriteria", "Selected");
            params.put("searhedStudentID", searchIdField.getText().toString());
            params.put("searhedStudentName", searchNameField.getText().toString());
        }

        // The map is turned into a JSON body, so every value, the IDs included, goes out as a
        // string.
        JsonPostRequest studentListRequest= new JsonPostRequest(
                Family_Info_Activity.this,
                Request.Method.POST,
                SessionManager.baseUrl+"parents/studentList.php",
                new JSONObject(params),
                new StudentListSuccessListener(Family_Info_Activity.this, pDialog),
                new ServerErrorListener(Family_Info_Activity.this, pDialog)
        );

        // Adding request to request queue
        RequestQueueHolder.getInstance(context).requestQueue.add(studentListRequest);

    }

    /**
     * Keeps a reference to the list it is given rather than a copy, so any later change to that
     * list shows up after a notify call.
     */
    public class StudentAdapter extends RecyclerView.Adapter {

        public List<StudentRecord> students;

        public StudentAdapter(List<StudentRecord> students, Context context) {
            this.students = students;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.cv_item_listing_student, viewGroup, false);
            return new StudentViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

            final StudentViewHolder viewHolder = (StudentViewHolder) holder;
            StudentRecord student = students.get(i);

            // Joins three IDs with slashes; for example branch "B1", student "105" and FSR "7"
            // give "B1/105/7".
            viewHolder.studentIdView.setText(student.branchCode + "/" + student.studentId + "/" + student.fsrId);
            viewHolder.nameView.setText(student.studentName);

            viewHolder.fatherView.setText(student.fatherName);
            viewHolder.classView.setText(student.className + " - " + student.section);
            viewHolder.mobileView.setText(student.mobilePrefix + " - " + student.mobileNumber);

            // The old listener is removed first because a recycled holder still carries the
            // SelectionChangeListener of its previous student. Without this, the setChecked calls
            // below would fire it for the wrong record.
            viewHolder.selectCheckBox.setOnCheckedChangeListener(null);

            // An empty photoUrl skips image loading, and the view keeps whatever image it had.
            // photoUrl must not be null, because equals is called on it.
            if (!student.photoUrl.equals("")) {

                OkHttpClient client = new OkHttpClient();
                com.jakewharton.picasso.OkHttp3Downloader downloader = new com.jakewharton.picasso.OkHttp3Downloader(client);
                Picasso.Builder builder = new Picasso.Builder(context);
                builder.downloader(downloader);
                builder.build();

                String url = student.photoUrl;
                // The cache path is the external storage root plus /parentPortal/<studentId>.jpg;
                // for example student 105 gives <root>/parentPortal/105.jpg.
                String path = "/parentPortal/"+student.studentId+".jpg";
                path = Environment.getExternalStorageDirectory() + path;
                File file = new File(path);

                // A cached file is shown directly and the spinner is hidden at once. Otherwise the
                // URL is loaded into the view with an error drawable and ImageLoadCallback, and
                // loaded a second time into an ImageSaveTarget that holds the same cache path.
                if(file.exists()) {
                    Picasso.with(context).load(file).into(viewHolder.photoView, null);
                    viewHolder.progressBar.setVisibility(View.GONE);
                } else {
                    RequestCreator request = Picasso.with(context).load(url);
                    request.error(R.drawable.error_detail);
                    request.into(viewHolder.photoView, new ImageLoadCallback(this, viewHolder));

                    ImageSaveTarget target = new ImageSaveTarget(file);
                    Picasso.with(context).load(url).into(target);
                }
            }

            // This runs only on the first bind after loadStudents, and it changes every record and
            // selectedStudents, not just this row.
            if (refreshPending) {
                refreshPending = false;

                // if all/none is true then make selected list empty and set it to not select all
                if (!allSelected) {
                    // Every record is marked, and selectedStudents is replaced with the whole
                    // list; with 3 students it ends up holding 3 entries.
                    student.selected = true;
                    for (StudentRecord s : students) s.selected = true;
                    selectedStudents.clear();
                    selectedStudents.addAll(students);
                }

                else
                {
                    // This branch clears every mark and empties the selection. It is reached only
                    // if allSelected is already true when a refresh is pending.
                    for (StudentRecord s : students) s.selected = false;
                    selectedStudents.clear();
                    viewHolder.selectCheckBox.setChecked(false);
                }

                // flip select all
                allSelected = !allSelected;
            }

            // The box is set while no listener is attached, so only the fresh listener for this
            // student reacts to later changes.
            viewHolder.selectCheckBox.setChecked(student.selected);
            viewHolder.selectCheckBox.setOnCheckedChangeListener(new SelectionChangeListener(StudentAdapter.this, student));

        }

        @Override
        public int getItemCount() {
            return students.size();
        }

        /**
         * Each row's checkbox is watched twice: this holder's onClick updates selectedStudents,
         * and the SelectionChangeListener attached in onBindViewHolder reacts to check changes.
         */
        public class StudentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView studentIdView;
            public TextView nameView;
            public TextView fatherView;
            public TextView classView;
            public TextView mobileView;
            public ImageView photoView;
            public CheckBox selectCheckBox;
            public ProgressBar progressBar;

            public StudentViewHolder(View v) {
                super(v);

                studentIdView = (TextView) v.findViewById(R.id.tvFsrID);
                nameView = (TextView) v.findViewById(R.id.tvStdName);
                fatherView = (TextView) v.findViewById(R.id.tvFather);
                classView = (TextView) v.findViewById(R.id.tvClass);
                mobileView = (TextView) v.findViewById(R.id.tvMobileNo);
                photoView =  (ImageView) v.findViewById(R.id.imgStd);
                selectCheckBox = (CheckBox) v.findViewById(R.id.chkStd);
                progressBar = (ProgressBar) v.findViewById(R.id.loading);

                selectCheckBox.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int clickPosition = getAdapterPosition();
                CheckBox s = (CheckBox) v;

                // A CheckBox has already toggled when onClick runs, so isChecked reports the new
                // state.
                if (s.isChecked()) {
                    selectedStudents.add(Family_Info_Activity.this.students.get(clickPosition));
                } else {
                    // StudentRecord does not override equals, so this removes the first entry that
                    // is the same object.
                    selectedStudents.remove(Family_Info_Activity.this.students.get(clickPosition));
                }

                // Rebinds every row. refreshPending is already false here, so the select-all step
                // does not run again.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps only the 10 values a row displays out of the 29 constructor arguments. The selected
     * flag starts false until a bind after a load sets it.
     */
    public class StudentRecord {
        public String studentId;
        public String branchCode;
        public String studentName;
        public String fatherName;
        public String mobilePrefix;
        public String mobileNumber;
        public String fsrId;
        public String className;
        public String section;
        public String photoUrl;
        public boolean selected;

        public StudentRecord(String std_id, String branchCode, String std_name, String std_cnic, String father_name, String level, String house,
                             String campus, String doa, String dob, String gender, String reg, String tag_no, String mobile_prefix, String mobile_no, String phone_prefix,
                             String phone_no, String email, String fSRid, String inSession, String inCompany, String occupation, String drive_concession, String dtCreate,
                             String dtModify, String class_, String sesID, String section, String pic_url) {

            this.studentId = std_id;
            this.branchCode = branchCode;
            this.studentName = std_name;
            this.fatherName = father_name;
            this.mobilePrefix = mobile_prefix;
            this.mobileNumber = mobile_no;
            this.fsrId = fSRid;
            this.className = class_;
            this.section = section;
            this.photoUrl = pic_url;
        }

    }

    @Override
    public void onBackPressed() {
        // The ad is destroyed before the default back handling finishes the activity.
        if (adView != null) {
            adView.destroy();
        }

        super.onBackPressed();
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // The null check also covers the early finish in onCreate, which returns before adView is
        // assigned.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The ad is paused before the superclass call, and it is resumed after super.onResume in
        // onResume.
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
}
