/*
 * Drives the home screen's options menu under Robolectric and checks what each item does: the
 * Bluetooth name dialog with its permission, enable and unsupported branches, the system Bluetooth
 * settings screen, the store and developer pages, the share text and the feedback mail. Each test
 * builds the home activity through AppTestSupport.home after setUp has granted storage, clicks a
 * menu item through the activity shadow, and then reads the latest dialog, toast or started intent
 * that Robolectric recorded. Shadow state is set before the click because the menu handlers read
 * it when the item is chosen: the adapter's enabled flag and name, Bluetooth support and the build
 * fields.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.click;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.grantStorage;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Items 5, 6 and 10 of issue 4: the home screen's Bluetooth name and settings, rate, more apps, share and feedback. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /**
     * Prefix the rate, more-apps and share items must build on; tests append details?id= plus the
     * package name, or developer?id=.
     */
    private static final String STORE = "https://play.google.com/store/apps/";

    @Before
    public void setUp() {
        // Runs before every test, so each home screen here starts with storage already granted.
        grantStorage();
    }

    /**
     * Returns the most recent AlertDialog Robolectric has recorded, or null when none has been
     * shown, so callers check it right after the click.
     */
    private static AlertDialog choose(MainActivity home, int item) {
        shadowOf(home).clickMenuItem(item);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A Bluetooth adapter that is on, named as given; the app may use it once BLUETOOTH_CONNECT is granted. */
    private static BluetoothAdapter adapterOn(String name) {
        // Uses the shadowed default adapter, the same instance the activity reads, as the later
        // check of adapter.getName() bears out.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Turns the adapter on through the shadow, without going through an enable request.
        shadowOf(adapter).setEnabled(true);
        adapter.setName(name);
        return adapter;
    }

    @Test
    public void bluetoothNameAsksForConnectThenShowsTheNameAndRenamesTheAdapter() {
        BluetoothAdapter adapter = adapterOn("Phone");
        MainActivity home = home();

        // Without BLUETOOTH_CONNECT the item shows no dialog and requests that permission with
        // request code 2.
        assertNull(choose(home, R.id.action_bluetooth_identity));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked.requestedPermissions[0]);

        // Grants the permission on the application shadow instead of feeding a permission result
        // back, then clicks again; this time the dialog opens prefilled with the adapter's current
        // name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AlertDialog dialog = choose(home, R.id.action_bluetooth_identity);
        EditText name = dialog.findViewById(R.id.InputEditText);
        assertEquals("Phone", name.getText().toString());
        name.setText("Desk");
        // The positive button writes the edited text to the adapter.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Desk", adapter.getName());
    }

    @Test
    public void anEmptyBluetoothNameIsRefused() {
        // Granted before the activity is built, so the first click goes straight to the name
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = adapterOn("Phone");
        AlertDialog dialog = choose(home(), R.id.action_bluetooth_identity);

        ((EditText) dialog.findViewById(R.id.InputEditText)).setText("");
        // An empty name closes the dialog with a toast and is never written, so the adapter keeps
        // the name Phone.
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertFalse(dialog.isShowing());
        assertEquals("Empty Bluetooth Name", ShadowToast.getTextOfLatestToast());
        assertEquals("Phone", adapter.getName());
    }

    @Test
    public void bluetoothNameOffersToEnableAnAdapterThatIsOffAndToastsWithoutOne() {
        // No adapterOn here, so the default adapter is off and the item offers to enable it
        // instead of showing the name dialog.
        MainActivity home = home();
        AlertDialog offer = choose(home, R.id.action_bluetooth_identity);
        assertEquals("Bluetooth Not Enabled. Do you want to Enable Now?", shadowOf(offer).getMessage());
        // Yes starts ACTION_REQUEST_ENABLE for a result with request code 0.
        click(offer, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult enable = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(0, enable.requestCode);

        // Once Bluetooth is reported unsupported, the same item only shows a toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        shadowOf(home).clickMenuItem(R.id.action_bluetooth_identity);
        assertEquals("This device not supports Bluetooth", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothSettingsItemStartsTheSystemScreen() {
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_bluetooth_admin);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void storeAndDeveloperPagesOpenWhereABrowserCanShowThem() {
        MainActivity home = home();
        // No activity resolves an https VIEW intent yet, so the rate item starts nothing.
        shadowOf(home).clickMenuItem(R.id.actionbar_rate);
        assertNull(shadowOf(home).getNextStartedActivity());

        // Registers an activity with an https VIEW filter in the shadow package manager, so the
        // store intents resolve and are started.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(home).clickMenuItem(R.id.actionbar_rate);
        // Rate opens the details page for this package; more apps opens a developer page whose id
        // is checked only by its prefix.
        assertEquals(Uri.parse(STORE + "details?id=" + home.getPackageName()), shadowOf(home).getNextStartedActivity().getData());
        shadowOf(home).clickMenuItem(R.id.actionbar_more_apps);
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith(STORE + "developer?id="));
    }

    @Test
    public void shareAppSendsTheStoreLink() {
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.actionbar_share);
        Intent share = shadowOf(home).getNextStartedActivity();
        // The share intent is started as ACTION_SEND itself, and its text contains the details
        // link built from the package name.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE + "details?id=" + home.getPackageName()));
    }

    @Test
    public void feedbackMailCarriesTheDeviceAndAppVersions() {
        // The build fields are set before the click so that the mail body picks them up; the
        // expected Acme X1 shows the manufacturer is written with a capital first letter.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("X1");
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.actionbar_send_feedback);
        // The started intent wraps the mail in EXTRA_INTENT; the inner intent is a mailto SENDTO.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Device: Acme X1"));
        assertTrue(body.contains("Android version: " + Build.VERSION.RELEASE));
        // The app version is expected as 1.0.
        assertTrue(body.contains("App version: 1.0"));
    }
}
