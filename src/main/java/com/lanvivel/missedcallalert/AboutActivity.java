/*
 * Shows an about screen with the app description, the installed version name read from the package
 * manager, and an extra-info block that is hidden when the device language is Vietnamese.
 */
package com.lanvivel.missedcallalert;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity
{
	final String TAG = "AboutActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(getString(R.string.action_appinfo));

		TextView tv = findViewById(R.id.aboutTextViewUsage);
		tv.setText(getString(R.string.app_description));

		PackageInfo packageInfo = null;
		try
		{
			// Flag 0 asks for no extra package details; only versionName is read below.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

		tv = findViewById(R.id.aboutTextViewVersion);
		tv.setText(packageInfo.versionName);
		
		LinearLayout aboutLinearLayoutAdditionalInfo = findViewById(R.id.aboutLinearLayoutAdditionalInfo);
		// Only a "vi" language code collapses the extra-info layout with GONE, so it takes no
		// space; every other language keeps it visible.
		if(localeEqualsVietnam() == true)
		{
			aboutLinearLayoutAdditionalInfo.setVisibility(View.GONE);
		}
	}
	
	private boolean localeEqualsVietnam()
	{
		String language = getResources().getConfiguration().locale.getLanguage();
		Log.e(TAG, "localeEqualsVietnam(): language=" + language);

		// Only the language part of the configuration locale is compared, ignoring case, so any
		// region variant of "vi" matches.
		return language.equalsIgnoreCase("vi") ? true : false;
	}

}
