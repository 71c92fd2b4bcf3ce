/*
 * Reads the signed-in Google account from a private SharedPreferences file via a process-wide
 * singleton. The default account id is read first, then the account JSON stored under a key built
 * from a prefix and that id; getSignedInAccount returns null when either is missing or the JSON
 * fails to parse.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class SignInAccountCache {

    private final Lock lock;
    @GuardedBy("lock")
    private final SharedPreferences preferences;
    @GuardedBy(value="instanceLock")
    private static SignInAccountCache instance = null;
    private static final Lock instanceLock = new ReentrantLock();

    /**
     * Package-private; getInstance passes the application context, so the singleton holds no
     * activity.
     */
    SignInAccountCache(Context context) {
        lock = new ReentrantLock();
        preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static SignInAccountCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            // The first context wins; later calls get the same instance whatever context they
            // pass.
            if (instance == null) {
                instance = new SignInAccountCache(context.getApplicationContext());
            }
            return instance;
        }
        finally {
            instanceLock.unlock();
        }
    }

    public GoogleSignInAccount getSignedInAccount() {
        String accountId = getStoredString("defaultGoogleSignInAccount");
        if (TextUtils.isEmpty(accountId)) {
            return null;
        }
        String json = getStoredString(SignInAccountCache.buildKey("googleSignInAccount", accountId));
        if (json == null) {
            return null;
        }
        try {
            return GoogleSignInAccount.zab(json);
        }
        catch (JSONException e) {
            return null;
        }
    }

    protected final String getStoredString(String key) {
        this.lock.lock();
        try {
            // A missing key yields null, not an empty string.
            return this.preferences.getString(key, null);
        }
        finally {
            this.lock.unlock();
        }
    }

    private static final String buildKey(String prefix, String value) {
        // String.valueOf makes a null value count as the four characters of "null"; prefix
        // googleSignInAccount with id 42 gives googleSignInAccount:42, capacity 2 + 1 + 19 = 22.
        int length = String.valueOf(value).length();
        return new StringBuilder(length + 1 + prefix.length()).append(prefix).append(":").append(value).toString();
    }
}
