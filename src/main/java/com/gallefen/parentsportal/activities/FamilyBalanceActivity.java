/*
 * Lists a family's students with each one's unpaid fee balance, the months it covers and a fee
 * detail, each row with a checkbox. onCreate reads the logged-in family's credentials and IDs from
 * SessionManager and wires the All/Selected radio group and the Show button. It then calls
 * loadStudents, which empties the list and posts a Volley JSON request, passing it
 * BalanceResponseListener and ServerErrorListener. The inner adapter binds each row, tidies the
 * month list, and loads the photo from external storage or its URL through Picasso. On the first
 * bind after a load it selects every student, and row clicks keep selectedStudents in step with
 * the checkboxes. No date is sent with this request.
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

import app.shared.common.helpers.StringConcatUtil;
import app.main.AdLoadListener;
import app.main.callbacks.ServerErrorListener;
import app.main.callbacks.ImageLoadCallback;
import app.main.ImageSaveTarget;
import app.callbacks.JsonPostRequest;
import app.listener.BalanceResponseListener;
import app.listener.BalanceCheckListener;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyBalanceActivity extends AppCompatActivity {

    public DialogHelper helper = new DialogHelper();

    public Context context;
    public SessionManager session;

    /**
     * Taken from the session in onCreate and included in every list request.
     */
    public String email, password;
    public int campusId, sessionId, familyId;
    public HashMap<String, String> sessionData;

    /**
     * Emptied on each load; checkbox clicks look students up here by adapter position.
     */
    public List<BalanceStudent> students;
    /**
     * Ticked students; cleared and refilled on the first bind after each load.
     */
    public ArrayList<BalanceStudent> selectedStudents = new ArrayList<>();
    public JSONArray studentsArray;

    public EditText searchIdField, searchNameField;
    public RecyclerView recyclerView;
    public Button showButton;
    public LinearLayout controlPanel;
    public RadioGroup criteriaGroup;
    public RadioButton allRadio, selectedRadio;

    /**
     * Row clicks redraw through this field; loadStudents detaches the RecyclerView's adapter but
     * leaves this field set.
     */
    public RecyclerView.Adapter adapter;

    /**
     * loadStudents sets selectAllPending, the next bind consumes it, and allSelected remembers
     * which way that bind toggled.
     */
    public boolean allSelected, selectAllPending;

    /**
     * One row of the balance list; balanceAmount is a whole number shown after "Rs.".
     */
    public class BalanceStudent {

        public int campusCode, studentId, sessionCode;
        public String studentName, fatherName, mobileNo, alternatePhone;
        public String className, sectionName;
        public int balanceAmount;
        public String feeMonths, feeDetail;
        public String photoUrl;
        public boolean selected;

        /**
         * Only the values assigned below are kept; selected starts false.
         */
        public BalanceStudent(int campusCode,
                              int studentId,
                              int sessionCode,
                              String studentName,
                              String studentInfo,
                              String fatherName,
                              String fatherInfo,
                              String contactInfo,
                              String mobileNo,
                              String alternatePhone,
                              String addressInfo,
                              String classInfo,
                              String className,
                              String sectionName,
                              int balanceAmount,
                              String feeMonths,
                              String feeDetail,
                              String photoUrl) {
            this.campusCode = campusCode;
            this.studentId = studentId;
            this.sessionCode = sessionCode;
            this.studentName = studentName;
            this.fatherName = fatherName;
            this.mobileNo = mobileNo;
            this.alternatePhone = alternatePhone;
            this.className = className;
            this.sectionName = sectionName;
            this.balanceAmount = balanceAmount;
            this.feeMonths = feeMonths;
            this.feeDetail = feeDetail;
            this.photoUrl = photoUrl;
        }
    }

    public class BalanceAdapter
            extends RecyclerView.Adapter {

        public List<BalanceStudent> students;

        /**
         * Holds the caller's list itself, so later changes to it appear after a notify call.
         */
        public BalanceAdapter(List<BalanceStudent> students, Context context) {
            this.students = students;
        }

        @Override
        public int getItemCount() {
            return this.students.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int index) {

            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.cv_item_defaulter_student, parent, false);

            return new BalanceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {

            final BalanceAdapter.BalanceViewHolder viewHolder = (BalanceAdapter.BalanceViewHolder) holder;
            BalanceStudent student = students.get(index);
            // Shown as campus/student/session, e.g. 12, 57 and 3 give 12/57/3.
            viewHolder.rollNoView.setText(student.campusCode + "/" + student.studentId + "/" + student.sessionCode);
            viewHolder.nameView.setText(student.studentName);
            viewHolder.fatherView.setText(student.fatherName);
            viewHolder.classView.setText(student.className + " - " + student.sectionName);
            // Both numbers share one view, joined by " - ".
            viewHolder.mobileView.setText(student.mobileNo + " - " + student.alternatePhone);

            // Drop the trailing comma from the month list
            String months = student.feeMonths.replace(" ", "");
            // An empty month string gives an empty last character, so the substring call is never
            // made on it.
            String lastChar = months.isEmpty() ? "" : months.substring(months.length() - 1, months.length());
            if (lastChar.equals(",")) {
                // Only one trailing comma goes, e.g. "Jan, Feb," becomes "Jan,Feb," and then
                // "Jan,Feb"; "Jan,," ends as "Jan,".
                months = months.substring(0, months.length() - 1);
            }
            // E.g. balance 1500 with months "Jan,Feb" shows Rs. 1500 (Jan,Feb); empty months show
            // empty brackets.
            viewHolder.balanceView.setText("Rs. " + Integer.toString(student.balanceAmount) + " (" + months + ")");
            viewHolder.feeDetailView.setText(student.feeDetail);

            // Clear the listener left from this holder's previous student before the setChecked
            // calls below.
            viewHolder.checkBox.setOnCheckedChangeListener(null);

            String url = student.photoUrl;

            // With an empty URL no photo load starts and the photo view and progress bar are left
            // unchanged.
            if (!url.equals("")) {
                OkHttpClient okHttpClient = new OkHttpClient();
                com.jakewharton.picasso.OkHttp3Downloader downloader = new com.jakewharton.picasso.OkHttp3Downloader(okHttpClient);
                Picasso.Builder builder = new Picasso.Builder(context);
                builder.downloader(downloader);
                builder.build();

                // Photos are cached per student ID, e.g. 57 maps to parentPortal/57.jpg on
                // external storage.
                String path = "/parentPortal/" + student.studentId + ".jpg";
                File f = new File(Environment.getExternalStorageDirectory(), path);

                // Use the locally stored photo if there is one, otherwise load it from the URL
                if (f.exists()) {
                    Picasso.with(context).load(f).into(viewHolder.photoView, null);
                    // No callback is given for the file load, so the spinner is hidden here.
                    viewHolder.progressBar.setVisibility(View.GONE);
                } else {

                    RequestCreator requestCreator = Picasso.with(context).load(url);
                    // The error_detail drawable replaces the photo if the download fails.
                    requestCreator.error(R.drawable.error_detail);
                    requestCreator.into(viewHolder.photoView, new ImageLoadCallback(this, viewHolder));
                    // The URL is requested twice: once into the view and once into a target that
                    // saves the photo as f.
                    ImageSaveTarget target = new ImageSaveTarget(f);
                    Picasso.with(context).load(url).into(target);
                }
            }

            // The first bind after a reload toggles the selection of the whole list
            if (selectAllPending) {
                selectAllPending = false;
                // Right after a load allSelected is false, so every student in the adapter's list,
                // bound or not, is marked selected and copied into selectedStudents, and
                // allSelected flips to true.
                if (!allSelected) {
                    student.selected = true;
                    for (BalanceStudent item : students) {
                        item.selected = true;
                    }
                    selectedStudents.clear();
                    selectedStudents.addAll(students);
                } else {
                    // Runs only when a load is pending while allSelected is true; clears every
                    // flag and the selection list.
                    for (BalanceStudent item : students) {
                        item.selected = false;
                    }
                    selectedStudents.clear();
                    viewHolder.checkBox.setChecked(false);
                }
                allSelected = !allSelected;
            }
            // Set from the flag after any toggle above, so the box shows the updated state.
            viewHolder.checkBox.setChecked(student.selected);
            // Attached last, so binding the state above doesn't trigger it.
            viewHolder.checkBox.setOnCheckedChangeListener(new BalanceCheckListener(this, student));
        }

        public class BalanceViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {

            public TextView rollNoView, nameView, fatherView, classView, mobileView, balanceView, feeDetailView;
            public ImageView photoView;
            public CheckBox checkBox;
            public ProgressBar progressBar;

            public BalanceViewHolder(View itemView) {
                super(itemView);

                rollNoView = (TextView) itemView.findViewById(R.id.tvFsrID);
                nameView = (TextView) itemView.findViewById(R.id.tvStdName);
                fatherView = (TextView) itemView.findViewById(R.id.tvFather);
                classView = (TextView) itemView.findViewById(R.id.tvClass);
                mobileView = (TextView) itemView.findViewById(R.id.tvMobileNo);

                balanceView = (TextView) itemView.findViewById(R.id.tvBalance);
                feeDetailView = (TextView) itemView.findViewById(R.id.tvFeeDetail);

                photoView = (ImageView) itemView.findViewById(R.id.imgStd);
                checkBox = (CheckBox) itemView.findViewById(R.id.chkStd);
                progressBar = (ProgressBar) itemView.findViewById(R.id.loading);
                // onClick fires for user clicks only, not for setChecked during binding.
                checkBox.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // getAdapterPosition() gives the holder's adapter position, and it is used to look up the
                // activity's own students list, so that list and the adapter's list must stay in
                // the same order.
                int index = getAdapterPosition();
                CheckBox box = (CheckBox) v;
                // isChecked already holds the toggled value when onClick runs.
                if (box.isChecked()) {
                    selectedStudents.add(FamilyBalanceActivity.this.students.get(index));
                } else {
                    // Compared by reference since equals isn't overridden; removing an absent
                    // student does nothing.
                    selectedStudents.remove(FamilyBalanceActivity.this.students.get(index));
                }
                // Every row is rebound from its student's selected flag.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Arms the select-all toggle, empties the list and detaches the adapter before posting.
     * students, recyclerView, the radio buttons and the search fields must be set before the first
     * call.
     */
    public void loadStudents() {

        selectAllPending = true;
        allSelected = false;
        students.clear();
        recyclerView.setAdapter(null);

        // This dialog is shared with both result listeners.
        ProgressDialog dialog = new ProgressDialog(context);
        HashMap<String, String> params = StringConcatUtil.createParams(dialog, "Loading Students...");

        params.put("schoolCode", SessionManager.schoolCode);
        params.put("email", email);
        params.put("pwd", password);
        params.put("campusID", Integer.toString(campusId));
        params.put("sesID", Integer.toString(sessionId));
        params.put("familyID", Integer.toString(familyId));

        // With neither button checked, selectionCriteria is left out; search text is sent only for
        // Selected.
        if (allRadio.isChecked()) {
            params.put("selectionCriteria", "All");
        } else if (selectedRadio.isChecked()) {
            params.put("selectionCriteria", "Selected");
            params.put("searhedStudentID", searchIdField.getText().toString());
            params.put("searhedStudentName", searchNameField.getText().toString());
        }

        String url = SessionManager.baseUrl + "parents/defaulterStudentList.php";

        JsonPostRequest request = new JsonPostRequest(
                this, Request.Method.POST, url,
                new JSONObject(params), new BalanceResponseListener(this, dialog), new ServerErrorListener(this, dialog));

        // Queued asynchronously; results come back through the two listeners.
        RequestQueueHolder.getInstance(context).requestQueue.add(request);
    }

    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_family_balance);
        context = this;

        session = new SessionManager(context);
        // A true result from checkLogin ends the activity before session data is read or views are
        // found, leaving adView null.
        if (session.checkLogin()) {
            this.finish();
            return;
        }
        sessionData = session.getUserDetails();
        email = sessionData.get("email");
        password = sessionData.get("password");
        // A missing or non-numeric stored ID makes Integer.parseInt throw here.
        campusId = Integer.parseInt(sessionData.get("campusID"));
        sessionId = Integer.parseInt(sessionData.get("sesID"));
        familyId = Integer.parseInt(sessionData.get("familyID"));

        new AppInitializer(context);

        controlPanel = (LinearLayout) findViewById(R.id.controlPanelLayout);
        controlPanel.setVisibility(View.GONE);
        searchIdField = (EditText) findViewById(R.id.etSearchedStudentID);
        searchNameField = (EditText) findViewById(R.id.etSearchedStudentName);

        criteriaGroup = (RadioGroup) findViewById(R.id.radioGroup);
        allRadio = (RadioButton) findViewById(R.id.rdoAll);
        selectedRadio = (RadioButton) findViewById(R.id.rdoSelected);

        criteriaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // All reloads right away; Selected only reveals the search panel for the Show
                // button.
                if (checkedId == R.id.rdoAll) {
                    controlPanel.setVisibility(View.GONE);
                    loadStudents();
                } else if (checkedId == R.id.rdoSelected) {
                    controlPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        showButton = (Button) findViewById(R.id.btnShow);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStudents();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Created before loadStudents, which empties it, is first called.
        students = new ArrayList<>();

        // First load, made after the list, views and radio buttons are ready.
        loadStudents();

        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdLoadListener(this));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Null when onCreate returned early.
        if (adView != null) {
            adView.destroy();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Ad pauses before the activity and, in onResume, resumes after it.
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
