/*
 * Static helpers for runtime permissions, with German dialogs. Each request method returns at once
 * if the permission is granted. Otherwise, if Android advises a rationale, it shows an explanation
 * whose OK button gets a listener holding the activity; if not, it calls the matching ask method
 * directly. Ask methods use fixed request codes: 1 location, 2 write storage, 3 read storage, 4
 * contacts, 5 calendar. onRequestPermissionsResult sends code 1 to the host's location handling
 * and codes 2–5 to result dialogs.
 */
package org.jallator.android.moapp2.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import org.jallator.android.moapp2.mainactivity.ActivityHost;

public class PermissionHelper {
    /**
     * Package-private so the listener classes log under the same tag.
     */
    static final String TAG = PermissionHelper.class.getName();

    /**
     * Get the permission label using the permission string
     */
    private static String getPermissionLabel(String permission) {
        // Unmapped permissions, such as CAMERA, get "-" and a warning log.
        String label = "-";
        int position = -1;
        // Works in two steps: permission to index, then index to label; an index of -1 falls
        // through to the default branch. A switch on a null String throws NullPointerException.
        switch (permission) {
            case android.Manifest.permission.ACCESS_FINE_LOCATION:
                position = 0;
                break;
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                position = 1;
                break;
            case android.Manifest.permission.READ_EXTERNAL_STORAGE:
                position = 2;
                break;
            case Manifest.permission.WRITE_CONTACTS:
                position = 3;
                break;
            case Manifest.permission.WRITE_CALENDAR:
                position = 4;
                break;
        }

        switch (position) {
            case 0:
                label = "Aktueller Standort";
                break;
            case 1:
                label = "SD-Karte schreiben";
                break;
            case 2:
                label = "SD-Karte lesen";
                break;
            case 3:
                label = "Kontakte schreiben";
                break;
            case 4:
                label = "Kalender schreiben";
                break;
            default:
                Log.w(TAG, "No translation for permission " + permission + " configured");
                break;
        }
        return label;
    }

