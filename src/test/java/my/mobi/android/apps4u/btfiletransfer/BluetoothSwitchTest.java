/*
 * Tests the home screen's Bluetooth switch against a shadow adapter. home() grants storage, writes
 * the launch_action preference and then builds the activity, so the activity reads both at
 * startup. Turning the switch on asks for BLUETOOTH_CONNECT when it is not held and starts the
 * enable request for a result. Each activity result, whether a cancelled enable or a return from
 * settings, resets the switch from the adapter's real state.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.preference.PreferenceManager;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** The home screen's Bluetooth switch (android:onClick onToggleClicked) and its resync on every return. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSwitchTest {

    private MainActivity activity;
    private Switch toggle;

    private void home() {
        AppTestSupport.grantStorage();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("launch_action", "no_action").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        toggle = activity.findViewById(R.id.togglebutton);
    }

    /**
     * Setting this shadow's state stands for Bluetooth being turned on or off outside the app.
     */
    private static ShadowBluetoothAdapter bluetooth() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter());
    }

    @Test
    public void switchOnAsksForConnectAndStartsTheEnableRequestAndEachReturnResyncs() {
        home();
        // Without CONNECT, one click both requests the permission (code 2) and starts the enable
        // request (code 0). The switch shows on until a result comes back.
        toggle.performClick();
        assertTrue(toggle.isChecked());
        ShadowActivity.PermissionsRequest permission = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, permission.requestCode);
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, permission.requestedPermissions[0]);
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, enable.requestCode);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

        // A cancelled enable leaves the adapter off, and the switch follows it back to off.
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertFalse(toggle.isChecked());

        // The settings screen returns with code 6. The adapter is turned on in between, and the
        // switch picks that up from the result.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6, settings.requestCode);
        bluetooth().setEnabled(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(toggle.isChecked());
    }

    @Test
    public void switchOffTurnsTheAdapterOffAndOnWithConnectHeldAsksNothing() {
        // The adapter is on and the permission is granted before the activity is built, so the
        // switch starts checked.
        bluetooth().setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        home();
        assertTrue(toggle.isChecked());

        // Switching off disables the adapter directly, with no activity for result.
        toggle.performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With CONNECT already held, switching on skips the permission request and only starts the
        // enable request.
        toggle.performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void switchOnWithoutBluetoothShowsTheToastAndStaysOff() {
        // With no adapter support, the click only toasts and the switch falls back to off.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        home();
        toggle.performClick();
        assertEquals("Device does not support Bluetooth", ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
    }
}
