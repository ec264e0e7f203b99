/*
 * Shows a list that promotes related apps: each row has an icon, a Korean or English description
 * chosen by the device locale, a store link and an optional "new" badge. The static checkAndStart
 * decides whether to launch the screen at all. It skips the launch when the stored ad version
 * equals THIS_SELF_ADS_VER, and it can also require that the running app be the earliest-installed
 * of the listed packages. It stores checkVersionFlag in a static field, and onCreate reads that
 * field to hide both buttons. onCreate drops the running app's own entry from the list, onResume
 * applies locale texts and enables item clicks, and onPause disables them.
 */
package com.lanvivel.missedcallalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SelfAdsActivity extends AppCompatActivity {

	/**
	 * Preference key for the ad version that was last dismissed with "Don't show again".
	 * checkAndStart compares it with THIS_SELF_ADS_VER, so a raised constant makes the screen
	 * appear again.
	 */
	final static String	mPrefSelfAdsVer		= "self_ads_ver";			// Self ads version
	final static int	THIS_SELF_ADS_VER	= 9;						// if update Self-Ads, increase this number

	final static String TAG = "SelfAdsActivity";				// it is for keeping Log

	private Context mThis = this;
	/**
	 * This is static so the value set in checkAndStart before startActivity reaches the new
	 * instance's onCreate. It keeps its last value between launches, and it defaults to true when
	 * checkAndStart never ran, so both buttons stay visible.
	 */
	private static boolean mVersionCheckFlag = true;

	private ListView		mListView = null;
	private NewArrayAdapter mAdapter = null;

	/**
	 * Each localized pair holds Korean at index 0 and English at index 1; onResume picks one by
	 * locale.
	 */
	private String[]		mStringTitle = {
											"Acmesoft 자체 광고",
											"Acmesoft Self Ads"
										   };
	private String[]		mStringHeader = {
											"Acmesoft 의 다른 앱을 소개합니다.",
											"Introduce Acmesoft's other apps"
											};
	private String[]		mStringButtonLater = {
											"나중에",
											"Later"
											};
	private String[]		mStringButtonDoNotShowAgain = {
											"다시 표시 안함",
											"Don't show again"
											};

	private TextView 		mTextViewHeader = null;
	private Button			mButtonLater = null;
	private Button			mButtonDoNotShowAgain = null;


	/**
	 * Entries are in display order. rebuildArray may replace this array with a shorter copy, and
	 * the adapter and item clicks always read the current one.
	 */
	private MyArray[] mArray = {
		new MyArray(R.drawable.ic_launcher_smartcollectcall,
				"com.lanvivel.smartcollectcall",
				"[스마트콜렉트콜]\n\n스마트폰에서 일반 요금으로 콜렉트콜(수신자부담) 서비스를 사용할 수 있습니다.",
				"[Smart Collect Call]\n\nYou can use a collect call (toll-free) service at a regular rate on your smartphone.", true),
		new MyArray(R.drawable.ic_launcher_missedcallalert,
				"com.lanvivel.missedcallalert",
				"[전화알림]\n\n부재중 전화가 있는 경우, 알람 또는 진동으로 알려드립니다.",
				"[Missed Call Alert]\n\nIf you have missed calls, it will inform you using alarm or vibration.", true),
		new MyArray(R.drawable.ic_launcher_smscollectcall2,
				"com.lanvivel.smscollectcall2",
				"[문자콜렉트콜2]\n\n사랑하는 사람 또는 자녀가 무료로 나에게 전화할 수 있도록 하고 싶다면, 이 앱을 이용해 보세요.",
				"[SMS Collect Call2]\n\nIf you want your loved ones or children to call me for free, try this app", false),
		new MyArray(R.drawable.ic_launcher_memory2,
				"com.lanvivel.memory2",
				"[간편 기억2]\n\n일상 생활 중에 기억하고 싶은 것들을 간단하게 사진으로 찍어 저장하고, 기억하세요.",
				"[Snapshot Memo2]\n\nTake a picture of things what you want to remember in the daily life, save it. This app will be helpful to your memory.", false)
		};				/** Self-ads array */


	/**
	 * MyArray class
	 *
	 */
	class MyArray
	{
		/**
		 * Holds one ad entry: an icon resource, the package opened in the store, the Korean text,
		 * the default text, and whether the "new" badge shows.
		 */
		int 	imageId;
		String 	packageName;
		String 	textKor;
		String 	textDef;
		boolean isNew;

		// constructor
		public MyArray(int id, String name, String textKor, String textDef, boolean flag)
		{
			this.imageId = id;
			this.packageName = name;
			this.textKor = textKor;
			this.textDef = textDef;
			this.isNew = flag;
		}
	}


	/**
	 * Array adapter
	 *
	 */
	class NewArrayAdapter extends ArrayAdapter
	{
		Activity context = null;
		/**
		 * The adapter gets the row layout but no backing list; getCount and getView read mArray
		 * directly, so notifyDataSetChanged is what refreshes the rows.
		 */
		NewArrayAdapter(Activity _context)
		{
			super(_context, R.layout.activity_self_ads_list_row);
			this.context = _context;
		}

		@Override
		public int getCount()
		{
			// After rebuildArray this is one less when the running app's package was listed.
			return mArray.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
	        LayoutInflater inflater = context.getLayoutInflater();
	        View view = null;

	        // A recycled row is reused, and every view below is set again on each call, so content
	        // left from another position is overwritten.
	        if (convertView == null)
	            view = inflater.inflate(R.layout.activity_self_ads_list_row, null);
	        else
	            view = convertView;

	        ImageView image = view.findViewById(R.id.selfAdsImageView);
	        image.setImageResource(mArray[position].imageId);

	        // Display description according to the language type
			TextView 	text = view.findViewById(R.id.selfAdsTextView);
			TextView	link = view.findViewById(R.id.selfAdsTextViewLink);

			link.setTextColor(Color.BLUE);

			// find matched array
			boolean isKr = L.Util.localeEqualsKorea(mThis);
			if (isKr)
			{
				text.setText(mArray[position].textKor);
				link.setText("앱스토어 보러가기");				// Go to App store
			}
			else
			{
				text.setText(mArray[position].textDef);
				link.setText("Go to AppStore");					// Go to App store
			}

			// Display '신규' flags
			TextView	isNew = view.findViewById(R.id.selfAdsTextViewNew);
			// INVISIBLE keeps the badge's layout space, whereas GONE would remove it.
			if (mArray[position].isNew)
				isNew.setVisibility(View.VISIBLE);
			else
				isNew.setVisibility(View.INVISIBLE);

	        return view;
		}
	}


	/**
	 * check and start self ads program
	 *
	 * @param checkInstallTimeFlag	check installed time & first install package
	 */
	public static void checkAndStart(Context context, boolean checkVersionFlag, boolean checkInstallTimeFlag)
	{
		// Candidates for the earliest-install check; a package that is not installed throws
		// NameNotFoundException and is skipped.
		String[] packageName = {
								"com.lanvivel.smartcollectcall",
								"com.lanvivel.missedcallalert",
								"com.lanvivel.smscollectcall2",
								"com.lanvivel.memory2"
								};

		// The flag is recorded before the checks, so even a call that returns early changes what
		// the next onCreate sees.
		mVersionCheckFlag = checkVersionFlag;

		if (checkVersionFlag)
		{
			// A missing key reads as 0, which differs from 9, so the screen keeps showing until
			// "Don't show again" stores the current version.
			if (L.Pref.getInt(context, mPrefSelfAdsVer, 0) == THIS_SELF_ADS_VER)
				return;		// do not show Self-ads activity
		}

		if (checkInstallTimeFlag)
		{
			// Only the first installed package of the list shows Self-ads
			PackageManager manager = context.getPackageManager();
			long	installedTime = 0;				// initialize installed time
			String	firstPackage = "";				// first installed package
			long	firstTime = 0;					// first install time
			// The loop keeps the smallest firstInstallTime, with firstTime 0 meaning nothing found
			// yet. Example: times 500, not installed, 300 and 800 give 500 first, then 300
			// replaces it and 800 does not, so the third package wins.
			for (int i = 0; i < packageName.length; i++)
			{
				try
				{
					PackageInfo info = manager.getPackageInfo(packageName[i], 0);
					installedTime = info.firstInstallTime;
					Log.d(TAG, "checkAndStart(): packageName=" + packageName[i] + ", installedTime=" + installedTime);
					if (firstTime == 0)
					{
						firstPackage = packageName[i];
						firstTime = installedTime;
					}
					else if (firstTime > installedTime)
					{
						firstPackage = packageName[i];
						firstTime = installedTime;
					}
	            }
				catch (PackageManager.NameNotFoundException e)
				{
	                Log.d(TAG, "checkAndStart(): packageName=" + packageName[i] + " Not Found");
				}
			}

			// When several listed apps are installed, only the earliest-installed one launches the
			// screen, so it does not appear from each of them.
			if (!firstPackage.equals(context.getPackageName()))
			{
				Log.e(TAG, "checkAndStart(): Not the first install package (current=" + firstPackage + ")");
				return;
			}
		}

		// Start Activity
		Intent intent = new Intent(context, SelfAdsActivity.class);
		// NEW_TASK is needed when context is not an Activity. SINGLE_TOP reuses the instance
		// already on top instead of stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}


	/**
	 * It is used to delete matching array index and my package name
	 */
	private void rebuildArray()
	{
		// Below two entries nothing is removed, so a single-entry list is never emptied.
		if (mArray.length < 2)
			return;

		String	thisPackageName = getPackageName();
		boolean foundFlag = false;

		for (int i = 0; i < mArray.length; i++)
		{
			if (mArray[i].packageName.equals(thisPackageName))
			{
				foundFlag = true;
				break;
			}
		}

		if (!foundFlag)
			return;

		// This copies every other entry in order into an array one shorter, sized for the match
		// found above. Example: four entries with this app second leave the first, third and
		// fourth.
		int j = 0;
		MyArray[] myArray = new MyArray[mArray.length - 1];
		for (int i = 0; i < mArray.length; i++)
		{
			if (!mArray[i].packageName.equals(thisPackageName))
			{
				myArray[j] = mArray[i];
				j++;
			}
		}
		mArray = myArray;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_ads);

		// This must run before the adapter is built so that row positions and click positions
		// index the same trimmed array.
		rebuildArray();

		mTextViewHeader = findViewById(R.id.selfAdsTextViewHeader);

		// 나중에
    	mButtonLater = findViewById(R.id.selfAdsButtonLater);
		mButtonLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// When launched without the version check, no dismiss option is offered, and both buttons
		// are hidden.
		if (mVersionCheckFlag == false)
			mButtonLater.setVisibility(View.GONE);

		// 다시 표시 않함
    	mButtonDoNotShowAgain = findViewById(R.id.selfAdsButtonDoNotShowAgain);
		mButtonDoNotShowAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storing the current version makes version-checked calls to checkAndStart return
				// early until THIS_SELF_ADS_VER is raised.
				L.Pref.putInt(mThis, mPrefSelfAdsVer, THIS_SELF_ADS_VER);
				finish();
			}
		});
		if (mVersionCheckFlag == false)
			mButtonDoNotShowAgain.setVisibility(View.GONE);

		// ListView Listener
		mListView = findViewById(R.id.selfAdsListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// move to market directly
				Log.d(TAG, "ListView.onItemClick(): pos=" + position);
				// position indexes the trimmed mArray, which matches the adapter's rows.
				L.Util.openAppStore(mThis, mArray[position].packageName, true);
			}
		});

		mAdapter = new NewArrayAdapter(this);
		// The list starts disabled, onResume enables it and onPause disables it, so store links
		// open only while the activity is in the foreground.
		mListView.setEnabled(false);
		mListView.setAdapter(mAdapter);

	}

	@Override
    public void onResume()
	{
        super.onResume();
    	Log.d(TAG, "onResume() ...");

		boolean isKr = L.Util.localeEqualsKorea(mThis);
		// Index 0 selects Korean and index 1 English for the four string pairs.
		int index = 0;
		if (!isKr)
			index = 1;
		setTitle(mStringTitle[index]);
		mTextViewHeader.setText(mStringHeader[index]);
		mButtonLater.setText(mStringButtonLater[index]);
		mButtonDoNotShowAgain.setText(mStringButtonDoNotShowAgain[index]);
		// This redraws the rows so their descriptions and link text follow the current locale as
		// well.
		mAdapter.notifyDataSetChanged();

		mListView.setEnabled(true);
    }

	@Override
    public void onPause()
	{
		Log.d(TAG, "onPause() ...");
		mListView.setEnabled(false);
		super.onPause();
    }

	@Override
	public void onDestroy()
	{
		// Detaching the adapter drops the list's reference to the inner adapter, which holds this
		// activity.
		mListView.setAdapter(null);
		super.onDestroy();
	}

}