    /**
     * Shows a result dialog. Results will be granted, denied or withNeverShowAgain
     */
    private static void showPermissionResult(Activity activity, int request, String permission, int result) {
        String permissionLabel = getPermissionLabel(permission);
        switch (result) {
            // After a denial, a true rationale flag offers to ask again. A false one usually means
            // the user chose "don't ask again", so only the settings dialog is left.
            case PackageManager.PERMISSION_DENIED:
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    showRationaleDialog(activity, request, permission, permissionLabel);
                } else {
                    showSettingsDialog(activity, permissionLabel);
                }
                break;
            case PackageManager.PERMISSION_GRANTED:
                showGrantedDialog(activity, permissionLabel);
                break;
            // Other result codes are only logged.
            default:
                Log.w(TAG, "showPermissionRequestResultDialog: Unrecoginized code: " + result);
                break;
        }
    }


    /**
     * Offers to request the permission again
     */
    private static void showRationaleDialog(Activity activity, int requestCode, String permission, String permissionLabel) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Berechtigung (" + permissionLabel + ") erforderlich")
                .setMessage("Die gewählte Funktion steht ohne die erforderlichen Berechtigungen nicht zur Verfügung.");
        final android.content.DialogInterface.OnClickListener negativeButton = new PermissionDeniedListener();
        alertDialog.setNegativeButton("OK", negativeButton);
        // Asks for the same permission with the same request code, so the answer comes back
        // through the same branch of onRequestPermissionsResult.
        final android.content.DialogInterface.OnClickListener positiveButton = new PermissionRequestListener(activity, permission, requestCode);
        alertDialog.setPositiveButton("Berechtigung anfragen", positiveButton);
        alertDialog.show();
    }



    /**
     * Offers to open the app settings
     */
    private static void showSettingsDialog(Activity activity, String permissionLabel) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Berechtigung (" + permissionLabel + ") erforderlich")
                .setMessage("Die gewählte Funktion steht ohne die erforderlichen Berechtigungen nicht zur Verfügung. Sie können diese in den App-Einstellungen unter Berechtigungen gewähren.");
        final android.content.DialogInterface.OnClickListener negativeButton = new PermissionNeverAskListener();
        alertDialog.setNegativeButton("OK", negativeButton);
        final android.content.DialogInterface.OnClickListener positiveButton = new OpenSettingsListener(activity);
        alertDialog.setPositiveButton("Einstellungen öffnen", positiveButton);
        alertDialog.show();
    }


    /**
     * Takes one permission and one result, so the caller splits the framework's arrays. Example:
     * code 3, DENIED, rationale still allowed → rationale dialog, whose retry asks again with code
     * 3.
     */
    public static void onRequestPermissionsResult(Activity activity, ActivityHost activityHost, int requestCode, String permission, int result) {
        Log.d(TAG, "handleRequestPermissionsResult: RequestCode: " + requestCode + " permission: " + permission + " code: " + result);
        switch (requestCode) {
            // Location shows no dialog: a denial does nothing; a grant starts location updates,
            // then reloads the web view.
            case 1:
                if (result == PackageManager.PERMISSION_GRANTED) {
                    activityHost.requestLocationUpdates();
                    activityHost.reloadWebView();
                }
                break;

            // Storage, contacts and calendar share the dialog flow, keyed by their permission.
            case 4:
            case 5:
            case 2:
            case 3:
                showPermissionResult(activity, requestCode, permission, result);
                break;
            // Unknown codes are only logged.
            default:
                Log.w(TAG, "handleRequestPermissionsResult: Unknown requestCode: " + requestCode);
                break;
        }
    }

    /**
     * A simple notification with Ok button only
     */
    private static void showGrantedDialog(Activity activity, String permissionLabel) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Berechtigung (" + permissionLabel + ") erteilt")
                .setMessage("Die gewählte Funktion ist jetzt verfügbar. Bitte führen Sie die Aktion erneut aus.");
        final android.content.DialogInterface.OnClickListener positiveButton =
                new PermissionGrantedClickListener();
        alertDialog.setPositiveButton("OK", positiveButton);
        alertDialog.show();
    }

    public static void requestFineLocationPermission(Activity activity) {
        // If already granted, nothing is requested and a warning is logged.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "requestAccessFineLocationPermission called with" +
                    " granted ACCESS_FINE_LOCATION permission");
            return;
        }
        // The request waits for the dialog's OK button. There is no negative button, so dismissing
        // the dialog leaves the permission unrequested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("Zugriff auf aktuellen Standort erlauben?")
                    .setMessage("Inhalte rund um den aktuellen Standort können dargestellt und mit Distanzangabe angezeigt werden.");
            final android.content.DialogInterface.OnClickListener positiveButton =
                    new AskFineLocationListener(activity);
            alertDialog.setPositiveButton("OK", positiveButton);
            alertDialog.show();
        }
        else {
            // Runs on the first request and after "don't ask again"; in the second case the system
            // denies at once, and code 1 shows nothing.
            askFineLocation(activity);
        }
    }

    public static void requestReadExternalStoragePermission(Activity activity) {
        // Same flow as location. A grant or denial here later reaches showPermissionResult through
        // code 3.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "requestAccessReadExternalStorage called with" +
                    " granted READ_EXTERNAL_STORAGE permission");
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("Lesenden Zugriff auf die SD-Karte erlauben?")
                    .setMessage("Mit dieser Erlaubnis kann die App auf bereits gespeicherte Bilder zugreifen (z.B. über Galerie).");
            final android.content.DialogInterface.OnClickListener positiveButton =
                    new AskReadStorageListener(activity);
            alertDialog.setPositiveButton("OK", positiveButton);
            alertDialog.show();
        }
        else {
            askReadExternalStorage(activity);
        }
    }

    public static void requestWriteExternalStoragePermission(Activity activity) {
        // Same flow, with code 2.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "requestAccessWriteExternalStorage called with" +
                    " granted WRITE_EXTERNAL_STORAGE permission");
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("Schreibenden Zugriff auf die SD-Karte erlauben?")
                    .setMessage("Mit dieser Erlaubnis können Sie über die App angebotene Dateien herunterladen.");
            final android.content.DialogInterface.OnClickListener positiveButton =
                    new AskWriteStorageListener(activity);
            alertDialog.setPositiveButton("OK", positiveButton);
            alertDialog.show();
        }
        else {
            askWriteExternalStorage(activity);
        }
    }

    public static void requestWriteCalendarPermission(Activity activity) {
        // Same flow, with code 5.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "requestWriteCalendarPermission called with" +
                    " granted WRITE_CALENDAR permission");
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CALENDAR)) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("Schreibenden Zugriff auf den Kalender erlauben?")
                    .setMessage("Mit dieser Erlaubnis können Sie über die App neue Termine hinzufügen (Events).");
            final android.content.DialogInterface.OnClickListener positiveButton =
                    new AskWriteCalendarListener(activity);
            alertDialog.setPositiveButton("OK", positiveButton);
            alertDialog.show();
        }
        else {
            askWriteCalendar(activity);
        }
    }

    public static void requestWriteContactsPermission(Activity activity) {
        // Same flow, with code 4.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "requestWriteContactsPermission called with" +
                    " granted WRITE_CONTACTS permission");
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CONTACTS)) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("Schreibenden Zugriff auf die Kontakte erlauben?")
                    .setMessage("Mit dieser Erlaubnis können Sie über die App neue Kontakte hinzufügen.");
            final android.content.DialogInterface.OnClickListener positiveButton =
                    new AskWriteContactsListener(activity);
            alertDialog.setPositiveButton("OK", positiveButton);
            alertDialog.show();
        }
        else {
            askWriteContacts(activity);
        }
    }

    /**
     * Request Permission ACCESS_FINE_LOCATION directly
     */
    static void askFineLocation(Activity activity) {
        // Code 1 must match the location branch in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Request Permission READ_EXTERNAL_STORAGE directly
     */
    @SuppressLint("InlinedApi")
    static void askReadExternalStorage(Activity activity) {
        // Code 3 is the read-storage code; showPermissionResult gets the permission string from
        // the result.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
    }

    /**
     * Request Permission WRITE_CALENDAR directly
     */
    static void askWriteCalendar(Activity activity) {
        // Code 5 is the calendar code.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_CALENDAR}, 5);
    }

    /**
     * Request Permission WRITE_CONTACTS directly
     */
    static void askWriteContacts(Activity activity) {
        // Code 4 is the contacts code.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_CONTACTS}, 4);
    }

    /**
     * Request Permission WRITE_EXTERNAL_STORAGE directly
     */
    static void askWriteExternalStorage(Activity activity) {
        // Code 2 is the write-storage code.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }
}
