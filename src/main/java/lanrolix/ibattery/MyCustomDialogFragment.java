/*
 * Builds the About dialog as a plain AlertDialog on the hosting activity, titled with the app name
 * and holding the about text.
 */
package lanrolix.ibattery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * The About dialog that MainActivity.showAboutDialog() shows: the app's name and what it
 * does, closed with OK or Back.
 */
public class MyCustomDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The null listener leaves the OK button with only the dialog's default dismiss.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.about)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
