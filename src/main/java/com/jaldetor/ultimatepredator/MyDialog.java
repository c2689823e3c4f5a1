/*
 * Builds custom dialogs with no title and a transparent window background, storing each in the one
 * dialog field so close() dismisses whichever was shown last. The game-over, award and strategy
 * dialogs cannot be cancelled and pass their confirm tap to a listener from the caller. The
 * continue-game dialog can be cancelled and itself starts the Game activity with a "load" extra of
 * false or true. The strategy dialog writes the chosen hunting technique straight into the User it
 * is given.
 */
package com.jaldetor.ultimatepredator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Class that manages the display of dialogs
 *
 */
public class MyDialog {

	/**
	 * Replaced by each show method, so only the latest dialog can be closed through this class.
	 */
	Dialog dialog;

	/**
	 * Show a dialog that tells the player about winning or losing the game.
	 */
	public void showGameOverDialog(Activity activity, boolean won, View.OnClickListener listener) {
		String msg;
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background lets the layout's own shape show instead of the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back presses and outside touches do nothing; the dialog goes away only through what the
		// listener does.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_won);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/PassionOne-Regular.otf");
		text.setTypeface(tf);
		ImageView image = (ImageView) dialog.findViewById(R.id.image);
		if (won) {
			image.setImageResource(R.drawable.won_dialog);
			msg = activity.getString(R.string.dialog_tou_won);
		} else {
			image.setImageResource(R.drawable.lost_dialog);
			msg = activity.getString(R.string.dialog_extinction);
		}
		text.setText(msg);

		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);

		// The same listener serves both outcomes; only the button label differs between a win and
		// a loss.
		dialogButton.setOnClickListener(listener);

		if (won) {
			dialogButton.setText(activity.getString(R.string.dialog_points));
		} else {
			dialogButton.setText(R.string.dialog_close);
		}

		dialog.show();
	}

	/**
	 * Shows an award dialog with an icon and a text, and the reached level if level is above zero.
	 *
	 * @param activity
	 * @param listener
	 * @param level
	 * @param resourceId icon resource, or 0 for the default icon
	 * @param awardtext
	 */
	public void showAwardUnlockedDialog(Activity activity, View.OnClickListener listener, int level, int resourceId, String awardtext) {
		// Built even when it goes unused; for level 3 it is the localized prefix followed by "3!".
		String levelMsg = activity.getString(R.string.you_are_level) + level + "!";
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_award);
		TextView text = (TextView) dialog.findViewById(R.id.award_text);
		TextView text2 = (TextView) dialog.findViewById(R.id.award_text2);
		ImageView image = (ImageView) dialog.findViewById(R.id.award_image);
		if (resourceId == 0) {
			image.setImageResource(R.drawable.icon31);
		} else {
			image.setImageResource(resourceId);
		}
		View root = dialog.findViewById(R.id.award_root);
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/PassionOne-Regular.otf");
		text.setTypeface(tf);
		// A level of zero or below leaves the upper text blank, so only the award text shows.
		if (level > 0) {
			text.setText(levelMsg);
		} else {
			text.setText("");
		}
		text2.setTypeface(tf);

		text2.setText(awardtext);

		// The listener is on the whole root view, so a tap anywhere on the dialog fires it.
		root.setOnClickListener(listener);

		dialog.show();
	}

	/**
	 * Dismisses the dialog most recently built by any show method.
	 */
	public void close() {
		dialog.dismiss();
	}

	/**
	 * Used in Main Menu. Dialog to check whether to continue last level (load/resume game) or start over.
	 *
	 * @param activity The activity in which to launch this dialog.
	 */
	public void showContinueGame(final Activity activity) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Unlike the other dialogs, this one closes on back or outside touch without starting a
		// game.
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_continue);
		View restartLevelButton = dialog.findViewById(R.id.restart_level);
		View continueLevelButton = dialog.findViewById(R.id.continue_level);
		// Start a new game!
		restartLevelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Start game!
				Intent intent = new Intent(activity.getApplicationContext(), Game.class);
				intent.putExtra("load", false);
				activity.startActivity(intent);
				// Each button starts Game first and then dismisses the dialog, leaving the main
				// menu under the new activity.
				dialog.dismiss();
			}
		});
		// Continue the last game!
		continueLevelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity.getApplicationContext(), Game.class);
				// true asks Game to resume the saved game; the restart button passes false.
				intent.putExtra("load", true);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		// Set text
		TextView startText = (TextView) dialog.findViewById(R.id.start_text);
		TextView startHeader = (TextView) dialog.findViewById(R.id.start_header);
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/PassionOne-Regular.otf");
		startText.setTypeface(tf);
		startHeader.setTypeface(tf);
		dialog.show();
	}

	/**
	 * Lets the user choose a hunting technique. Speed is preselected if none is set.
	 */
	public void showStrategyChoiceDialog(Activity activity, View.OnClickListener listener, final User user) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_strategy);
		// NONE is replaced by SPEED before drawing, so one of the two orbs is always marked; the
		// User is changed even if the player never taps a choice.
		if (user.mHuntingTechnique == User.HuntingTechnique.NONE) {
			user.setHuntingtechnique(User.HuntingTechnique.SPEED);
		}

		View speedButton = dialog.findViewById(R.id.strategy_speed);
		View stealthButton = dialog.findViewById(R.id.strategy_stealth);
		final ImageView speedImage = (ImageView) dialog.findViewById(R.id.strategy_speed_image);
		final ImageView stealthImage = (ImageView) dialog.findViewById(R.id.strategy_stealth_image);

		// orb_empty marks the chosen technique and orb_gray the other.
		if (user.getHuntingTechnique() == User.HuntingTechnique.SPEED) {
			speedImage.setImageResource(R.drawable.orb_empty);
			stealthImage.setImageResource(R.drawable.orb_gray);
		} else {
			speedImage.setImageResource(R.drawable.orb_gray);
			stealthImage.setImageResource(R.drawable.orb_empty);
		}

		speedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap writes the technique into the User at once; the OK button only runs the
				// caller's listener.
				user.setHuntingtechnique(User.HuntingTechnique.SPEED);
				speedImage.setImageResource(R.drawable.orb_empty);
				stealthImage.setImageResource(R.drawable.orb_gray);
			}
		});
		stealthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				user.setHuntingtechnique(User.HuntingTechnique.STEALTH);
				speedImage.setImageResource(R.drawable.orb_gray);
				stealthImage.setImageResource(R.drawable.orb_empty);
			}
		});

		View dialogButton = dialog.findViewById(R.id.dialogButtonOK);
		// Set text
		TextView headerText = (TextView) dialog.findViewById(R.id.strategy_head_text);
		TextView speedText = (TextView) dialog.findViewById(R.id.strategy_speed_title);
		TextView stealthText = (TextView) dialog.findViewById(R.id.strategy_stealth_title);
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "font/PassionOne-Regular.otf");
		speedText.setTypeface(tf);
		stealthText.setTypeface(tf);
		headerText.setTypeface(tf);
		dialogButton.setOnClickListener(listener);
		dialog.show();
	}
}
