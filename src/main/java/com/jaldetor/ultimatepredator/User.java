/*
 * Holds the player's progress: level, experience count, chosen hunting technique and a list of
 * locked creature trait values. The constructor fills the lock list, and each level reached
 * through levelUpIfPossible removes the pairs tied to that level and shows award dialogs.
 * isValueAvailable and randomizeCreature read the list so that random creatures use only unlocked
 * values. Level thresholds switch tutorials, beginner help and environment aids on or off, and
 * save writes the whole object as Gson JSON into the default SharedPreferences under
 * "UserSettings".
 */
package com.jaldetor.ultimatepredator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class User implements Serializable {
	enum HuntingTechnique {
		NONE, SPEED, STEALTH
	};
	
	/**
	 * Replaced with a new instance on every getUnlockedRandomValue call.
	 */
	Random mRandom;
	HuntingTechnique mHuntingTechnique = HuntingTechnique.NONE;
	int mExperience = 0;
	int mLevel = 1;
	/**
	 * Each pair is (parameter index, value), and being present in the list means that value is
	 * locked; removeLockedItem takes out only the first match of a duplicate.
	 */
	List<Pair<Integer, Integer>> mLockedItems = new ArrayList<Pair<Integer, Integer>>();
	
	public void setHuntingtechnique(HuntingTechnique pHuntingtechnique) {
		this.mHuntingTechnique = pHuntingtechnique;
	}
	public boolean isOtherStrategyUnlocked() {
		// True from level 5 onward, the level whose unlock case shows the new-strategy text.
		return mLevel >= MULTISTRAEGYLEVEL;
	}
	public HuntingTechnique getHuntingTechnique() {
		return mHuntingTechnique;
	}
	public void unlockAllSilently(Activity pActivity) {
		// The bound is inclusive, so with mLevel 3 it replays cases 0 to 3 with no dialogs: levels
		// 2 and 3 open nose value 6 and colour 3, and pairs already removed are simply not found.
		for (int i = 0; i <= mLevel; i++)
			unlockItem(i, pActivity, false);
	}
	private void unlockItem(int pLevelup, final Activity pActivity, boolean pAlert) {

		final MyDialog alert = new MyDialog();
		Context mContext = pActivity.getApplicationContext();
		boolean showAwardunlocked = true;
		int imageresource = 0;
		String displaytext = mContext.getString(R.string.level_up);
		// These two removals run on every call, whatever the level; when the pair is not in the
		// list nothing changes.
		removeLockedItem(Individual.EYE_TYPE_PARAMETER, 0);
		removeLockedItem(Individual.EAR_SIZE_PARAMETER, 0);
		switch (pLevelup) {

		// Levels with no case, such as 1 or 7, remove nothing and get only the first dialog.
		default:
			showAwardunlocked = false;
			break;

		case 2:
			// Unlock nose
			removeLockedItem(Individual.NOSE_LENGTH_PARAMETER, 6);
			imageresource = R.drawable.noseend8;
			displaytext = mContext.getString(R.string.nose_unlocked);
			break;

		case 4:
			removeLockedItem(Individual.NOSE_LENGTH_PARAMETER, 7);
			imageresource = R.drawable.noseend9;
			displaytext = mContext.getString(R.string.nose_unlocked);
			break;

		case 6:
			// Unlock eye
			removeLockedItem(Individual.EYE_TYPE_PARAMETER, 10);
			imageresource = R.drawable.eye18;
			displaytext = mContext.getString(R.string.eye_unlocked);
			break;

		case 3:
			// Unlock color
			removeLockedItem(Individual.COLOR_PARAMETER, 3);
			imageresource = R.drawable.bg_blue;
			displaytext = mContext.getString(R.string.color_unlocked);
			break;

		case 8:
			removeLockedItem(Individual.TAIL_LENGTH_PARAMETER, 2);
			displaytext = mContext.getString(R.string.tail_unlocked);
			imageresource = R.drawable.tail7;
			break;

		case 12:
			removeLockedItem(Individual.EAR_SIZE_PARAMETER, 10);
			imageresource = R.drawable.ear17;
			displaytext = mContext.getString(R.string.ear_unlocked);
			break;

		case 14:
			removeLockedItem(Individual.NOSE_LENGTH_PARAMETER, 4);
			imageresource = R.drawable.noseend4;
			displaytext = mContext.getString(R.string.nose_unlocked);
			break;

		case 18:
			removeLockedItem(Individual.COLOR_PARAMETER, 7);
			displaytext = mContext.getString(R.string.color_unlocked);
			imageresource = R.drawable.bg_orange;
			break;

		case 16:
			removeLockedItem(Individual.TAIL_LENGTH_PARAMETER, 8);
			imageresource = R.drawable.tail4;
			displaytext = mContext.getString(R.string.tail_unlocked);
			break;

		case 20:
			removeLockedItem(Individual.NOSE_LENGTH_PARAMETER, 3);
			displaytext = mContext.getString(R.string.nose_unlocked);
			imageresource = R.drawable.noseend6;
			break;

		case 23:
			removeLockedItem(Individual.COLOR_PARAMETER, 8);
			displaytext = mContext.getString(R.string.color_unlocked);
			imageresource = R.drawable.bg_yellow;
			break;

		// Level 5 removes no pair; its message matches isOtherStrategyUnlocked turning true at
		// level 5.
		case 5:
			displaytext = mContext.getString(R.string.new_strategy_unlocked);
			imageresource = 0;
			break;

		case 26:
			removeLockedItem(Individual.COLOR_PARAMETER, 2);
			imageresource = R.drawable.bg_greenblue;
			displaytext = mContext.getString(R.string.color_unlocked);
			break;

		case 29:
			removeLockedItem(Individual.NOSE_LENGTH_PARAMETER, 2);
			displaytext = mContext.getString(R.string.nose_unlocked);
			imageresource = R.drawable.noseend1;
			break;

		case 32:
			removeLockedItem(Individual.NOSE_LENGTH_PARAMETER, 8);
			imageresource = R.drawable.noseend7;
			displaytext = mContext.getString(R.string.nose_unlocked);
			break;

		case 35:
			removeLockedItem(Individual.COLOR_PARAMETER, 9);
			imageresource = R.drawable.bg_yellowgreen;
			displaytext = mContext.getString(R.string.color_unlocked);
			break;

		case 37:
			removeLockedItem(Individual.COLOR_PARAMETER, 10);
			imageresource = R.drawable.bg_white;
			displaytext = mContext.getString(R.string.color_unlocked);
			break;

		}
		if (pAlert) {
			// Copies into final locals so the anonymous listener can capture them; mLevel, in
			// contrast, is read when the click happens.
			final String mDisplaytext = displaytext;
			final boolean mShowawardunlocked = showAwardunlocked;
			final int mPassonimageresource = imageresource;
			View.OnClickListener listener2 = new View.OnClickListener() {
				public void onClick(View arg0) {
					alert.close();
					if (mShowawardunlocked) {
						final MyDialog alert2 = new MyDialog();

						View.OnClickListener listener2 = new View.OnClickListener() {
							public void onClick(View arg0) {
								alert2.close();
							}
						};
						alert2.showAwardUnlockedDialog(pActivity, listener2, mLevel, mPassonimageresource,
								mDisplaytext);
					}
				}
			};
			// The first dialog always has no image and the zoo explanation text; closing it opens
			// the second dialog with the award image only when a case matched.
			alert.showAwardUnlockedDialog(pActivity, listener2, mLevel, 0, mContext.getString(R.string.explain_zooadd));

		}
	}
	private void removeLockedItem(int pParameter, int pRequestValue) {
		for (Pair<Integer, Integer> mItem : mLockedItems) {
			if (mItem.first.equals(pParameter) && mItem.second.equals(pRequestValue)) {
				mLockedItems.remove(mItem);
				// The break is needed: removing from an ArrayList inside a for-each and then
				// continuing the loop would throw ConcurrentModificationException.
				break;
			}
		}
	}
	private void addLockedItem(int pParameter, int pRequestValue) {
		mLockedItems.add(new Pair<Integer, Integer>(pParameter, pRequestValue));
	}
	/**
	 * Values not listed here (for example nose 5, tail 3 to 7, colour 4 to 6) are open from the
	 * start. Listed pairs with no matching case in unlockItem, such as beak values 0 to 3, stay
	 * locked at every level.
	 */
	User(int pContext) {

		mHuntingTechnique = HuntingTechnique.NONE;

		// Parameters here will be removed from the locked item pair list at milestones
		addLockedItem(Individual.BEAK_TYPE_PARAMETER, 0);
		addLockedItem(Individual.BEAK_TYPE_PARAMETER, 1);
		addLockedItem(Individual.BEAK_TYPE_PARAMETER, 2);
		addLockedItem(Individual.BEAK_TYPE_PARAMETER, 3);
		addLockedItem(Individual.EYE_TYPE_PARAMETER, 10);
		addLockedItem(Individual.EAR_SIZE_PARAMETER, 10);
		addLockedItem(Individual.NOSE_LENGTH_PARAMETER, 0);
		addLockedItem(Individual.NOSE_LENGTH_PARAMETER, 1);
		addLockedItem(Individual.NOSE_LENGTH_PARAMETER, 2);
		addLockedItem(Individual.NOSE_LENGTH_PARAMETER, 3);
		addLockedItem(Individual.NOSE_LENGTH_PARAMETER, 4);
		addLockedItem(Individual.NOSE_LENGTH_PARAMETER, 6);
		addLockedItem(Individual.NOSE_LENGTH_PARAMETER, 7);
		addLockedItem(Individual.NOSE_LENGTH_PARAMETER, 8);
		addLockedItem(Individual.NOSE_LENGTH_PARAMETER, 9);
		addLockedItem(Individual.NOSE_LENGTH_PARAMETER, 10);
		addLockedItem(Individual.TAIL_LENGTH_PARAMETER, 0);
		addLockedItem(Individual.TAIL_LENGTH_PARAMETER, 1);
		addLockedItem(Individual.TAIL_LENGTH_PARAMETER, 2);
		addLockedItem(Individual.TAIL_LENGTH_PARAMETER, 8);
		addLockedItem(Individual.TAIL_LENGTH_PARAMETER, 9);
		addLockedItem(Individual.TAIL_LENGTH_PARAMETER, 10);
		addLockedItem(Individual.COLOR_PARAMETER, 0);
		addLockedItem(Individual.COLOR_PARAMETER, 1);
		addLockedItem(Individual.COLOR_PARAMETER, 2);
		addLockedItem(Individual.COLOR_PARAMETER, 3);
		addLockedItem(Individual.COLOR_PARAMETER, 7);
		addLockedItem(Individual.COLOR_PARAMETER, 8);
		addLockedItem(Individual.COLOR_PARAMETER, 9);
		addLockedItem(Individual.COLOR_PARAMETER, 10);

	}
	public void levelUpIfPossible(Activity pActivity) {

		// Experience is never reset, so a level-up needs experience at least equal to the current
		// level, and it rises by one at most per call. For example, level 3 with experience 3
		// becomes level 4 and unlocks nose value 7.
		if (mExperience >= mLevel) {
			mLevel++;
			unlockItem(mLevel, pActivity, true);
		}
	}
	public void addExperience() {
		mExperience++;
	}
	public void save(Context pContext) {
		SharedPreferences mPrefs;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();

		Gson gson = new Gson();
		// Gson serialises every non-transient field, including the lock list and hunting
		// technique.
		String json = gson.toJson(this);
		prefsEditor.putString("UserSettings", json);
		prefsEditor.commit();
	}
	public boolean isValueAvailable(int pParameter, int pRequestValue) {
		// A linear scan of the lock list: the value counts as available unless that exact pair is
		// present.
		boolean mResult = true;

		for (Pair<Integer, Integer> mItem : mLockedItems) {
			if (mItem.first.equals(pParameter) && mItem.second.equals(pRequestValue)) {
				mResult = false;
				break;
			}
		}
		return mResult;
	}
	public void randomizeCreature(Individual pAnimal) {

		// The loop index doubles as the parameter id, so parameter ids are the positions in
		// mInfoDataList.
		for (int i = 0; i < pAnimal.mInfoDataList.length; i++)

			pAnimal.setPrimitiveIntParameter(getUnlockedRandomValue(i), i);

	}

	private int getUnlockedRandomValue(int pParameter) {
		int value;
		mRandom = new Random();
		// Draws 0 to 9. If that value is locked, it tries up to 11 more draws, then scans 0 to 10
		// in ascending order. For colour (0 to 3 and 7 to 10 locked), a failed run ends with the
		// scan returning 4. Value 10 can only come from the scan, and if 0 to 10 are all locked
		// the result is 0.
		value = mRandom.nextInt(10);
		if (!isValueAvailable(pParameter, value)) {
			// try to find another matching value by just looping around sorry
			for (int j = 0; j < 11; j++) {
				value = mRandom.nextInt(10);
				if (isValueAvailable(pParameter, value))

					return value;
			}
			// still no match, fill in the first available value
			value = 0;
			for (int j = 0; j < 11; j++) {
				if (isValueAvailable(pParameter, j))
					return j;
			}
		}
		return value;
	}
	public int getStartAmount() {
		// Level 1 gives 9, rising by one per level until the cap of 100 from level 92.
		return Math.min(mLevel + 8, 100);
	}
	/**
	 * Each helper is true below its threshold, so environment is ignored only at level 1, beginner
	 * covers levels 1 to 3 and tutorials cover levels 1 to 5.
	 */
	final int ENVIGNORELEVEL = 2;
	final int BEGINNERLEVEL = 4;
	final int MULTISTRAEGYLEVEL = 5;
	final int TUTORIALENABLEDLEVEL = 6;
	public boolean isBeginner() {
		return mLevel < BEGINNERLEVEL;
	}
	public boolean shouldSeeTutorial() {
		return mLevel < TUTORIALENABLEDLEVEL;
	}
	public boolean ignoreEnviroment() {
		return mLevel < ENVIGNORELEVEL;
	}
	public boolean shouldBeGoodTreeClimber() {
		// Hard-coded thresholds: good tree climber at levels 1 to 2, rock climber at 1 to 3, no
		// water at 1 to 4, easy water at 1 to 7.
		return mLevel < 3;
	}
	public boolean shouldBeGoodRockClimber() {
		return mLevel < 4;
	}
	public boolean shouldHaveNoWater() {
		return mLevel < 5;
	}
	public boolean shouldHaveEasyWater() {
		return mLevel < 8;
	}
}
