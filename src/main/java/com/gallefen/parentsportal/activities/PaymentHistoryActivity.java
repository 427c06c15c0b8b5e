/*
 * Shows the payment history of the family stored in the session. onCreate stops early when
 * session.checkLogin() returns true. Otherwise it reads the stored email, password, session id and
 * family id. It posts them with the school code and a fixed campus id to the payment-history
 * endpoint. PaymentHistoryResponseListener gets the reply and the open progress dialog, and
 * ServerErrorListener gets failures. PaymentRecord holds one row as display strings, and
 * PaymentHistoryAdapter binds a list of them into cv_item_payment_history rows through
 * PaymentViewHolder. A banner ad is loaded in onCreate and paused, resumed and destroyed along
 * with the activity lifecycle.
 */
package com.gallefen.parentsportal.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import app.main.CrashHandler;
import app.main.AdLoadListener;
import app.main.core.handlers.PaymentHistoryResponseListener;
import app.main.callbacks.ServerErrorListener;
import app.callbacks.JsonPostRequest;
import app.util.AppInitializer;
import app.util.DialogHelper;
import app.util.RequestQueueHolder;
import app.util.ActivityRegistry;
import app.util.SessionManager;
import com.android.volley.Request;

import com.google.android.gms.ads.AdView;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHistoryActivity extends AppCompatActivity {

    public Context context;

    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    /**
     * Created as an empty list in onCreate, before the request is queued.
     */
    public List<PaymentRecord> payments;
    public JSONArray jsonPayments;

    public DialogHelper helper = new DialogHelper();
    public HashMap<String, String> loginDetails;

    public String email;
    public String password;
    public int familyId;
    public SessionManager session;
    /**
     * Fixed at 1 and sent as campusID; unlike sessionId and familyId it is not read from the
     * session.
     */
    public int campusId = 1;
    public int sessionId;
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Installed first so that an exception thrown later in onCreate, such as a failed
        // parseInt, reaches CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.activity_payment_history);

        ActivityRegistry.activities.add(this);

        context = this;

        session = new SessionManager(this);
        // When checkLogin() returns true the activity finishes and returns here, so no session
        // value is read and no request or ad is started.
        if(session.checkLogin()) {
            finish();
            return;
        }

        // get user data from session
        loginDetails = session.getUserDetails();

        email = loginDetails.get("email");
        password = loginDetails.get("password");
        // Integer.parseInt throws NumberFormatException when the stored value is null or not
        // numeric; the parsed ids are turned back into strings for the request body.
        sessionId = Integer.parseInt(loginDetails.get("sesID"));
        familyId = Integer.parseInt(loginDetails.get("familyID"));

        new AppInitializer(getApplicationContext());

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        // Tells RecyclerView that its own size does not change when the adapter contents change,
        // so it can skip a relayout on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        payments = new ArrayList<>();

        // Shown before the request is queued and handed to both listeners, so whichever one
        // handles the outcome holds it.
        ProgressDialog progDailog = new ProgressDialog(context);
        progDailog.setMessage("Loading Student's Balance info...");
        progDailog.show();

        // Every value in the body is a string, e.g. familyId 205 goes out as "205" under familyID.
        HashMap<String, String> postParam = new HashMap<>();
        postParam.put("schoolCode", SessionManager.schoolCode);
        postParam.put("email", email);
        postParam.put("pwd", password);
        postParam.put("campusID", Integer.toString(campusId));
        postParam.put("sesID", Integer.toString(sessionId));
        postParam.put("familyID", Integer.toString(familyId));

        String urlForPayHistory = SessionManager.baseUrl + "parents/paymentHistory.php";
        // The credentials go in the JSON body together with the family and session ids.
        JsonPostRequest request = new JsonPostRequest(this,
                Request.Method.POST, urlForPayHistory, new JSONObject(postParam),
                new PaymentHistoryResponseListener(this, progDailog),
                new ServerErrorListener(this, progDailog));

        // Queuing is asynchronous: onCreate carries on to the ad setup while the request is
        // pending, and the outcome arrives through the two listeners.
        RequestQueueHolder.getInstance(context).requestQueue.add(request);

        //setup and load ads
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdLoadListener(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * One payment row; every field is kept as the string to display, so no amount is parsed or
     * summed here.
     */
    public class PaymentRecord{
        public String studentId;
        public String registrationId;
        public String transactionId;
        public String particulars;
        public String classFee;
        public String studentFee;
        public String receivedFee;
        public String receiptNo;
        public String monthName;

        public PaymentRecord(
                String studentId,
                String registrationId,
                String transactionId,
                String particulars,
                String classFee,
                String studentFee,
                String receivedFee,
                String receiptNo,
                String monthName)
        {
            this.studentId = studentId;
            this.registrationId = registrationId;
            this.transactionId = transactionId;
            this.particulars = particulars;
            this.classFee = classFee;
            this.studentFee = studentFee;
            this.receivedFee = receivedFee;
            this.receiptNo = receiptNo;
            this.monthName = monthName;
        }
    }

    public class PaymentHistoryAdapter extends RecyclerView.Adapter {
        public List<PaymentRecord> payments;

        /**
         * The context argument is not stored; rows are inflated from the parent view's context
         * instead.
         */
        public PaymentHistoryAdapter(List<PaymentRecord> payments, Context context){
            this.payments = payments;
        }

        // number of rows
        @Override
        public int getItemCount() {
            // Reads the current size of the list it was given, so rows added to that list show
            // only once the adapter is notified.
            return payments.size();
        }

        // creates the view holder for a row
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cv_item_payment_history, viewGroup, false);
            // Every holder this adapter creates is a PaymentViewHolder, and the cast in
            // onBindViewHolder depends on that.
            return new PaymentViewHolder(v);
        }

        // fills a row with the payment at position i
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            PaymentViewHolder paymentViewHolder = (PaymentViewHolder) viewHolder;
            PaymentRecord payment = payments.get(i);
            // Ids get a label prefix, e.g. studentId "17" shows as "Student ID: 17", while fees,
            // particulars and month are shown as they are.
            paymentViewHolder.studentIdView.setText("Student ID: " + payment.studentId);
            paymentViewHolder.registrationIdView.setText("Reg. ID: " + payment.registrationId);
            paymentViewHolder.transactionIdView.setText("Trans. ID: " + payment.transactionId);
            paymentViewHolder.particularsView.setText(payment.particulars);
            paymentViewHolder.classFeeView.setText(payment.classFee);
            paymentViewHolder.studentFeeView.setText(payment.studentFee);
            paymentViewHolder.receivedFeeView.setText(payment.receivedFee);
            paymentViewHolder.receiptNoView.setText("Receipt No: " + payment.receiptNo);
            paymentViewHolder.monthNameView.setText(payment.monthName);

        }

        /**
         * Finds each TextView once per inflated row, so binding only sets text.
         */
        public class PaymentViewHolder extends RecyclerView.ViewHolder {

            public TextView studentIdView;
            public TextView registrationIdView;
            public TextView transactionIdView;
            public TextView particularsView;
            public TextView classFeeView;
            public TextView studentFeeView;
            public TextView receivedFeeView;
            public TextView receiptNoView;
            public TextView monthNameView;

            public PaymentViewHolder(View itemView) {
                super(itemView);

                studentIdView = (TextView)itemView.findViewById(R.id.tvStudentID);
                registrationIdView = (TextView)itemView.findViewById(R.id.tvRegistrationID);
                transactionIdView = (TextView)itemView.findViewById(R.id.tvFdID);
                particularsView = (TextView)itemView.findViewById(R.id.tvParticulars);
                classFeeView = (TextView)itemView.findViewById(R.id.tvClassFee);
                studentFeeView = (TextView)itemView.findViewById(R.id.tvStudentFee);
                receivedFeeView = (TextView)itemView.findViewById(R.id.tvReceivedFee);
                receiptNoView = (TextView)itemView.findViewById(R.id.tvReceiptNo);
                monthNameView = (TextView)itemView.findViewById(R.id.tvMonthName);
            }

        }


    }

    @Override
    public void onBackPressed() {
        // Releases the ad view before the default back handling runs.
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
        // The ad pauses before super.onPause and, below, resumes after super.onResume, so it only
        // runs while the activity is in the foreground.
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
