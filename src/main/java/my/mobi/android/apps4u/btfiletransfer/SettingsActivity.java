/*
 * Hosts the preferences screen and reports to its caller, with result code 6, whether any
 * preference was changed. The activity enables the up button and posts a transaction that puts a
 * SettingsFragment into the content view. The fragment loads the preference XML and keeps the
 * launch and exit list summaries matched to their chosen entries. On any change to those lists it
 * sets the activity's settingsChanged flag through the static accessors. The result is set on back
 * press, on up navigation and on every fragment pause, and the flag is saved in the instance state
 * bundle.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Only the fragment's change listeners ever set this, and they set it to true. Nothing shown
     * here clears it back to false.
     */
    private boolean settingsChanged = false;

    @Override
    public void onBackPressed() {
        if (settingsChanged) {
            // The result is set before super.onBackPressed() so it is in place when the activity
            // finishes. With no change, no result is set here.
            setResult(6);
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("settingsChanged", settingsChanged);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across recreation (a rotation), so result 6 still follows a change made before it.
        settingsChanged = savedInstanceState != null && savedInstanceState.getBoolean("settingsChanged");

        final ActionBar actionBar = getSupportActionBar();
        // This needs a theme that provides an action bar, because getSupportActionBar() returns
        // null otherwise.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The transaction is posted, so it runs after onCreate returns rather than inside it.
        // Using replace instead of add means a fragment restored after recreation is swapped out,
        // not stacked under a new one.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getFragmentManager()
                        .beginTransaction()
                        .replace(android.R.id.content, new SettingsFragment())
                        .commit();
            }
        });

    }

    public static class SettingsFragment extends PreferenceFragment {

        public SettingsFragment() {
            // Enables the options menu so the fragment receives the up (home) item in
            // onOptionsItemSelected.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences);

            final SettingsActivity activity = (SettingsActivity) getActivity();
            // The keys launch_action and exit_action must exist in R.xml.preferences as list
            // preferences; otherwise the cast fails or the next line fails on null.
            final ListPreference launchPreference = (ListPreference) findPreference("launch_action");
            // set the summary from current preference value
            launchPreference.setSummary(launchPreference.getEntry());

            launchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(final Preference pref, final Object newValue) {
                    // The value is stored before the summary is read, so getEntry() returns the
                    // label of the new choice rather than the old one.
                    launchPreference.setValue(newValue.toString());
                    // set the summary from new preference value
                    pref.setSummary(launchPreference.getEntry());
                    setSettingsChanged(activity, true);
                    return true;
                }
            });

            final ListPreference exitPreference = (ListPreference) findPreference("exit_action");
            // set the summary from current preference value
            exitPreference.setSummary(exitPreference.getEntry());

           exitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(final Preference pref, final Object newValue) {
                    exitPreference.setValue(newValue.toString());
                    // set the summary from new preference value
                    pref.setSummary(exitPreference.getEntry());
                    setSettingsChanged(activity, true);
                    return true;
                }
            });


        }

        @Override
        public boolean onOptionsItemSelected(final MenuItem item) {

            switch (item.getItemId()) {
                case android.R.id.home:
                    // Sets the result before finish(), so the caller sees code 6 only when a
                    // change was made.
                    if (SettingsActivity.isSettingsChanged(((SettingsActivity) getActivity()))) {
                        getActivity().setResult(6);
                    }
                    getActivity().finish();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Setting the result on every pause covers exits that go through neither back nor up.
            // Because the flag is never cleared, the result stays 6 once any change has happened.
            if (SettingsActivity.isSettingsChanged(((SettingsActivity) getActivity()))) {
                getActivity().setResult(6);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen,
                                             final Preference preference) {

            if (preference != null) {
                // Finds the Credits entry by its displayed title, ignoring case. It then shows the
                // CREDITS asset text in a cancelable dialog whose Ok button only dismisses it.
                if (preference.getTitle() != null && preference.getTitle()
                        .toString()
                        .equalsIgnoreCase("Credits")) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("CREDITS");
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                        }
                    });
                    alertDialog.setMessage(CreditsReader.readCredits(getActivity()));
                    alertDialog.create()
                            .show();
                }

            }
            // Returns false for every click, including Credits, so the framework's default
            // handling still runs.
            return false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflating with a null parent means the root layout_ attributes in prefs_layout are
            // not applied against the container.
            return inflater.inflate(R.layout.prefs_layout, null);
        }
    }

    /**
     * Static accessors let the nested fragment read and set the flag; activity must not be null.
     */
    static void setSettingsChanged(SettingsActivity activity, boolean settingsChanged) {
        activity.settingsChanged = settingsChanged;


    }

    static boolean isSettingsChanged(SettingsActivity activity) {
        return activity.settingsChanged;
    }

}
