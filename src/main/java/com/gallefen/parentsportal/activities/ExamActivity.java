/*
 * Leaves at once when no sign-in is active. Otherwise it posts the stored family details to the
 * server's studentList endpoint and fills a list with one "name (class)" line per student row. The
 * rows are kept in students in the same order as the list lines, so a tap at position i opens
 * ResultListActivity with row i's IDs, names, class and picture URL. An "ERROR" row in the answer
 * is shown in a message dialog instead.
 */
package com.gallefen.parentsportal.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.JsonPostRequest;
import app.main.callbacks.ServerErrorListener;
import app.shared.common.helpers.StringConcatUtil;
import app.util.DialogHelper;
import app.util.RequestQueueHolder;
import app.util.SessionManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the family's children; a tap on one opens that child's exam results.
 */
public class ExamActivity extends AppCompatActivity {

    public Context context;
    public SessionManager session;
    public DialogHelper dialogHelper = new DialogHelper();
    public ListView studentListView;
    /**
     * Set from each response's "result" array, even when that array carries an error row.
     */
    public JSONArray students;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        context = this;

        session = new SessionManager(context);
        // checkLogin is true when no sign-in is active in this run; returning right after finish
        // keeps the list setup and the request from running.
        if (session.checkLogin()) {
            finish();
            return;
        }

        studentListView = findViewById(R.id.lvStudents);
        studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position i matches row i because the list lines are built from students in array
                // order.
                openResults(students.optJSONObject(position));
            }
        });

        // getUserDetails reads the stored sign-in; a missing text key comes back as "" and a
        // missing ID as "0".
        loadStudents(session.getUserDetails());
    }

    public void loadStudents(HashMap<String, String> details) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        // createParams has already shown the progress dialog; both listeners of this request
        // dismiss it.
        HashMap<String, String> params = StringConcatUtil.createParams(progressDialog, "Loading Students...");
        params.put("schoolCode", SessionManager.schoolCode);
        params.put("email", details.get("email"));
        params.put("pwd", details.get("password"));
        params.put("campusID", details.get("campusID"));
        params.put("sesID", details.get("sesID"));
        params.put("familyID", details.get("familyID"));
        params.put("selectionCriteria", "All");

        JsonPostRequest request = new JsonPostRequest(this, Request.Method.POST,
                SessionManager.baseUrl + "parents/studentList.php",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        progressDialog.dismiss();

                        try {
                            students = response.getJSONArray("result");

                            // An empty array throws here; the catch only logs it, leaving the
                            // dialog closed and the list empty.
                            if (students.getJSONObject(0).has("ERROR")) {
                                dialogHelper.showMessageDialog(context, "Students",
                                        students.getJSONObject(0).getString("ERROR"), false);
                            } else {
                                ArrayList<String> names = new ArrayList<>();
                                for (int i = 0; i < students.length(); ++i) {
                                    JSONObject row = students.getJSONObject(i);
                                    // optString gives "" for a missing field, so a row with
                                    // std_name "Student One" and class_ "5-A" shows "Student One
                                    // (5-A)", and a row with neither field shows " ()".
                                    names.add(row.optString("std_name") + " (" + row.optString("class_") + ")");
                                }
                                // Each answer builds a new adapter that replaces any earlier one.
                                studentListView.setAdapter(new ArrayAdapter<String>(context,
                                        android.R.layout.simple_list_item_1, names));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new ServerErrorListener(this, progressDialog));

        // The request runs on the app's shared queue, and Volley delivers its listeners on the
        // main thread.
        RequestQueueHolder.getInstance(context).requestQueue.add(request);
    }

    /**
     * optInt gives 0 and optString gives "" for missing fields, so a row without "reg" still opens
     * the screen, with REGISTRATION_ID 0.
     */
    public void openResults(JSONObject row) {
        Intent intent = new Intent(context, ResultListActivity.class);
        intent.putExtra("STUDENT_ID", row.optInt("std_id"));
        intent.putExtra("REGISTRATION_ID", row.optInt("reg"));
        intent.putExtra("STUDENT_NAME", row.optString("std_name"));
        intent.putExtra("FATHER_NAME", row.optString("father_name"));
        intent.putExtra("CLASS_NAME", row.optString("class_"));
        intent.putExtra("IMG_STD_URL", row.optString("pic_url"));
        startActivity(intent);
    }
}
