/*
 * Works SettingsActivity's preference screen as a user would: open builds the activity and waits
 * until the fragment's list has an adapter, tap finds a row by preference key and clicks it, and
 * choose taps a list preference and picks an entry in its dialog. Tests then read stored values
 * from the default SharedPreferences and check the activity's result code, 6 after a list
 * preference changed and RESULT_CANCELED otherwise. The first test also feeds that result back to
 * the home screen to check it resyncs its Bluetooth switch.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, opened from the home screen's menu: the lists, the switches, Credits and the result. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The default preferences file, which the settings screen writes to and the home screen reads.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static PreferenceFragment open(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The fragment may land in android.R.id.content after setup returns, so first the fragment
        // and then its list adapter are polled.
        waitFor(() -> activity.getFragmentManager().findFragmentById(android.R.id.content) != null);
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // Casting getView to ListView relies on the fragment's root view being its list.
        waitFor(() -> fragment.getView() != null && ((ListView) fragment.getView()).getAdapter() != null);
        return fragment;
    }

    private static PreferenceFragment open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    /** Taps the preference's row on the settings list, as the user does. */
    private static void tap(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by key, so taps keep working whatever the row order.
            if (key.equals(((Preference) rows.getItem(i)).getKey())) {
                list.performItemClick(null, i, rows.getItemId(i));
                return;
            }
        }
        // A missing key fails the test instead of silently doing nothing.
        throw new AssertionError("no row " + key);
    }

    /** Taps a list preference and, once its dialog is on screen, chooses the entry at the index. */
    private static void choose(PreferenceFragment fragment, String key, int index) {
        tap(fragment, key);
        // Idle first so the list preference's dialog is showing before it is fetched, then again
        // so the chosen value is stored and the summary updated.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsFromTheMenuStoreTheLaunchActionAndReturnResult6() {
        AppTestSupport.grantStorage();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The home screen starts settings with request code 6, and the same number comes back as
        // the result code below.
        assertEquals(6, started.requestCode);

        PreferenceFragment fragment = open(started.intent);
        Preference launch = fragment.findPreference("launch_action");
        // The summary shows the label of the current value; with nothing stored it is the default
        // entry's label.
        assertEquals("Ask to turn Bluetooth on", launch.getSummary());
        choose(fragment, "launch_action", 1);
        // Entry 1 stores the value enable_bluetooth, and the summary follows the new label at
        // once.
        assertEquals("enable_bluetooth", preferences.getString("launch_action", null));
        assertEquals("Turn Bluetooth on", launch.getSummary());

        Activity settings = fragment.getActivity();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Leaving after a list change sets result 6.
        assertEquals(6, shadowOf(settings).getResultCode());

        // Bluetooth went off meanwhile: the home screen resyncs its switch on the result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Delivers result 6 to the home screen, which rereads the adapter state, so its switch now
        // shows Bluetooth off.
        shadowOf(main).receiveResult(started.intent, 6, null);
        assertFalse(((Switch) main.findViewById(R.id.togglebutton)).isChecked());
    }

    @Test
    public void exitActionShowsTheStoredEntryAndUpReturnsResult6() {
        // Stored before opening so the summary reflects a saved value rather than the default.
        preferences.edit().putString("exit_action", "disable_bluetooth").commit();
        PreferenceFragment fragment = open();
        Preference exit = fragment.findPreference("exit_action");
        assertEquals("Turn Bluetooth off", exit.getSummary());

        choose(fragment, "exit_action", 1);
        assertEquals("no_action", preferences.getString("exit_action", null));
        assertEquals("Do nothing", exit.getSummary());

        Activity settings = fragment.getActivity();
        // The action bar's home (Up) item finishes with the same result as Back.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertEquals(6, shadowOf(settings).getResultCode());
    }

    @Test
    public void switchesAreStoredAndLeavingWithoutAListChangeSetsNoResult() {
        PreferenceFragment fragment = open();
        // Each switch starts off, is turned on by the first tap and off by the second; each
        // getBoolean default is the opposite of the expected value, so a key that was never stored
        // fails too.
        for (String key : new String[] {"show_hidden", "delete_confirmation", "show_all_apps"}) {
            tap(fragment, key);
            assertTrue(key, preferences.getBoolean(key, false));
            tap(fragment, key);
            assertFalse(key, preferences.getBoolean(key, true));
        }

        Activity settings = fragment.getActivity();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Switch changes alone don't set result 6, so the result stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    @Test
    public void creditsShowsTheCreditsAsset() throws Exception {
        PreferenceFragment fragment = open();
        tap(fragment, "credits");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("CREDITS", shadowOf(dialog).getTitle());
        // The expected text is each line of the asset followed by a newline, including the last
        // one, read from the source tree relative to the working directory.
        String credits = String.join("\n", Files.readAllLines(Paths.get("src/main/assets/CREDITS"), StandardCharsets.UTF_8)) + "\n";
        assertEquals(credits, shadowOf(dialog).getMessage().toString());
    }
}
