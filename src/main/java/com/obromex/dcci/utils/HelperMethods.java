package com.obromex.dcci.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.obromex.dcci.customviews.MyDialog;

public class HelperMethods {

    /**
     * True when the permission is already granted; asks the user nothing.
     */
    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * For a permission the system will no longer ask for: shows the message and offers to open
     * this app's settings page, where the user can allow it by hand.
     */
    public static void promptSettings(final Activity activity, String message) {
        // OK opens settings and Cancel does nothing more, so the permission stays as it was unless
        // the user changes it there.
        MyDialog.MyDialogcall mc = new MyDialog.MyDialogcall() {

            @Override
            public void ok() {
                // This action opens the details page of one app, and the "package:" URI below
                // picks which one: here this app's own page.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }

            @Override
            public void cancel() {
            }
        };

        // The activity hosts the dialog and is also the context that starts the settings screen in
        // ok().
        MyDialog myDialog = new MyDialog(activity, mc);
        myDialog.setTitle("Permission");
        myDialog.setMessage(message);
        myDialog.setIscancel(false);
        myDialog.setTitle_ok_btn("Settings");
        myDialog.setTitle_cancel_btn("Cancel");
        // Both buttons are shown so the user can decline as well as go to settings.
        myDialog.setCancelButtonVisibility(true);
        myDialog.setOkButtonVisibility(true);
        myDialog.showMyCustomDialog();
    }
}
