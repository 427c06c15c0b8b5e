/*
 * Shows the text passed in the launching Intent's "error" extra, after installing a CrashHandler
 * as the default uncaught-exception handler; its gotoHome button handler starts MainActivity.
 */
package app.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallefen.parentsportal.MainActivity;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

public class ErrorActivity extends AppCompatActivity {
    public TextView errorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        CrashHandler handler = new CrashHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        setContentView(R.layout.activity_error);

        errorText = (TextView) findViewById(R.id.error);

        // A missing "error" extra gives null, which the TextView shows as empty text.
        errorText.setText(getIntent().getStringExtra("error"));
    }

    public void gotoHome(View view){
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }
}
