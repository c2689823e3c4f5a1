/*
 * Holds the game screen's views and drives how they look. findViews caches the widgets and
 * progress drawables from the activity, and every other method reads those fields, so it has to
 * run before anything else. The first statistic bar marks a target window by pairing its primary
 * and secondary progress with drawables that can be swapped. Two marker images are placed along
 * their wrapper widths by left margin. Title pop-ups and label swaps use property animators that
 * scale a view up to a zoom factor and back, reporting the end to a caller's listener, while a
 * rocking animation repeats through a counter shared by all calls.
 */
package com.jaldetor.ultimatepredator;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class ViewsManager {

    View mAnimalCanvas;

    TextView mTitleTextYou;
    TextView mGenerateButtonText;

    /**
     * Progress drawables for mStatisticsBar1_A: resetBlockProgress puts back the regular one, and
     * setBlockProgress puts on the red or green interval one.
     */
    Drawable mProgressDrawableRegular;
    Drawable mProgressDrawableIntervalRed;
    Drawable mProgressDrawableIntervalGreen;

    TextView mInitWaterText;
    TextView mInitTemperatureText;
    TextView mInitFoliageText;
    TextView mInitRockText;
    TextView mStatisticsBar1_A_text;
    TextView mStatisticsBar1_B_text;
    TextView mStatisticsBar3_A_text;
    TextView mStatisticsBar3_B_text;
    TextView mTutorialtext;

    LinearLayout mTutorialView;
    ImageView mTutorialimage;

    public ImageView getTutorialimage ()
    {
        return mTutorialimage;
    }

    public LinearLayout getTutorialView ()
    {
        return mTutorialView;
    }
    public TextView getTutorialtext()
    {
        return mTutorialtext;
    }

    FrameLayout mTitleFrame;
    ImageView mOptimalPointer;

    LinearLayout mStatisticsBlockHunt;
    FrameLayout mStatisticsBlock1;
    ProgressBar mStatisticsBar1_A;
    FrameLayout mStatisticsBlock3;
    ProgressBar mStatisticsBar3_A;

    FrameLayout mRegenerateButton;
    LinearLayout mPointerWrapper;
    LinearLayout mPointerWrapper2;

    RecyclerView mTraitsRecycler;

    ProgressBar mStatisticsFitnessProgressA;
    ProgressBar mStatisticsFitnessProgressB;

    DrawingPanel mDrawingPanel;

    LinearLayout mLandscapeInitHolder;

    View mDnaBlockHolder;
    ScrollView mDnaBlock;
    LinearLayout mDnaHolder;

    ImageView mOptimalPointer2;

    public ImageView mGeneratingIcon;

    /**
     * Animator durations in milliseconds: 1000 for a pop-up grow, 2000 for each rocking
     * half-swing, 200 for the shrink back to normal size.
     */
    int ITEMANIMSPEEDUP = 1000;
    int ITEMANIMSPEED = 2000;
    int ITEMANIMSPEEDDOWN = 200;

    /**
     * Counts finished rocking cycles across every bounceAnimation call on this instance. No shown
     * code resets it, so once it reaches 10, each later call plays a single cycle.
     */
    int animationCounter = 0;

    /**
     * Loads the font asset once and applies it to each label. mTitleTextYou comes from findViews
     * and mGenerateButtonText from the activity (Game's setupMainButton), so both must run first.
     */
    public void setFonts (Activity activity)
    {
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "font/PassionOne-Regular.otf");
        // The first two labels come from cached fields. The rest are looked up by id again here,
        // including several that findViews also caches, and each cast assumes the layout view is a
        // TextView.
        mGenerateButtonText.setTypeface(font);
        mTitleTextYou.setTypeface(font);
        ((TextView)activity.findViewById(R.id.text_regenerate)).setTypeface(font);
        ((TextView)activity.findViewById(R.id.text_attack_c)).setTypeface(font);
        ((TextView)activity.findViewById(R.id.text_defence_c)).setTypeface(font);
        ((TextView)activity.findViewById(R.id.text_speed_att)).setTypeface(font);
        ((TextView)activity.findViewById(R.id.text_speed_def)).setTypeface(font);
        ((TextView)activity.findViewById(R.id.text_fit_title_a)).setTypeface(font);
        ((TextView)activity.findViewById(R.id.text_fit_title_b)).setTypeface(font);
        ((TextView)activity.findViewById(R.id.water_init_text)).setTypeface(font);
        ((TextView)activity.findViewById(R.id.temperature_init_text)).setTypeface(font);
        ((TextView)activity.findViewById(R.id.rock_init_text)).setTypeface(font);
        ((TextView)activity.findViewById(R.id.foliage_init_text)).setTypeface(font);

    }

    /**
     * Returns the hunt statistics to a blank state. It shows their block, empties both progress
     * layers of the first bar so no target window is left, and hides both markers. The bar keeps
     * whatever drawable it has, and resetBlockProgress is what restores it.
     */
    public void resetProgressStatistics ()
    {
        mStatisticsBlockHunt.setVisibility(View.VISIBLE);
        mStatisticsBar1_A.setSecondaryProgress(0);
        mStatisticsBar1_A.setProgress(0);
        hidePointerProgress();
    }

    /**
     * Sets the title, shows the frame and runs one pop at 1.4x with no delay. The listener hears
     * when the shrink ends, and nothing in this class hides the frame again.
     */
    public void displayTitleShort (String title, AnimatorListener animatorlistener)
    {
        mTitleTextYou.setText(title);
        mTitleFrame.setVisibility(View.VISIBLE);
        popInAndOut(mTitleFrame, 0, 1.4f, animatorlistener);
    }

    /**
     * Every field starts null, so this must run before the other methods. Each cast assumes the id
     * maps to that widget type in the activity's layout. The DNA section ends up hidden: its
     * holder keeps its space (INVISIBLE) while the scroll view takes none (GONE).
     */
    public void findViews (Activity activity)
    {
        mPointerWrapper = (LinearLayout)activity.findViewById(R.id.optimal_pointer_wrapper);
        mPointerWrapper2 = (LinearLayout)activity.findViewById(R.id.optimal_pointer_wrapper2);
        mRegenerateButton = (FrameLayout)activity.findViewById(R.id.random_holder);

        mProgressDrawableRegular = activity.getResources().getDrawable(R.drawable.seekbar_progressbar);
        mProgressDrawableIntervalRed = activity.getResources().getDrawable(R.drawable.seekbar_progressbar_interval);
        mProgressDrawableIntervalGreen = activity.getResources().getDrawable(R.drawable.seekbar_progressbar_interval_green);

        mTutorialView = (LinearLayout)activity.findViewById(R.id.tutorialview);
        mAnimalCanvas = activity.findViewById(R.id.animalcanvas);
        mTitleFrame = (FrameLayout)activity.findViewById(R.id.turn_frame);

        mTitleTextYou = (TextView)activity.findViewById(R.id.title_text_you);

        mInitTemperatureText = (TextView)activity.findViewById(R.id.temperature_init_text);
        mInitFoliageText = (TextView)activity.findViewById(R.id.foliage_init_text);
        mInitRockText = (TextView)activity.findViewById(R.id.rock_init_text);
        mInitWaterText = (TextView)activity.findViewById(R.id.water_init_text);

        mStatisticsBlock1 = (FrameLayout)activity.findViewById(R.id.statisticbloc1);

        mStatisticsBlock3 = (FrameLayout)activity.findViewById(R.id.statisticbloc3);

        mStatisticsBar1_A_text = (TextView)activity.findViewById(R.id.text_speed_att);
        mStatisticsBar1_B_text = (TextView)activity.findViewById(R.id.text_speed_def);

        mTutorialtext = (TextView)activity.findViewById(R.id.tutorialtext);
        mTutorialimage = (ImageView)activity.findViewById(R.id.tutorialImage);

        mStatisticsBar3_A_text = (TextView)activity.findViewById(R.id.text_attack_c);
        mStatisticsBar3_B_text = (TextView)activity.findViewById(R.id.text_defence_c);

        mOptimalPointer = (ImageView)activity.findViewById(R.id.optimal_pointer);
        mOptimalPointer2 = (ImageView)activity.findViewById(R.id.optimal_pointer2);

        mStatisticsBar1_A = (ProgressBar)activity.findViewById(R.id.bar_speed_att);

        mStatisticsBar3_A = (ProgressBar)activity.findViewById(R.id.bar_attack_c);

        mGeneratingIcon = (ImageView)activity.findViewById(R.id.generatingicon);

        mStatisticsFitnessProgressA = (ProgressBar)activity.findViewById(R.id.bar_fitness_a);
        mStatisticsFitnessProgressB = (ProgressBar)activity.findViewById(R.id.bar_fitness_b);

        mDrawingPanel = (DrawingPanel)activity.findViewById(R.id.drawingpanel);

        mStatisticsBlockHunt = (LinearLayout)activity.findViewById(R.id.statisticsBlockHunt);

        mLandscapeInitHolder = (LinearLayout)activity.findViewById(R.id.temperature_init_block);

        mDnaBlock = (ScrollView)activity.findViewById(R.id.dnaBlock);
        mDnaBlockHolder = activity.findViewById(R.id.dnaBlockHolder);
        mDnaHolder = (LinearLayout)activity.findViewById(R.id.dnaHolder);

        mDnaBlockHolder.setVisibility(View.INVISIBLE);
        mDnaBlock.setVisibility(View.GONE);

    }

    /**
     * GONE takes both markers out of the layout, so setPointerProgress sets them VISIBLE again
     * before placing them.
     */
    public void hidePointerProgress ()
    {
        mOptimalPointer.setVisibility(View.GONE);
        mOptimalPointer2.setVisibility(View.GONE);
    }

    /**
     * Places one of the two markers at a fraction of its wrapper's width by setting the left
     * margin, with pointerProgress read as 0..1. The 0.92 factor keeps the marker short of the far
     * edge: in a 500 px wrapper, 0.5 gives a 230 px margin and 1.0 gives 460. getWidth is 0 until
     * the wrapper has been laid out, which would leave the marker at the start.
     */
    public void setPointerProgress (double pointerProgress, boolean primaryPointer)
    {
        if (primaryPointer)
        {
            mOptimalPointer.setVisibility(View.VISIBLE);
            int newLocation = (int)(mPointerWrapper.getWidth() * pointerProgress * 0.92);
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) mOptimalPointer.getLayoutParams();
            layoutParams.leftMargin = newLocation;
            mOptimalPointer.setLayoutParams(layoutParams);
        }
        else
        {
            mOptimalPointer2.setVisibility(View.VISIBLE);
            int newLocation = (int)(mPointerWrapper2.getWidth() * pointerProgress * 0.92);
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) mOptimalPointer2.getLayoutParams();
            layoutParams.leftMargin = newLocation;
            mOptimalPointer2.setLayoutParams(layoutParams);
        }
    }


    /**
     * Rocks the view between -10 and 10 degrees of rotation. The set plays B (10 to -10) and then
     * A (-10 back to 10) at 2000 ms each, so one cycle takes 4 s. The listener restarts the same
     * set after each end until the shared counter reaches 10, which on a first call means 10
     * cycles, about 40 s.
     */
    public void bounceAnimation (final View theView)
    {
        theView.clearAnimation();
        final ObjectAnimator animationA = ObjectAnimator.ofPropertyValuesHolder(theView,
                PropertyValuesHolder.ofFloat("rotation", -10f, 10f));
        animationA.setDuration(ITEMANIMSPEED);

        final ObjectAnimator animationB = ObjectAnimator.ofPropertyValuesHolder(theView,
                PropertyValuesHolder.ofFloat("rotation", 10f, -10f));
        animationB.setDuration(ITEMANIMSPEED);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animationA).after(animationB);
        animatorSet.addListener(new AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // An AnimatorSet also reports an end after being cancelled, so a cancelled cycle
                // still counts toward the limit and gets restarted.
                animationCounter++;

                if (animationCounter < 10)
                {
                    animatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        animatorSet.start();
    }

    /**
     * Grows theView to zoom on both axes over 1000 ms, then shrinks it back to 1 over 200 ms. The
     * delay holds back the whole sequence. Single-value holders animate from the view's current
     * scale, so a call made mid-pop starts from wherever the view is.
     */
    public void popInAndOut (final View theView, final long delay, final float zoom, final AnimatorListener popupDoneListener)
    {
        ObjectAnimator animationA = ObjectAnimator.ofPropertyValuesHolder(theView,
                PropertyValuesHolder.ofFloat("scaleX", zoom),
                PropertyValuesHolder.ofFloat("scaleY", zoom));
        animationA.setDuration(ITEMANIMSPEEDUP);

        ObjectAnimator animationB = ObjectAnimator.ofPropertyValuesHolder(theView,
                PropertyValuesHolder.ofFloat("scaleX", 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f));
        animationB.setDuration(ITEMANIMSPEEDDOWN);

        AnimatorSet animatorSet = new AnimatorSet();
        // play(B).after(A) makes the shrink follow the grow.
        animatorSet.play(animationB).after(animationA);

        animatorSet.setStartDelay(delay);
        animatorSet.start();
        animatorSet.addListener(popupDoneListener);
    }

    /**
     * Like popInAndOut, but swaps the text while the view is enlarged. The shrink is built inside
     * the grow's end callback, so here the delay is a pause at full size with the new text
     * showing, not a wait before the grow. A null listener is skipped. Because the end callback
     * also runs after a cancel, the text still changes if the grow is cancelled.
     */
    public void popInChangeAndOut (final TextView theView, final long delay, final float zoom, final String requestedText, final AnimatorListener popupDoneListener)
    {
        ObjectAnimator animationA = ObjectAnimator.ofPropertyValuesHolder(theView,
                PropertyValuesHolder.ofFloat("scaleX", zoom),
                PropertyValuesHolder.ofFloat("scaleY", zoom));
        animationA.setDuration(ITEMANIMSPEEDUP);
        final AnimatorSet animatorSetUp = new AnimatorSet();
        animatorSetUp.addListener(new AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                ObjectAnimator animationB = ObjectAnimator.ofPropertyValuesHolder(theView,
                        PropertyValuesHolder.ofFloat("scaleX", 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f));
                animationB.setDuration(ITEMANIMSPEEDDOWN);

                AnimatorSet animatorSetDown = new AnimatorSet();
                animatorSetDown.setStartDelay(delay);
                if (popupDoneListener != null)
                {
                    animatorSetDown.addListener(popupDoneListener);
                }
                animatorSetDown.play(animationB);
                // The text is set just before the shrink starts, so the new value first appears at
                // peak scale.
                theView.setText(requestedText);
                animatorSetDown.start();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        animatorSetUp.play(animationA);
        animatorSetUp.start();

    }

    /**
     * Shows a modal dialog with fixed text. setCancelable(false) blocks dismissal by the back key
     * or by tapping outside, leaving the Close button as the only way out.
     */
    private void displayDetailAlert (int infoItemNumber, Activity activity)
    {

        String titleString = "Details";
        String messageString = "explanation will go here";

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(titleString)
                .setMessage(messageString)
                .setCancelable(false)
                .setPositiveButton("Close",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Restores the plain drawable on the first bar and leaves its progress values as they are.
     */
    public void resetBlockProgress()
    {
        mStatisticsBar1_A.setProgressDrawable(mProgressDrawableRegular);
    }

    /**
     * Marks a 10-point window around progress on the first bar. Primary progress sits at the
     * window's low end and secondary at its high end, drawn with the green or red interval
     * drawable. At the edges the window is shifted, not shrunk: 50 gives 45..55, 3 gives -2 and so
     * 0..10, and 97 gives 102 and so 90..100. Inputs below -5 or above 105 land on these same edge
     * windows.
     */
    public void setBlockProgress (int progress, boolean greenSelected)
    {
        int goalMin = progress - 5;
        int goalMax = progress + 5;

        if (goalMin < 0)
        {
            goalMin = 0;
            goalMax = 10;
        }
        else
        if (goalMax > 100)
        {
            goalMax = 100;
            goalMin = 90;
        }

        if (greenSelected)
        {
            mStatisticsBar1_A.setProgressDrawable(mProgressDrawableIntervalGreen);
        }
        else
        {
            mStatisticsBar1_A.setProgressDrawable(mProgressDrawableIntervalRed);
        }
        mStatisticsBar1_A.setProgress(goalMin);
        mStatisticsBar1_A.setSecondaryProgress(goalMax);
    }
}
