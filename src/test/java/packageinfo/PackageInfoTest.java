/*
 * Robolectric tests that PackageHelper answers permission, package and label queries from the
 * shadowed package manager, and that its instant-app check follows the calling uid to its package.
 * install() registers a second package, and each assertion depends on the flag or uid change made
 * just before it.
 */
package packageinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PackageInfoTest {

    private static final String OTHER = "org.example.other";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    private final PackageHelper helper = new PackageHelper(app);

    /**
     * Returns the info as the shadow holds it, since a test later sets flags on it and expects the
     * helper to see them.
     */
    private ApplicationInfo install() {
        PackageInfo info = new PackageInfo();
        info.packageName = OTHER;
        info.requestedPermissions = new String[]{Manifest.permission.CAMERA};
        // Flags pair with requestedPermissions by index; GRANTED is why OTHER's CAMERA check below
        // passes without a runtime grant.
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = OTHER;
        info.applicationInfo.nonLocalizedLabel = "Other";
        packages.installPackage(info);
        return packages.getInternalMutablePackageInfo(OTHER).applicationInfo;
    }

    @Test
    public void packageHelperAnswersFromThePackageManager() throws Exception {
        install();
        assertEquals(PackageManager.PERMISSION_GRANTED, helper.checkPackagePermission(Manifest.permission.CAMERA, OTHER));
        // The app's own grant is separate from OTHER's install record, so it is granted before
        // checkSelfPermission is asked.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, helper.checkSelfPermission(Manifest.permission.CAMERA));
        assertEquals(OTHER, helper.getAppInfo(OTHER, 0).packageName);
        assertEquals(OTHER, helper.getPackageInfo(OTHER, 0).packageName);
        assertEquals("Other", helper.getAppLabel(OTHER).toString());
        assertEquals("Other", helper.getAppLabelAndIcon(OTHER).first.toString());
        assertNotNull(helper.getAppLabelAndIcon(OTHER).second);
        try {
            // An unknown package must throw, not yield a null label.
            helper.getAppLabel("org.example.missing");
            fail();
        } catch (PackageManager.NameNotFoundException expected) {
        }
    }

    @Test
    public void instantAppChecksAskAboutTheCaller() {
        ApplicationInfo own = packages.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // With no calling uid set, the caller is the app itself, so flagging its own info makes
        // the check true.
        own.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        assertTrue(helper.isCallerInstantApp());
        own.privateFlags &= ~ApplicationInfo.PRIVATE_FLAG_INSTANT;
        assertTrue(InstantAppCheck.isInstantApp(app));
        ApplicationInfo other = install();
        // A uid with no package name must give false, not throw.
        ShadowBinder.setCallingUid(12345);
        assertFalse(helper.isCallerInstantApp());
        packages.setNameForUid(12345, OTHER);
        assertFalse(helper.isCallerInstantApp());
        // Only flagging OTHER, the package now behind the uid, flips the answer.
        other.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        assertTrue(helper.isCallerInstantApp());
    }
}
