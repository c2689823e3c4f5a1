/*
 * Shows a speech-balloon hint in the tutorial view that ViewsManager supplies, and hides it again
 * when the view is tapped. showHelp shows a hint only while the user's shouldSeeTutorial is true,
 * and startTutorialStep maps fixed step numbers on level 1 to a text and image pair. Both go
 * through displayTutorialView. It hides the view, sets its FrameLayout gravity and balloon
 * background at once, then after 1000 ms (0 when immediate) makes it visible and fills in the text
 * and image.
 */
package com.jaldetor.ultimatepredator;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class TutorialHelper{
    
	/**
	 * Each position maps to a Gravity combination and also picks the balloon background in
	 * displayTutorialView.
	 */
	protected enum TutorialGravity {
		CENTERLEFT, BOTTOMRIGHT, BOTTOMLEFT, BOTTOMCENTER, CENTER, TOPRIGHT
	};
	
	// Helpers
	ViewsManager mViewsManager;
	User mUser; 
	
	TutorialHelper(ViewsManager pViewsManager, User pUser) {

		this.mUser = pUser;
		this.mViewsManager = pViewsManager;
		// One listener is registered here for the lifetime of the helper, so a tap anywhere on the
		// balloon hides it.
		mViewsManager.getTutorialView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
	}

	public void showHelp(String tutorialText, TutorialGravity gravity, int image) {
		// shouldSeeTutorial is mLevel < 6, so levels 1 to 5 get hints and level 6 upward get
		// nothing.
		if (mUser.shouldSeeTutorial())
			displayTutorialView(tutorialText, gravity, image, false);
	}

	/**
	 * Only level 1 has steps, and step numbers without a case (for example 1 or 7) show nothing;
	 * steps 22 and 30 show the same text and image.
	 */
	public void startTutorialStep(int tutorialstep, int pLevel, Context pContext) {
		if (pLevel == 1) {
			switch (tutorialstep) {
			case 0:
				displayTutorialView(pContext.getString(R.string.tutorial_0), TutorialGravity.BOTTOMLEFT,
						R.drawable.regenerate_tutorial, false);
				break;

			case 6:
				displayTutorialView(pContext.getString(R.string.tutorial_2), TutorialGravity.BOTTOMCENTER,
						R.drawable.survival_tutorial, false);
				break;
			case 14:
				displayTutorialView(pContext.getString(R.string.tutorial_3), TutorialGravity.BOTTOMCENTER,
						R.drawable.survival_rate_icon, false);
				break;
			case 22:
				displayTutorialView(pContext.getString(R.string.tutorial_7), TutorialGravity.BOTTOMCENTER,
						R.drawable.lower_opponent, false);
				break;
			case 30:
				displayTutorialView(pContext.getString(R.string.tutorial_7), TutorialGravity.BOTTOMCENTER,
						R.drawable.lower_opponent, false);
				break;
			}
		}
	}

	public void close() {
		mViewsManager.getTutorialView().setVisibility(View.GONE);
	}

	private void displayTutorialView(String pString, TutorialGravity gravity, boolean immediate) {
		// Passing resource 0 makes the delayed runnable hide the image view.
		displayTutorialView(pString, gravity, 0, immediate);
	}

	private void displayTutorialView(final String pString, TutorialGravity gravity, final int pResourcetoshow,
			boolean immediate) {

		// Hiding first keeps an earlier hint from staying on screen during the delay while its
		// gravity and background are being changed.
		close();
		int delay = 1000;
		if (immediate)
			delay = 0;
		final LinearLayout tutorialView = mViewsManager.getTutorialView();
		Handler handler;
		// The cast needs the tutorial view's parent to be a FrameLayout, otherwise it throws
		// ClassCastException.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tutorialView.getLayoutParams();
		if (gravity == TutorialGravity.CENTER)
			params.gravity = Gravity.CENTER;
		else if (gravity == TutorialGravity.BOTTOMCENTER)
			params.gravity = Gravity.BOTTOM | Gravity.CENTER;
		else if (gravity == TutorialGravity.TOPRIGHT)
			params.gravity = Gravity.TOP | Gravity.RIGHT;
		else if (gravity == TutorialGravity.BOTTOMRIGHT)
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		else if (gravity == TutorialGravity.BOTTOMLEFT)
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		else if (gravity == TutorialGravity.CENTERLEFT)
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		tutorialView.setLayoutParams(params);
		// BOTTOMCENTER and CENTER use balloon_d, the two right positions use balloon_r, and
		// BOTTOMLEFT and CENTERLEFT fall through to balloon_l.
		if (gravity == TutorialGravity.BOTTOMCENTER || gravity == TutorialGravity.CENTER)
			tutorialView.setBackgroundResource(R.drawable.balloon_d);
		else if (gravity == TutorialGravity.TOPRIGHT || gravity == TutorialGravity.BOTTOMRIGHT)
			tutorialView.setBackgroundResource(R.drawable.balloon_r);
		else
			tutorialView.setBackgroundResource(R.drawable.balloon_l);
		// A Handler built without a Looper binds to the calling thread's looper, so this must run
		// on a looper thread such as the UI thread.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				tutorialView.setVisibility(View.VISIBLE);
				mViewsManager.getTutorialtext().setText(pString);
				// Valid drawable ids are positive, so 0 means no image and the image view is
				// hidden.
				if (pResourcetoshow > 0) {
					mViewsManager.getTutorialimage().setImageResource(pResourcetoshow);
					mViewsManager.getTutorialimage().setVisibility(View.VISIBLE);
				} else
					mViewsManager.getTutorialimage().setVisibility(View.GONE);
			}
		}, delay);
	}
}
