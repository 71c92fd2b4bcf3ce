/*
 * Exercises MainActivity's start sequence. When all-files access is missing it opens the access
 * screen and then asks for the storage permission; after that it applies the launch_action
 * preference (prompt_enable_bluetooth, enable_bluetooth or no_action) to the adapter and the
 * toggle switch. It also covers the close question on back together with the exit_action
 * preference, and the rate-me dialog, which is gated on a start count and on the first_start time
 * kept in the library's preferences. Each test writes its preferences before building the
 * activity, because the activity reads them during setup. The adapter shadow field wraps the
 * default adapter the activity uses, so its enabled state is what the activity sees.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.androidsx.rateme.RateMeDialogTimer;

/** The home screen: start, launch action, exit and the rate prompt (API 30+ storage path; the SDK here is 35). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * One day in milliseconds, used to move the rate-me first start back in time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final BtFileTransferApp app = (BtFileTransferApp) RuntimeEnvironment.getApplication();
    /**
     * Shadow of the same default adapter the activity uses; tests set its enabled state before
     * building the activity.
     */
    private final ShadowBluetoothAdapter bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter());

    private MainActivity home(String launchAction) {
        // commit rather than apply, so the value is stored before setup runs through onCreate to
        // onResume; each call builds a new activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("launch_action", launchAction).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Shared storage present, all-files access not granted yet. */
    private void noStorageAccess() {
        // Adds an external dir so that shared storage exists, then sets the all-files app op to
        // MODE_DEFAULT; the activity treats that as not granted and starts the access screen.
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    private static boolean switchOn(Activity activity) {
        return ((Switch) activity.findViewById(R.id.togglebutton)).isChecked();
    }

    private static boolean enableRequested(Activity activity) {
        // Removes the next for-result start from the shadow's queue, so a second call sees the
        // start after it, or null.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next != null && next.requestCode == 0 && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.intent.getAction());
    }

    @Test
    public void startAsksForAllFilesAccessThenAppliesTheLaunchActionAfterTheGrant() {
        // The application object already holds its storage, thumbnail loader and app icon loader
        // before any activity is built.
        assertNotNull(app.getStorage());
        assertNotNull(app.getThumbnailLoader());
        assertNotNull(app.getAppIconLoader());
        noStorageAccess();

        MainActivity activity = home("prompt_enable_bluetooth");
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Missing access sends the user to the per-package all-files access screen with request
        // code 2296, and the null check after it shows nothing else starts until that screen
        // returns.
        assertEquals(2296, screen.requestCode);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, screen.intent.getAction());
        assertEquals("package:" + app.getPackageName(), screen.intent.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Returning still without access falls back to a READ_EXTERNAL_STORAGE request with code
        // 100. Granting it runs the deferred launch action, here the enable request, while the
        // switch stays off because the adapter is still off.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(enableRequested(activity));
        assertFalse(switchOn(activity));
    }

    @Test
    public void accessGrantedOnTheAllFilesScreenAppliesTheLaunchActionOnReturn() {
        noStorageAccess();
        MainActivity activity = home("prompt_enable_bluetooth");
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();

        // Access switched on while the screen was open is found on return even with
        // RESULT_CANCELED, so the activity checks the app op, not the result code, and goes
        // straight to the launch action.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertTrue(enableRequested(activity));
    }

    @Test
    public void storageRefusedShowsTheToastAndLeavesBluetoothAlone() {
        noStorageAccess();
        MainActivity activity = home("enable_bluetooth");
        // Consumes the access screen start.
        shadowOf(activity).getNextStartedActivityForResult();

        // Denying the permission shows the toast and skips the launch action, so enable_bluetooth
        // leaves the adapter off.
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Storage permission not granted"));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(switchOn(activity));
    }

    @Test
    public void launchActionPromptStartsTheEnableRequest() {
        // With storage granted, setup goes straight to the launch action, which for
        // prompt_enable_bluetooth is the enable request.
        AppTestSupport.grantStorage();
        MainActivity activity = home("prompt_enable_bluetooth");
        assertTrue(enableRequested(activity));
        assertFalse(switchOn(activity));
    }

    @Test
    public void launchActionEnableOrAnAdapterAlreadyOnChecksTheSwitchAndNoActionLeavesItOff() {
        AppTestSupport.grantStorage();
        // enable_bluetooth turns the adapter on directly, with no enable request, and the switch
        // follows the adapter.
        MainActivity activity = home("enable_bluetooth");
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(switchOn(activity));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The adapter is still on from the previous activity, so prompt_enable_bluetooth has
        // nothing to ask and only checks the switch.
        activity = home("prompt_enable_bluetooth");
        assertTrue(switchOn(activity));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With the adapter off, no_action neither enables it nor prompts.
        bluetooth.setEnabled(false);
        activity = home("no_action");
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(switchOn(activity));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private static AlertDialog pressBack(Activity activity) {
        // Dispatches a full press, down then up, and expects the close question as the latest
        // dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Close ?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void backAsksToCloseAndYesTurnsBluetoothOffWhenExitActionSaysSo() {
        AppTestSupport.grantStorage();
        bluetooth.setEnabled(true);
        // exit_action is stored before the activity is built; with disable_bluetooth, confirming
        // the close turns the adapter off as well as finishing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("exit_action", "disable_bluetooth").commit();
        MainActivity activity = home("no_action");

        click(pressBack(activity), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void backWithNoKeepsTheHomeScreenAndTheDefaultExitKeepsBluetoothOn() {
        AppTestSupport.grantStorage();
        bluetooth.setEnabled(true);
        MainActivity activity = home("no_action");

        AlertDialog dialog = pressBack(activity);
        // No dismisses the dialog and keeps the activity; with no exit_action stored, confirming
        // the close leaves the adapter on.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        click(pressBack(activity), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void rateDialogShowsOnStartAfterFifteenStartsAndADayNotBefore() {
        AppTestSupport.grantStorage();
        // no_action keeps the launch action from adding its own dialog or start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("launch_action", "no_action").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The rate-me library's own preferences file; the first start has already stored a
        // positive first_start time there.
        SharedPreferences rateMe = app.getSharedPreferences(RateMeDialogTimer.PREFERENCES, Context.MODE_PRIVATE);
        long firstStart = rateMe.getLong("first_start", 0);
        assertTrue(firstStart > 0);
        // Moving first_start back by a day meets the time condition, which leaves the start count
        // as the only gate.
        rateMe.edit().putLong("first_start", firstStart - DAY).commit();

        // Setup was start 1. Each pass checks that no dialog is shown and then cycles stop and
        // start, which counts one more start; after the 14th pass the activity is at start 15, and
        // the dialog shows.
        for (int starts = 1; starts < 15; starts++) {
            assertNull(rateDialog(controller));
            controller.pause().stop().start().resume();
        }
        DialogFragment dialog = rateDialog(controller);
        assertTrue(dialog.getDialog().isShowing());
        dialog.dismiss();

        // Resetting first_start to now fails the day condition again, so a further start shows
        // nothing even with more than fifteen starts.
        rateMe.edit().putLong("first_start", System.currentTimeMillis()).commit();
        controller.pause().stop().start().resume();
        assertNull(rateDialog(controller));
    }

    private static DialogFragment rateDialog(ActivityController<MainActivity> controller) {
        // Runs posted main-looper work and pending fragment transactions, so a dialog shown during
        // onStart or onResume is attached before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().getFragmentManager().executePendingTransactions();
        return (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("custom-dialog");
    }
}
