/*
 * Starts a fast or slow pulsing animation on a view from the pulse or pulseslow resources; endGlow
 * clears any running animation.
 */
package com.jaldetor.ultimatepredator;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class Glow {

	static void startCompleteGlow(View view, Context context) {
		Animation pulse = AnimationUtils.loadAnimation(context, R.anim.pulse);
		view.startAnimation(pulse);
	}
	
	static void startGlow(View view, Context context) {
		Animation pulse = AnimationUtils.loadAnimation(context,
				R.anim.pulseslow);
		view.startAnimation(pulse);
	}

	static void endGlow(View view) {
		view.clearAnimation();
	}
}
