/*
 * Builds the settings screen: the activity refreshes the stored preferences, then puts a
 * PreferencesFragment into its content layout. The fragment fills itself from the preferences XML
 * and attaches two listeners. One gives the notify-distance field a numeric keyboard. The other
 * passes a picked language to Common.setLanguage and records the change as a flag in the default
 * shared preferences.
 */
package com.dratalio.android.cartool;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

/**
 * Settings screen: date and time formats, currency, language and the service notify distance.
 * All are stored as Strings in the default shared preferences.
 */
public class Preferences extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        // Runs before the fragment is attached, on every creation of this screen.
        Common.refreshPreferences(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_ll, new PreferencesFragment()).commit();
    }

    public static class PreferencesFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            EditTextPreference notifyDistance = findPreference(getString(R.string.pref_service_notifidist_key));
            notifyDistance.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(@NonNull EditText editText) {
                    // Only the keyboard and input type change; what is typed is still saved as a
                    // String, as every setting here is.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            });
            // A new language marks the open screens for a restart in refreshPreferences.
            findPreference(getString(R.string.pref_language_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (Common.setLanguage(getActivity(), (String) newValue)) {
                        // commit() writes at once, so the flag is stored before this listener
                        // returns.
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .putBoolean(Common.PREF_LANGCHANGED, true).commit();
                    }
                    // True lets the new language be saved even when setLanguage returned false and
                    // no flag was set.
                    return true;
                }
            });
        }
    }
}
