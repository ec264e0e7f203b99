/*
 * Builds the settings screen from a preference XML and keeps titles or summaries showing current
 * values. List-type entries get their titles from a helper. Sleep time, the exception message and
 * the ringtone go through updatePreferenceTitle, which is called once with null at start and again
 * from change listeners with the new value. Sleep time is edited in a custom dialog: a click opens
 * it, and OK saves the value and refreshes the title. mSleepTime is the state shared by that
 * title, the dialog and the save.
 */
package com.lanvivel.missedcallalert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

    String      	TAG = L.Util.getTag(this); 	// It is used to keep LOG
    Context     	mThis = this;
    String			mSleepTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The sleep time is kept in a field because the title and the dialog both read it from
        // there. The default DEF_SLEEPTIME applies until a value is saved.
        mSleepTime = L.Pref.getString(mThis, getString(R.string.pref_sleeptime), Application.DEF_SLEEPTIME);
        addPreferencesFromResource(R.xml.prefs);

        // Service flag OnPreferenceChangeListener
        Preference p = findPreference(getString(R.string.pref_serviceflag));
        // Returning true lets the new value be stored; the listener only logs it.
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.e(TAG, "onCreate(): serviceflag=" + newValue.toString());
                return true;
            }
        });

        // Ringing
        L.String.setTitleWithCurrentArray(SettingsActivity.this,
                R.string.pref_alertinterval,
                R.string.pref_alertinterval_title,
                R.array.alertinterval,
                R.array.alertinterval_value, "1");

        // Ringing count
        L.String.setTitleWithCurrentArray(SettingsActivity.this,
                R.string.pref_alertcount,
                R.string.pref_alertcount_title,
                R.array.alertcount,
                R.array.alertcount_value, "3");

        // Smart service alarm
        L.String.setTitleWithCurrentArray(SettingsActivity.this,
                R.string.pref_smartalert,
                R.string.pref_smartalert_title,
                R.array.smartalert,
                R.array.smartalert_value, "30");

        // Ringing volume limit
        L.String.setTitleWithCurrentArray(SettingsActivity.this,
                R.string.pref_alertvolumelimit,
                R.string.pref_alertvolumelimit_title,
                R.array.alertvolumelimit,
                R.array.alertvolumelimit_value, Application.DEF_MAX_VOLUME);

        // SleepTime
        Preference	pSleepTime = findPreference(getString(R.string.pref_sleeptime));
        // Passing null makes the title show the loaded mSleepTime before any change.
        updatePreferenceTitle(R.string.pref_sleeptime, null);
        pSleepTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The field must be set first, because the sleep-time branch of
                // updatePreferenceTitle reads mSleepTime and ignores newValue.
                mSleepTime = (String)newValue;
                updatePreferenceTitle(R.string.pref_sleeptime, newValue);	// update whose summary
                return true;
            }
        });
        pSleepTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The custom dialog handles editing, and its OK button writes the value itself.
                showAlertDialogSleepTime();
                return true;
            }
        });

        // message listener
        Preference pMessage = findPreference(getString(R.string.pref_exceptionlistxmstext));
        updatePreferenceTitle(R.string.pref_exceptionlistxmstext, null);
        pMessage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                updatePreferenceTitle(R.string.pref_exceptionlistxmstext, newValue);	// update whose summary
                return true;
            }
        });

        // ringtone listener
        Preference pRingtone = findPreference(getString(R.string.pref_ringtone));
        updatePreferenceTitle(R.string.pref_ringtone, null);
        pRingtone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                updatePreferenceTitle(R.string.pref_ringtone, newValue);	// update whose tile
                return true;
            }
        });

    }


    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume() ...");
    }


    /**
     *  Preferenance title set function
     *
     */
    private void updatePreferenceTitle(int resId, Object newValue)
    {
        Preference p = findPreference(getString(resId));

        // The branch is chosen by the preference key's resource id; ids with no branch leave the
        // preference unchanged.
        if (resId == R.string.pref_exceptionlistxmstext)
        {
            String s = L.Pref.getString(mThis, getString(R.string.pref_exceptionlistxmstext), "");
            if (newValue != null)	// when changing preference, it is differ between old-value and new-value
                s = newValue.toString();
            // An empty message falls back to the default message string. Either way it is wrapped
            // in single quotes, e.g. the text abc gives the summary 'abc'.
            if (s.equals(""))
                s = getString(R.string.pref_remotecontrolmessage_defaultvalue);
            p.setSummary(String.format(Locale.ENGLISH, "'%s'", s));
        }
        else if (resId == R.string.pref_sleeptime)
        {
            // This reads mSleepTime rather than a passed value, so callers update the field before
            // calling.
            p.setTitle(getString(R.string.pref_sleeptime_title) + " (" + Application.displaySleepTime(mSleepTime) + ")");
        }
        else if (resId == R.string.pref_ringtone)
        {
            String s = L.Pref.getString(mThis, getString(R.string.pref_ringtone), "");
            if (newValue != null)
                s = newValue.toString();
            // An empty ringtone falls back to the system default ringtone URI, so the summary
            // still shows a name.
            if (s.equals(""))
                s = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();

            // Ringtone title
            String title = Application.displayRingtoneName(mThis, s);
            p.setSummary(String.format(Locale.ENGLISH, "'%s'", title));
        }
        else if (resId == R.string.pref_kakaoflag)
        {
            // It is not used....
            boolean flag = L.Accessibility.isEnabled(mThis);
            String s = L.Util.bool2OnOff(mThis, flag);
            p.setTitle(R.string.pref_kakaoflag_title + " (" + s + ")");
            L.Pref.putBoolean(mThis, getString(R.string.pref_kakaoflag), flag);
        }
    }


    /**
     *  Create AlertDialog: SleepTime preference
     *
     */
    private void showAlertDialogSleepTime()
    {
        LayoutInflater	inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout	sleepTimeLayout = (LinearLayout)inflater.inflate(R.layout.dialog_sleeptime, null);

        // put time string
        Application.putSleepTimeOnAlertDialog(sleepTimeLayout, mSleepTime);

        AlertDialog.Builder alert = new AlertDialog.Builder(mThis);
        alert.setTitle(R.string.pref_sleeptime_title)
                .setView(sleepTimeLayout)
                .setNegativeButton(R.string.dw_btn_cancel, null)
                .setPositiveButton(R.string.dw_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK updates the field, then the title, then storage. Cancel has a null
                        // listener and just dismisses, leaving both the field and the stored value
                        // unchanged.
                        mSleepTime = Application.getSleepTimeFromAlertDialog(sleepTimeLayout);
                        updatePreferenceTitle(R.string.pref_sleeptime, null);	// update title
                        L.Pref.putString(mThis, getString(R.string.pref_sleeptime), mSleepTime);
                    }
                })
                .show();
    }


}
