package com.jaldetor.ultimatepredator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

/**
 * Main Activity.
 *
 */
public class MainActivity extends Activity {

	/**
	 * Null until onResume loads it. The click handlers and checkZooAvailability dereference it, so
	 * they rely on onResume having run first.
	 */
	User mUser;
	TextView mLevelText;
	TextView mZooText;
	TextView mLevelTextAbout;
	View mStartButton;
	View mZooButton;
	View mCurrentLevel;
	ImageView mLockLoad;
	View mExitButton;
	View mSettingsOrb;
	Context mContext;
	/**
	 * Mirrors the "loadallowed" preference. It is re-read on every start click, so a save made
	 * after onResume is still seen.
	 */
	private boolean mLoadUnlocked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mContext = this.getApplicationContext();

		// Find view references
		mLevelText = (TextView) findViewById(R.id.level_text);
		mLevelTextAbout = (TextView) findViewById(R.id.level_your);
		mExitButton = findViewById(R.id.exit_button);
		mStartButton = findViewById(R.id.start_button);
		mZooButton = findViewById(R.id.zoo_button);
		mCurrentLevel = findViewById(R.id.current_level);
		mSettingsOrb = findViewById(R.id.settings_orb);
		mZooText = (TextView) findViewById(R.id.settings_text);
		// Looked up inside the zoo button, not the activity, because each button layout reuses the
		// same child ids.
		mLockLoad = (ImageView) mZooButton.findViewById(R.id.button_lock);

		// Set typeface
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/PassionOne-Regular.otf");
		mLevelText.setTypeface(tf);
		mLevelTextAbout.setTypeface(tf);
		if (mZooText != null) mZooText.setTypeface(tf);

		// Set main buttons text
		TextView startText = (TextView) mStartButton.findViewById(R.id.button_title);
		TextView loadText = (TextView) mZooButton.findViewById(R.id.button_title);
		TextView exitText = (TextView) mExitButton.findViewById(R.id.button_title);
		startText.setTypeface(tf);
		loadText.setTypeface(tf);
		exitText.setTypeface(tf);
		startText.setText(getString(R.string.main_start));
		loadText.setText(getString(R.string.zoo));
		exitText.setText(getString(R.string.main_exit));

		// Set listener to show some information about level
		mCurrentLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(mContext, getString(R.string.explain_currentlevel), Toast.LENGTH_LONG).show();
			}
		});


		final MyDialog dialog = new MyDialog();
		final Activity activity = this;

		mStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// If a saved game exists, ask which one to play!
				checkLoadAvailability();
				if (mLoadUnlocked) {
					dialog.showContinueGame(activity);
				} else {
					// Start game! No old saves.
					Intent intent = new Intent(mContext, Game.class);
					// A "load" extra of false makes Game start fresh. Only the continue dialog
					// passes true.
					intent.putExtra("load", false);
					startActivity(intent);
				}
			}
		});

		// Exit
		mExitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitGame(view);
			}
		});

		// Zoo button clicked
		mZooButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only if unlocked
				if (checkZooAvailability()) {
					Intent intent = new Intent(mContext, ZooActivity.class);
					startActivity(intent);
				} else {
					// If not unlocked, show an alert
					Toast.makeText(mContext, getString(R.string.locked_zoo_explane), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetch user settings
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		getIntent().getExtras();
		Gson gson = new Gson();
		String json = mPrefs.getString("UserSettings", "");
		mUser = gson.fromJson(json, User.class);
		// When nothing has been saved yet, the stored JSON is absent and fromJson yields null. A
		// new level-0 User then stands in for it.
		if (mUser == null) {
			// If retrieved user is null (new user)
			mUser = new User(0);
		}
		mLevelText.setText(mUser.mLevel + "");
		checkLoadAvailability();
		checkForAwards();

		// The return value is ignored here. The call only refreshes the lock icon.
		checkZooAvailability();
	}

	/**
	 * Refresh zoo button lock status
	 *
	 * @return If the zoo is unlocked
	 */
	private boolean checkZooAvailability() {
		boolean unlocked = true;
		// If unlocked
		if (mUser.mLevel > 1) {
			// Show nothing
			mLockLoad.setImageResource(R.drawable.orb_empty);
		} else {
			// Show a lock
			mLockLoad.setImageResource(R.drawable.orb_lock);
			unlocked = false;
		}
		return unlocked;
	}

	/**
	 * Refresh status of loading (resuming) old games
	 */
	private void checkLoadAvailability() {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// We assume that a valid save exists if loadallowed is true in the shared preferences
		if (mPrefs.getBoolean("loadallowed", false)) {
			mLoadUnlocked = true;
		} else {
			mLoadUnlocked = false;
		}
	}

	/*
	 * Check whether the user should be level up. Dialogs popups will appear for each level.
	 */
	private void checkForAwards() {
		Handler handler = new Handler();
		final Activity activity = this;
		// Order matters: level up and unlock first, then redraw and save, so the persisted user
		// includes this session's gains.
		Runnable r = new Runnable() {
			public void run() {
				// leveling!
				mUser.levelUpIfPossible(activity);

				// Unlock pending animals
				mUser.unlockAllSilently(activity);

				// Show new level
				mLevelText.setText(mUser.mLevel + "");
				mUser.save(mContext);
			}
		};
		// Runs once, 1000 ms after each onResume, on the thread that created the Handler.
		handler.postDelayed(r, 1000);
	}

	public void exitGame(View v) {
		finish();
	}
}
