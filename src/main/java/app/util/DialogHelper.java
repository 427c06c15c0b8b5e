/*
 * Builds and shows an AlertDialog with the given title and message and one OK button, whose empty
 * listener just lets the dialog dismiss.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

public class DialogHelper {
     
    public void showMessageDialog(Context context, String title, String message,Boolean success) {
         
        AlertDialog alertDialog;
 
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
     
        alertDialog.setMessage(message);
 
        // A null success shows no icon, true the success drawable and false the fail one; testing
        // null first avoids an unboxing NullPointerException.
        if (success!=null){
        	alertDialog.setIcon((success) ? R.drawable.success : R.drawable.fail);
        }
 
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
 
        alertDialog.show();
    }
    
}
