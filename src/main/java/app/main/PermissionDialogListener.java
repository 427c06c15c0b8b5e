package app.main;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.gallefen.parentsportal.MainActivity;

/**
 * Positive button of the storage permission explanation: asks for the permission with the home
 * screen's request code.
 */
public class PermissionDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public PermissionDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The answer arrives in MainActivity's permission result callback, tagged with
        // permissionRequestCode, so both sides must use the same code.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                activity.permissionRequestCode);
    }
}
