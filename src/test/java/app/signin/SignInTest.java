/*
 * Checks that SignInAccountCache is one instance per context and reads the account that the
 * library's Storage saved. It returns null when nothing is stored or the stored entry can't be
 * parsed.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signedInAccountIsReadBackFromTheServedStorage() {
        Context context = RuntimeEnvironment.getApplication();
        SignInAccountCache cache = SignInAccountCache.getInstance(context);
        assertSame(cache, SignInAccountCache.getInstance(context));
        assertNull(cache.getSignedInAccount());
        GoogleSignInAccount account = GoogleSignInAccount.zaa("42", null, "a@example.com", "A", null, null, null,
                4_000_000_000L, "account-1", new HashSet<>(Set.of(new Scope("email"))));
        Storage.getInstance(context).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        GoogleSignInAccount read = cache.getSignedInAccount();
        assertEquals("42", read.getId());
        assertEquals("a@example.com", read.getEmail());
        // Storage keeps the account under this preferences file, keyed by the id passed to zaa as
        // account-1.
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.signin", 0);
        // Invalid JSON in place of the saved account makes the cache return null rather than
        // throw. Because it now returns null, the cache holds no copy of the account it read
        // before.
        preferences.edit().putString("googleSignInAccount:account-1", "{").commit();
        assertNull(cache.getSignedInAccount());
        preferences.edit().remove("googleSignInAccount:account-1").commit();
        // With the key removed there is nothing to read, so the result is null again.
        assertNull(cache.getSignedInAccount());
    }
}
