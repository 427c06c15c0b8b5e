/*
 * Handles the payment-history reply. It dismisses the progress dialog and stores the "result"
 * array on the activity as jsonPayments. Then it either shows the first row's ERROR text or builds
 * one PaymentRecord per row into activity.payments and binds a new PaymentHistoryAdapter over that
 * list to the RecyclerView.
 */
package app.main.core.handlers;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.gallefen.parentsportal.activities.PaymentHistoryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the family's payment history from paymentHistory.php, or shows the server's ERROR row.
 */
public class PaymentHistoryResponseListener implements Response.Listener<JSONObject> {

    public final PaymentHistoryActivity activity;
    public final ProgressDialog dialog;

    public PaymentHistoryResponseListener(PaymentHistoryActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {

        dialog.dismiss();

        try {
            // Assigned before the ERROR check, so the activity keeps the raw array even when an
            // error dialog is shown.
            activity.jsonPayments = response.getJSONArray("result");

            // An empty array makes getJSONObject(0) throw JSONException. The catch only prints it,
            // so nothing is listed or shown.
            if (activity.jsonPayments.getJSONObject(0).has("ERROR")) {

                activity.helper.showMessageDialog(activity.context, "Payment History",
                        activity.jsonPayments.getJSONObject(0).getString("ERROR"), false);

            } else {

                for (int i = 0; i < activity.jsonPayments.length(); ++i) {
                    JSONObject row = activity.jsonPayments.getJSONObject(i);
                    // Fee amounts are read with optString like every other field, so they reach
                    // PaymentRecord as text, with "" for a missing key. Values are passed by
                    // position and must match the constructor's order.
                    activity.payments.add(activity.new PaymentRecord(row.optString("studentId"),
                            row.optString("registrationId"), row.optString("transactionId"),
                            row.optString("particulars"), row.optString("classFee"), row.optString("studentFee"),
                            row.optString("receivedFee"), row.optString("receiptNo"), row.optString("monthName")));
                }

                activity.adapter = activity.new PaymentHistoryAdapter(activity.payments, activity.context);
                activity.recyclerView.setAdapter(activity.adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
