/*
 * Shows the daily diary of a family's students for a chosen date, with a photo and a selection
 * check box for each student. onCreate reads the stored login and ends the activity at once if
 * SessionManager.checkLogin() reports true. It then wires the date picker, the All/Selected radio
 * choice and the Show button, and starts the banner ad. loadStudents posts the session values,
 * date and criteria to parents/daily_diary.php through the shared Volley queue and hands the reply
 * to StudentsResponseListener. StudentAdapter binds each StudentDiary to a card, and the activity
 * fields students, selectedStudents, selectAllPending and allSelected are shared between loading,
 * binding and the check box handlers.
 */
package com.gallefen.parentsportal.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.AdLoadListener;
import app.callbacks.JsonPostRequest;
import app.main.callbacks.ImageLoadCallback;
import app.main.ImageSaveTarget;
import app.main.core.listeners.StudentCheckListener;
import app.main.callbacks.ServerErrorListener;
import app.main.core.listeners.StudentsResponseListener;
import app.util.AppInitializer;
import app.util.DialogHelper;
import app.util.RequestQueueHolder;
import app.util.SessionManager;

import app.shared.common.helpers.StringConcatUtil;
import com.android.volley.Request;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.gms.ads.AdView;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyDiaryActivity extends AppCompatActivity
{
    public LinearLayout controlPanelLayout;
    public TextView diaryDateText;
    public RadioButton selectedRadio;
    public RadioButton allRadio;
    public RadioGroup radioGroup;
    public EditText studentIdInput;
    public EditText studentNameInput;
    public Button showButton;
    public RecyclerView recyclerView;
    /**
     * Rows from the server reply. loadStudents empties this list before each request, and
     * StudentViewHolder.onClick reads its rows from here rather than from the adapter's own list
     * field.
     */
    public List<StudentDiary> students;
    /**
     * StudentViewHolder.onClick notifies this adapter in full after each check change.
     * loadStudents detaches the adapter from the RecyclerView but leaves this field as it is.
     */
    public RecyclerView.Adapter adapter;
    public Context context;
    /**
     * Set by loadStudents and consumed once by the next onBindViewHolder, which then toggles the
     * selection of every row.
     */
    public boolean selectAllPending;
    /**
     * Records whether the last consumed select-all pass ticked (true) or cleared (false) every
     * row. It is reset to false on each load, so the first pass after a load ticks all rows.
     */
    public boolean allSelected;
    public SessionManager sessionManager;
    public DialogHelper dialogHelper = new DialogHelper();
    /**
     * Students currently ticked. It is kept in step by the select-all pass in onBindViewHolder and
     * by StudentViewHolder.onClick.
     */
    public ArrayList<StudentDiary> selectedStudents = new ArrayList<>();
    /**
     * Parsed from the stored session strings in onCreate and sent back as decimal strings with
     * every diary request.
     */
    public int campusId;
    public int sessionId;
    public int familyId;
    /**
     * Stored login values, sent under the keys email and pwd in each diary request.
     */
    public String email;
    public String password;
    public HashMap<String, String> sessionData;
    public AdView adView;
    public JSONArray diaryArray;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_diary);

        context = this;
        sessionManager = new SessionManager(context);
        // When checkLogin() returns true, the activity closes before any session value is read,
        // and nothing after this point runs.
        if(sessionManager.checkLogin()) {
            finish();
            return;
        }
        sessionData = sessionManager.getUserDetails();
        email = sessionData.get("email");
        password = sessionData.get("password");
        // Integer.parseInt throws NumberFormatException on null or non-numeric text, so campusID,
        // sesID and familyID must hold decimal numbers in the stored session.
        campusId = Integer.parseInt(sessionData.get("campusID"));
        sessionId = Integer.parseInt(sessionData.get("sesID"));
        familyId = Integer.parseInt(sessionData.get("familyID"));

        new AppInitializer(context);

        controlPanelLayout = findViewById(R.id.controlPanelLayout);
        studentIdInput = findViewById(R.id.etSearchedStudentID);
        studentNameInput = findViewById(R.id.etSearchedStudentName);
        diaryDateText = findViewById(R.id.tvSelectedDiaryDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The date defaults to today in yyyy-MM-dd form, which is the same form the picker writes
        // and loadStudents sends as diaryDate.
        diaryDateText.setText(sdf.format(Calendar.getInstance().getTime()));
        diaryDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v)
            {
                // The picker always opens at today's date, not at the date currently shown in
                // diaryDateText.
                final Calendar c = Calendar.getInstance();
                final int year = c.get(Calendar.YEAR);
                final int month = c.get(Calendar.MONTH);
                final int day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet (DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay)
                    {
                        // DatePicker months are zero-based, so one is added before single-digit
                        // months and days get a leading zero. For example, month index 2 becomes 3
                        // and then "03", and day 7 becomes "07", which keeps the text in
                        // yyyy-MM-dd form.
                        ++selectedMonth;
                        String strMonth = Integer.toString(selectedMonth);
                        String strDay = Integer.toString(selectedDay);
                        if (String.valueOf(selectedMonth).length() <= 1) {
                            strMonth = StringConcatUtil.concatInt("0", selectedMonth);
                        }
                        if(String.valueOf(selectedDay).length() <= 1) {
                            strDay = StringConcatUtil.concatInt("0", selectedDay);
                        }
                        diaryDateText.setText(selectedYear+"-"+strMonth+"-"+strDay);
                    }
                },year,month,day);
                datePickerDialog.show();
            }
        });
        radioGroup = findViewById(R.id.radioGroup);
        allRadio = findViewById(R.id.rdoAll);
        selectedRadio = findViewById(R.id.rdoSelected);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (RadioGroup group, int checkedId)
            {
                // Choosing All hides the search fields and reloads at once. Choosing Selected only
                // shows the fields, and the list reloads when Show is pressed.
                if(checkedId == R.id.rdoAll) {
                    studentIdInput.setVisibility(View.GONE);
                    studentNameInput.setVisibility(View.GONE);
                    loadStudents();
                }
                else if(checkedId == R.id.rdoSelected) {
                    studentIdInput.setVisibility(View.VISIBLE);
                    studentNameInput.setVisibility(View.VISIBLE);
                }
            }
        });

        showButton = findViewById(R.id.btnShow);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v)
            {
                loadStudents();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        // No adapter is attached here; students starts empty, and loadStudents detaches any
        // adapter before each request.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        students = new ArrayList<>();


        adView = (AdView) findViewById(R.id.adView);
        // Ad events go to AdLoadListener, and the AdView is paused, resumed and destroyed along
        // with the activity lifecycle below.
        adView.setAdListener(new AdLoadListener(this));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Binds StudentDiary rows to cv_item_diary_student cards and applies the pending select-all
     * toggle on the first bind after a load.
     */
    public class StudentAdapter extends RecyclerView.Adapter
    {
        public List<StudentDiary> students;

        /**
         * Keeps the list reference it is given rather than a copy, so changes made to that list
         * show after the next notify.
         */
        public StudentAdapter (List<StudentDiary> Students, Context context)
        {
            this.students = Students;
        }

        // item count
        @Override
        public int getItemCount ()
        {
            return students.size();
        }

        // creates the view holder for one student card
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
        {
            View view = StringConcatUtil.inflate(parent,R.layout.cv_item_diary_student, parent, false);
            return new StudentViewHolder(view);
        }

        // binds one student's diary entry to its view holder
        @Override
        public void onBindViewHolder (RecyclerView.ViewHolder viewHolder, final int position)
        {
            final StudentViewHolder holder = (StudentViewHolder) viewHolder;
            final StudentDiary student = students.get(position);

            // Joins the three ids with slashes; for example, fsrId 12, studentId 345 and sectionId
            // 6 give "12/345/6".
            holder.fsrIdView.setText(student.fsrId + "/" + student.studentId + "/" + student.sectionId);
            holder.studentNameView.setText(student.studentName);
            holder.fatherNameView.setText(student.fatherName);
            StringConcatUtil.appendToView(new StringBuilder().append(student.classCode).append(" - "), student.sectionName, holder.classView);

            // Decodes the five basic XML entities and writes the result back into the model, so
            // every later bind of this row starts from the decoded text. Each of the four diary
            // and note strings must be non-null, or replace throws.
            student.englishDiary = student.englishDiary.replace("&amp;", "&");
            student.englishDiary = student.englishDiary.replace("&lt;", "<");
            student.englishDiary = student.englishDiary.replace("&gt;", ">");
            student.englishDiary = student.englishDiary.replace("&quot;", "\"");
            student.englishDiary = student.englishDiary.replace("&apos;", "'");
            holder.englishDiaryView.setText(student.englishDiary);

            student.englishNote = student.englishNote.replace("&amp;", "&");
            student.englishNote = student.englishNote.replace("&lt;", "<");
            student.englishNote = student.englishNote.replace("&gt;", ">");
            student.englishNote = student.englishNote.replace("&quot;", "\"");
            student.englishNote = student.englishNote.replace("&apos;", "'");
            holder.englishNoteView.setText(student.englishNote);

            student.urduDiary = student.urduDiary.replace("&amp;", "&");
            student.urduDiary = student.urduDiary.replace("&lt;", "<");
            student.urduDiary = student.urduDiary.replace("&gt;", ">");
            student.urduDiary = student.urduDiary.replace("&quot;", "\"");
            student.urduDiary = student.urduDiary.replace("&apos;", "'");
            holder.urduDiaryView.setText(student.urduDiary);

            student.urduNote = student.urduNote.replace("&amp;", "&");
            student.urduNote = student.urduNote.replace("&lt;", "<");
            student.urduNote = student.urduNote.replace("&gt;", ">");
            student.urduNote = student.urduNote.replace("&quot;", "\"");
            student.urduNote = student.urduNote.replace("&apos;", "'");
            holder.urduNoteView.setText(student.urduNote);

            StringConcatUtil.appendToView(StringConcatUtil.newBuilder("Diary Date: "), student.diaryDate, holder.diaryDateView);

            // A recycled holder may still carry the listener of the row it showed before. Removing
            // that listener stops the setChecked calls below from reporting to the old row.
            holder.studentCheckBox.setOnCheckedChangeListener(null);

            String imageUrl = student.imageUrl;

            // An empty imageUrl starts no load, so the image view keeps whatever the layout or an
            // earlier bind of this holder left in it.
            if(!imageUrl.equals("")) {
                OkHttpClient picassoClient = new OkHttpClient();
                com.jakewharton.picasso.OkHttp3Downloader picassoDownloader = new com.jakewharton.picasso.OkHttp3Downloader(picassoClient);
                Picasso.Builder picassoBuilder = new Picasso.Builder(context);
                picassoBuilder.downloader(picassoDownloader);
                picassoBuilder.build();

                // The local path is built from studentId; for example, studentId 345 gives
                // <external storage>/parentPortal/345.jpg.
                StringBuilder imagePathBuilder = new StringBuilder(Environment.getExternalStorageDirectory().getPath());
                StringConcatUtil.appendTo(imagePathBuilder, "/parentPortal/");
                String imagePath = StringConcatUtil.appendIntAndSuffix(imagePathBuilder, student.studentId, ".jpg");
                File imageFile = new File(imagePath);
                // A locally stored copy under <external storage>/parentPortal/<studentId>.jpg is shown first, with
                // no network request.
                if(imageFile.exists()) {
                    Picasso.with(context).load(imageFile).into(holder.studentImage, null);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    // Network load shows error_detail on failure. ImageLoadCallback receives the
                    // holder so it can update the row when the load ends.
                    RequestCreator requestCreator = Picasso.with(context).load(imageUrl);
                    requestCreator.error(R.drawable.error_detail);
                    requestCreator.into(holder.studentImage, new ImageLoadCallback(DailyDiaryActivity.StudentAdapter.this, holder));

                    // A second request for the same URL goes to ImageSaveTarget, which saves it as imageFile,
                    // separate from the display request above.
                    ImageSaveTarget imageTarget = new ImageSaveTarget(imageFile);
                    Picasso.with(context).load(imageUrl).into(imageTarget);
                }
            }

            // Only the first row bound after loadStudents runs this block. With allSelected false,
            // it ticks every student and copies them all into selectedStudents; otherwise it
            // unticks all rows and empties selectedStudents. In both cases allSelected then flips.
            if(selectAllPending) {
                selectAllPending = false;
                if(!allSelected) {
                    student.isSelected = true;
                    for(StudentDiary std : students) {
                        std.isSelected = true;
                    }
                    selectedStudents.clear();
                    selectedStudents.addAll(students);
                } else {
                    for(StudentDiary std : students) {
                        std.isSelected = false;
                    }
                    selectedStudents.clear();
                    holder.studentCheckBox.setChecked(false);
                }
                allSelected = !allSelected;
            }
            // This runs while no listener is attached, so restoring the stored state here triggers
            // no selection handler.
            holder.studentCheckBox.setChecked(student.isSelected);

            // The new listener is given this adapter and the model of the row just bound.
            holder.studentCheckBox.setOnCheckedChangeListener(new StudentCheckListener(this, student));
        }

        /**
         * Holds one card's views and updates selectedStudents when its check box is clicked.
         */
        public class StudentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public TextView fsrIdView, studentNameView, fatherNameView, classView;
            public TextView englishDiaryView, englishNoteView;
            public TextView urduDiaryView, urduNoteView;
            public TextView diaryDateView;
            public ImageView studentImage;
            public CheckBox studentCheckBox;
            public ProgressBar progressBar;

            public StudentViewHolder (View itemView)
            {

                super(itemView);
                fsrIdView = itemView.findViewById(R.id.tvFsrID);
                studentNameView = itemView.findViewById(R.id.tvStdName);
                fatherNameView = itemView.findViewById(R.id.tvFather);
                classView = itemView.findViewById(R.id.tvClass);
                englishDiaryView = itemView.findViewById(R.id.tvEnglishDiary);
                englishNoteView = itemView.findViewById(R.id.tvExtraEnglishNote);
                urduDiaryView = itemView.findViewById(R.id.tvUrduDiary);
                urduNoteView = itemView.findViewById(R.id.tvExtraUrduNote);
                diaryDateView = itemView.findViewById(R.id.tvDiaryDate);
                studentImage = itemView.findViewById(R.id.imgStd);
                studentCheckBox = itemView.findViewById(R.id.chkStd);
                progressBar = itemView.findViewById(R.id.loading);
                // The check box carries both this click handler and the StudentCheckListener set
                // in onBindViewHolder.
                studentCheckBox.setOnClickListener(this);

                InputStream is = null;
                try {
                    // Opening the stream throws IOException when asunaskh.ttf is absent, which
                    // jumps past the typeface calls. The stream serves only as that check and is
                    // closed in finally.
                    AssetManager assetManager = getResources().getAssets();
                    is = assetManager.open("asunaskh.ttf");
                    Typeface customFonts = Typeface.createFromAsset(itemView.getContext().getAssets(), "asunaskh.ttf");
                    urduDiaryView.setTypeface(customFonts);
                    urduNoteView.setTypeface(customFonts);
                } catch (IOException ex) {
                    // font asset missing: keep the default typeface
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onClick (View view)
            {
                // adapter position of this holder
                int pos = getAdapterPosition();
                // The box has already toggled when onClick runs, so checked means the student was
                // just ticked. StudentDiary does not override equals, so remove matches this exact
                // object.
                if(((CheckBox)view).isChecked()) {
                    selectedStudents.add(DailyDiaryActivity.this.students.get(pos));
                } else {
                    selectedStudents.remove(DailyDiaryActivity.this.students.get(pos));
                }
                // Rebinds every row through the activity's adapter field, so each check box is
                // redrawn from its model's isSelected.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * One student's diary entry for the chosen date. isSelected starts false and holds the check
     * box state across rebinds.
     */
    public class StudentDiary
    {
        public int fsrId;
        public int studentId;
        public int sectionId;
        public String studentName;
        public String fatherName;
        public String classCode;
        public String sectionName;
        public String englishDiary;
        public String englishNote;
        public String urduDiary;
        public String urduNote;
        public String diaryDate;
        public String imageUrl;
        public boolean isSelected;

        public StudentDiary (int FsrId, int StudentId, int SectionId, String StudentName, String FatherName, String ClassCode,
                      String SectionName, String EnDiary, String EnNote, String UrduDiary, String UrduNote, String DiaryDate, String ImageUrl)
        {
            fsrId = FsrId;
            studentId = StudentId;
            sectionId = SectionId;
            studentName = StudentName;
            fatherName = FatherName;
            classCode = ClassCode;
            sectionName = SectionName;
            englishDiary = EnDiary;
            englishNote = EnNote;
            urduDiary = UrduDiary;
            urduNote = UrduNote;
            diaryDate = DiaryDate;
            imageUrl = ImageUrl;
        }
    }

    /**
     * Resets the list and selection state, then posts one diary request. The reply goes to
     * StudentsResponseListener and failures go to ServerErrorListener, and both receive the
     * progress dialog built here.
     */
    public void loadStudents ()
    {
        // Arms the select-all pass, so the first row bound from the new reply ticks every student.
        selectAllPending = true;
        allSelected = false;
        students.clear();
        // The list is emptied and the adapter detached, so no cards are shown until the reply is
        // handled.
        recyclerView.setAdapter(null);
        ProgressDialog progressDialog = new ProgressDialog(context);
        // createParams receives the progress dialog and its message and returns the map that
        // becomes the JSON request body.
        HashMap<String, String> params = StringConcatUtil.createParams(progressDialog, "Loading Students...");
        params.put("schoolCode", SessionManager.schoolCode);
        params.put("email", email);
        params.put("pwd", password);
        params.put("campusID", Integer.toString(campusId));
        params.put("sesID", Integer.toString(sessionId));
        params.put("familyID", Integer.toString(familyId));
        // The date is sent exactly as displayed, in yyyy-MM-dd form.
        params.put("diaryDate", diaryDateText.getText().toString());
        // If neither radio button is checked, no selectionCriteria key is sent. With Selected,
        // both search texts are sent under the key names written here, even when empty.
        if(allRadio.isChecked()) {
            params.put("selectionCriteria", "All");
        } else if(selectedRadio.isChecked()) {
            params.put("selectionCriteria", "Selected");
            params.put("searhedStudentID", studentIdInput.getText().toString());
            params.put("searhedStudentName", studentNameInput.getText().toString());
        }
        StudentsResponseListener responseListener = new StudentsResponseListener(this, progressDialog);
        ServerErrorListener errorListener = new ServerErrorListener(this, progressDialog);
        // The endpoint is SessionManager.baseUrl followed by parents/daily_diary.php.
        String url = StringConcatUtil.concat(new StringBuilder(), SessionManager.baseUrl, "parents/daily_diary.php");
        JsonPostRequest jsonRequest = new JsonPostRequest(this, Request.Method.POST, url,
                new JSONObject(params), responseListener, errorListener);
        // Adding the request to the shared queue returns at once, and Volley delivers the reply to
        // the listeners later.
        RequestQueueHolder.getInstance(context).requestQueue.add(jsonRequest);
    }

    @Override
    public void onPause ()
    {
        // The ad is paused before the activity pauses and resumed after it resumes, with a null
        // check on each call.
        if(adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume ()
    {
        super.onResume();
        if(adView != null) adView.resume();
    }

    @Override
    public void onDestroy ()
    {
        // Releases the ad view; onBackPressed also calls destroy before the back navigation goes
        // ahead.
        if(adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        if(adView != null) adView.destroy();
        super.onBackPressed();
    }
} // Activity class
