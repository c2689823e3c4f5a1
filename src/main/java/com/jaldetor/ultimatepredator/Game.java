/*
 * Runs one match as an Android activity: a turn cycle in which the player edits the genes of a
 * carnivore, a genetic algorithm evolves the opponent, and a battle step updates both herd counts
 * until one herd is gone. Control moves through the IterationType phases: nextIteration picks the
 * next phase and handleTurn carries it out. Each phase either advances itself after an animation,
 * dialog or timer, or waits for the main button. The player's Individual, the Genetic engine's
 * best individual, the Landscape and the HerdManager counts feed the statistics bars, the trait
 * list and the DNA editor blocks, which are redrawn from them after each change. Saved games,
 * winning creatures and the load flag go to default SharedPreferences as Gson JSON.
 */
package com.jaldetor.ultimatepredator;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaldetor.ultimatepredator.TutorialHelper.TutorialGravity;
import com.jaldetor.ultimatepredator.User.HuntingTechnique;

import java.util.ArrayList;

public class Game extends Activity
{
	/**
	 * Phases of the turn cycle, in the order nextIteration walks them: LANDSCAPE leads into the
	 * player's announce, start and end, then the AI's announce, start, genetic-done, end and
	 * battle, and back to the player's announce. LOADED replaces LANDSCAPE for a resumed game and
	 * jumps straight to the AI announcement.
	 */
	enum IterationType
	{
		LANDSCAPE(0),
		PLAYERTURNANNOUNCE(1),
		PLAYERTURNSTART(2),
		PLAYERTURNEND(3),
		AITURNANNOUNCE(4),
		AITURNSTART(5),
		AITURNGENETICDONE(6),
		AITURNEND(7),
		AITURNENDBATTLE(8),
		LOADED(9);

		private final int value;

		private IterationType(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		/**
		 * Inverse of getValue for 0 to 9, e.g. 6 gives AITURNGENETICDONE; any other integer yields
		 * null, so callers must handle a null result.
		 */
		public static IterationType fromInteger(int x)
		{
			switch (x)
			{
				case 0:
					return LANDSCAPE;
				case 1:
					return PLAYERTURNANNOUNCE;
				case 2:
					return PLAYERTURNSTART;
				case 3:
					return PLAYERTURNEND;
				case 4:
					return AITURNANNOUNCE;
				case 5:
					return AITURNSTART;
				case 6:
					return AITURNGENETICDONE;
				case 7:
					return AITURNEND;
				case 8:
					return AITURNENDBATTLE;
				case 9:
					return LOADED;
			}
			return null;
		}
	}

	/**
	 * Chooses which comparison updateIndividualStatisticsView draws. FITNESS, AMBUSHHUNT,
	 * PERSUITHUNT, LIGHTNESS, SANDSURVIVAL and CAMOUFLAGE have no branch of their own there and
	 * fall into the case that hides both statistic blocks.
	 */
	enum StatisticsVisibility
	{
		LANDSCAPE,
		FITNESS,
		AMBUSHHUNT,
		PERSUITHUNT,
		TEMPERATUREADAPT,
		TREECLIMBING,
		SWIMMING,
		ROCKCLIMBING,
		ATTACKBITE,
		ATTACKGRAB,
		HIDING,
		PERSISTANCE,
		SPEED,
		AGILITY,
		OBSERVING,
		LIGHTNESS,
		SANDSURVIVAL,
		SUNSURVIVAL,
		CAMOUFLAGE
	}

	/**
	 * Keeps the "locked" toast from repeating: it is set after a toast and cleared after each
	 * successful gene step. Because it starts true, no toast appears until the first successful
	 * step.
	 */
	private boolean lockedDialogShown = true;
	ImageButton mGenerateButton;
	HerdManager mHerdManager;
	Genetic mGeneticAI;
	/**
	 * Set when the first AI turn ends or when a saved game resumes.
	 */
	boolean mVeryFirstTurnDone = false;

	Individual mLoadedOpponent;
	/**
	 * True only when onCreate restored a saved game; handleTurn then skips the tutorial steps.
	 */
	Boolean mLoaded = false;
	Context mContext;

	/**
	 * The gray images replace both arrows when the opponent's genes are shown read-only.
	 */
	private int mArrowGrayLeft = R.drawable.obr_hoove;
	private int mArrowGrayRight = R.drawable.obr_hoove;

	/**
	 * setLeftButtonImage draws from the *Right* fields and setRightButtonImage from the *Left*
	 * fields: the dark image when the step would leave the 0 to 10 range, the lock image when the
	 * user has not unlocked that value, and the plain arrow otherwise.
	 */
	private int mArrowLeftDark = R.drawable.orb_empty;
	private int mArrowRightDark = R.drawable.orb_empty;
	private int mArrowLeft = R.drawable.left_orb;
	private int mArrowRight = R.drawable.right_orb;

	private int mArrowLeftLock = R.drawable.orb_lock;
	private int mArrowRightLock = R.drawable.orb_lock;

	/**
	 * The statistic whose genes are currently highlighted. highLightDNA does nothing while it
	 * equals mStatisticsVisibility, and dehighLightDNA resets it to LANDSCAPE so the next
	 * highlight always runs.
	 */
	private StatisticsVisibility mPreviousStatistic = StatisticsVisibility.LANDSCAPE;

	private int mGenerateButtonBlue = R.drawable.butlu;
	private int mGenerateButtonGray = R.drawable.butlu_disabled;

	/**
	 * After the AI reports done, the next phase starts after ITERATIONLENGTH * mDelaySteps = 800 *
	 * 4 = 3200 ms.
	 */
	private int mDelaySteps = 4;
	private long ITERATIONLENGTH = 800;
	/**
	 * Delay in ms before a gene button accepts another press. With 0 the runnable runs on the next
	 * pass of the message loop, so only touch events already queued before it are blocked by
	 * mPressed.
	 */
	private int PRESSDELAY = 0;
	private boolean mPressed = false;

	User mUser;
	TutorialHelper mTutorialHelper;
	/**
	 * Counts handleTurn calls. It selects the tutorial step and is stored as the generation count.
	 * onCreate sets it to zero before the first turn.
	 */
	int mStep = 0;
	ViewsManager mViewsManager;
	Individual mPlayer;
	MapAdapter mTraitAdapter;
	private Landscape landscape;
	AnimalImageCreator mAnimalImageCreator;
	/**
	 * Ten-float argument array handed to the Genetic constructor.
	 */
	float[] mInputArgs;
	/**
	 * When DEBUG is on, tapping the player's title sets mDebugWin, and the next handleTurn ends
	 * the game as a win.
	 */
	boolean DEBUG = false;
	boolean mDebugWin = false;
	StatisticsVisibility mStatisticsVisibility;
	/**
	 * One lock flag per gene, handed to Genetic.Start on every AI turn.
	 */
	private ArrayList<Boolean> mLockedForAiList;
	private IterationType mIterationtype;

	/**
	 * Empties the trait list through the adapter.
	 */
	protected void hideTraits()
	{
		Trait.removeTraits(mTraitAdapter);
	}

	/**
	 * Restarts the blink animations and then notifies the adapter, so every visible trait row is
	 * rebound with fresh blinking.
	 */
	protected void forceReloadAdapter()
	{
		mTraitAdapter.restartBlinking();
		mTraitAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the trait list by comparing the player with the AI's current best individual under
	 * the current fitness function. The flag is true during the player's turn and false at the end
	 * of the AI turn. The help balloon opens only when a red trait is blinking.
	 */
	protected void showTraits(boolean selectCarnivore)
	{
		FitnessFunction f = mGeneticAI.getFitnessFunction();
		Trait.handleTraits(mTraitAdapter, mPlayer, mGeneticAI.getBestIndividual(), f, selectCarnivore, mUser);

		if (mTraitAdapter.isAnyRedTraitBlinking())  // show help when a red trait is blinking
		{
			mTraitAdapter.showTraitHelp();
		}
	}

	/**
	 * Recomputes both fitness values and then redraws the statistics panel for
	 * mStatisticsVisibility. For each environment or opponent statistic, the player's value is
	 * shown as primary progress when it passes, or as secondary progress with a glowing bar when
	 * it fails. The genes that drive that statistic are then moved to the top of the DNA list.
	 * Example: tree climbing 0.45 with a fitness of 0.6 sets secondary progress 45, primary 0, and
	 * starts the glow.
	 */
	protected void updateIndividualStatisticsView()
	{
		// Nothing is redrawn before a landscape exists.
		if (landscape != null)
		{
			Log.d("Genetic", "start stats " + mGeneticAI.getBestIndividual().getSidewaysObservance() + "fit " + mGeneticAI.getBestIndividual().mFitness);
			// The player's fitness is computed against the current best individual first, then the
			// AI's. The fitness bars at the end of the method read both results.
			mGeneticAI.calculatePlayerCarnivoreFitness(mPlayer, mGeneticAI.getBestIndividual());
			Log.d("Genetic player stats", mPlayer.toString());
			mGeneticAI.calculateAIFitness(mPlayer, mGeneticAI.getBestIndividual());

			FitnessFunction f = mGeneticAI.getFitnessFunction();
			// Every bar, glow, block and the landscape panel is reset before the branch. Otherwise
			// the glow or values of the previously shown statistic would stay on screen.
			mViewsManager.resetProgressStatistics();

			Log.d("Genetic", "end stats id" + mGeneticAI.getBestIndividual().getSidewaysObservance() + "fit " + mGeneticAI.getBestIndividual().mFitness);
			mHerdManager.showAmounts(true);
			Glow.endGlow(mViewsManager.mStatisticsBar1_A);
			Glow.endGlow(mViewsManager.mStatisticsBar3_A);
			mViewsManager.resetBlockProgress();
			mViewsManager.mLandscapeInitHolder.setVisibility(View.GONE);

			Individual opponentIndividual = mGeneticAI.getBestIndividual();

			if (mStatisticsVisibility == StatisticsVisibility.TEMPERATUREADAPT)
			{
				mViewsManager.mStatisticsBlock1.setVisibility(View.VISIBLE);
				mViewsManager.mStatisticsBlock3.setVisibility(View.GONE);
				mViewsManager.mStatisticsBar1_A_text.setText(getResources().getString(R.string.adaptation));
				mViewsManager.mStatisticsBar1_B_text.setText(landscape.getTemperatureText(mContext));
				mViewsManager.setPointerProgress(landscape.getTemperature(), true);

				// Environment statistics pass at a fitness above 0.9. Temperature uses the block
				// bar, whose boolean marks pass or fail, instead of primary and secondary
				// progress.
				if (f.getTemperatureFitness(mPlayer, mUser.ignoreEnviroment()) > 0.9)
				{
					mViewsManager.setBlockProgress((int) (mPlayer.getCurrentColdResistance() * 100), true);
				}
				else
				{
					mViewsManager.setBlockProgress((int) (mPlayer.getCurrentColdResistance() * 100), false);
					Glow.startGlow(mViewsManager.mStatisticsBar1_A, this);
				}
				highLightDNA(Individual.LEG_LENGTH_PARAMETER, Individual.EAR_SIZE_PARAMETER, Individual.BODY_FAT_PARAMETER, Individual.BODY_ARMOR_HAIR_PARAMETER, Individual.HAIR_LENGTH_HEAD_PARAMETER);  //Adaptation = LegLength, EarSize, BodyFat, BodyArmorHair, HeadHair
			}
			else if (mStatisticsVisibility == StatisticsVisibility.TREECLIMBING)
			{
				mViewsManager.mStatisticsBlock1.setVisibility(View.VISIBLE);
				mViewsManager.mStatisticsBlock3.setVisibility(View.GONE);
				mViewsManager.mStatisticsBar1_A_text.setText(getResources().getString(R.string.tree_climbing));
				mViewsManager.mStatisticsBar1_B_text.setText(landscape.getTreeHeightText(mContext));
				mViewsManager.setPointerProgress(landscape.getFoliageAmount(), true);

				if (f.getTreeClimbingFitness(mPlayer, mUser.ignoreEnviroment()) > 0.9)
				{
					// Only one of primary or secondary progress is non-zero, so the bar's colour
					// alone tells pass from fail.
					mViewsManager.mStatisticsBar1_A.setProgress((int) (mPlayer.getTreeClimbing() * 100));
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress(0);
				}
				else
				{
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress((int) (mPlayer.getTreeClimbing() * 100));
					mViewsManager.mStatisticsBar1_A.setProgress(0);
					Glow.startGlow(mViewsManager.mStatisticsBar1_A, this);
				}
				highLightDNA(Individual.TAIL_LENGTH_PARAMETER, Individual.CLAW_PARAMETER, Individual.EYE_TYPE_PARAMETER);  //TreeClimbing = TailLength, Claws, EyeSize
			}
			else if (mStatisticsVisibility == StatisticsVisibility.ROCKCLIMBING)
			{
				mViewsManager.mStatisticsBlock1.setVisibility(View.VISIBLE);
				mViewsManager.mStatisticsBlock3.setVisibility(View.GONE);
				mViewsManager.mStatisticsBar1_A_text.setText(getResources().getString(R.string.rock_climbing));
				mViewsManager.mStatisticsBar1_B_text.setText(landscape.getRockHeightText(mContext));
				mViewsManager.setPointerProgress(landscape.getRocksAmount(), true);

				if (f.getRockClimbingFitness(mPlayer, mUser.ignoreEnviroment()) > 0.9)
				{
					mViewsManager.mStatisticsBar1_A.setProgress((int) (mPlayer.getRockClimbing() * 100));
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress(0);
				}
				else
				{
					Glow.startGlow(mViewsManager.mStatisticsBar1_A, this);
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress((int) (mPlayer.getRockClimbing() * 100));
					mViewsManager.mStatisticsBar1_A.setProgress(0);
				}
				highLightDNA(Individual.CLAW_PARAMETER, Individual.TAIL_LENGTH_PARAMETER, Individual.EYE_TYPE_PARAMETER); //RockClimbing = Claws, TailLength, EyeSize
			}
			else if (mStatisticsVisibility == StatisticsVisibility.SWIMMING)
			{
				mViewsManager.mStatisticsBlock1.setVisibility(View.VISIBLE);
				mViewsManager.mStatisticsBlock3.setVisibility(View.GONE);
				mViewsManager.mStatisticsBar1_A_text.setText(getResources().getString(R.string.swimming));
				mViewsManager.mStatisticsBar1_B_text.setText(landscape.getWaterAmountText(mContext));
				mViewsManager.setPointerProgress(landscape.getWaterAmount(), true);

				if (f.getSwimmingFitness(mPlayer, mUser.ignoreEnviroment()) > 0.9)
				{
					mViewsManager.mStatisticsBar1_A.setProgress((int) (mPlayer.getSwimming() * 100));
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress(0);
				}
				else
				{
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress((int) (mPlayer.getSwimming() * 100));
					mViewsManager.mStatisticsBar1_A.setProgress(0);
					Glow.startGlow(mViewsManager.mStatisticsBar1_A, this);
				}
				highLightDNA(Individual.TAIL_LENGTH_PARAMETER, Individual.BODY_FAT_PARAMETER);  //Swimming = TailLength, BodyFat
			}
			else if (mStatisticsVisibility == StatisticsVisibility.SUNSURVIVAL)
			{
				mViewsManager.mStatisticsBlock1.setVisibility(View.VISIBLE);
				mViewsManager.mStatisticsBlock3.setVisibility(View.GONE);
				mViewsManager.mStatisticsBar1_A_text.setText(getResources().getString(R.string.lightadaptation));
				mViewsManager.mStatisticsBar1_B_text.setText(getResources().getString(R.string.sunlightamount));
				mViewsManager.setPointerProgress(landscape.getSunAmount(), true);

				if (f.getSunFitness(mPlayer, mUser.ignoreEnviroment()) > 0.9)
				{
					mViewsManager.mStatisticsBar1_A.setProgress((int) (mPlayer.getSunAdaptation() * 100));
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress(0);
				}
				else
				{
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress((int) (mPlayer.getSunAdaptation() * 100));
					mViewsManager.mStatisticsBar1_A.setProgress(0);
					Glow.startGlow(mViewsManager.mStatisticsBar1_A, this);
				}
				highLightDNA(Individual.COLOR_PARAMETER, Individual.EYE_TYPE_PARAMETER);  //Sun = Color, EyeSize
			}
			else if (mStatisticsVisibility == StatisticsVisibility.AGILITY)
			{
				mViewsManager.mStatisticsBlock1.setVisibility(View.VISIBLE);
				mViewsManager.mStatisticsBlock3.setVisibility(View.GONE);
				mViewsManager.mStatisticsBar1_A_text.setText(getResources().getString(R.string.your_agility));
				mViewsManager.mStatisticsBar1_B_text.setText(getResources().getString(R.string.opponent_observance));
				// Opponent-based statistics put the opponent's value on the pointer and compare
				// the success value with FitnessFunction.GOODFITNESS instead of 0.9.
				mViewsManager.setPointerProgress(opponentIndividual.getSidewaysObservance(), true);

				if (f.getAgilitySuccess(mPlayer, opponentIndividual) > FitnessFunction.GOODFITNESS)
				{
					mViewsManager.mStatisticsBar1_A.setProgress((int) (mPlayer.getAgility() * 100));
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress(0);
				}
				else
				{
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress((int) (mPlayer.getAgility() * 100));
					mViewsManager.mStatisticsBar1_A.setProgress(0);
					Glow.startGlow(mViewsManager.mStatisticsBar1_A, this);
				}
				highLightDNA(Individual.EAR_SIZE_PARAMETER, Individual.EYE_TYPE_PARAMETER);  //AgilityForObservance = EarSize, EyeSize
			}
			else if (mStatisticsVisibility == StatisticsVisibility.SPEED)
			{
				mViewsManager.mStatisticsBlock1.setVisibility(View.VISIBLE);
				mViewsManager.mStatisticsBlock3.setVisibility(View.GONE);
				mViewsManager.mStatisticsBar1_A_text.setText(getResources().getString(R.string.speed));
				mViewsManager.mStatisticsBar1_B_text.setText(getResources().getString(R.string.speed_opponent));
				// The opponent's speed is read with a null user and the player's with mUser, so
				// only the player's speed depends on the user's settings.
				mViewsManager.setPointerProgress(opponentIndividual.getSpeed(null), true);

				if (f.getSpeedSuccess(mPlayer, opponentIndividual, mUser) > FitnessFunction.GOODFITNESS)
				{
					mViewsManager.mStatisticsBar1_A.setProgress((int) (mPlayer.getSpeed(mUser) * 100));
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress(0);
				}
				else
				{
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress((int) (mPlayer.getSpeed(mUser) * 100));
					mViewsManager.mStatisticsBar1_A.setProgress(0);
					Glow.startGlow(mViewsManager.mStatisticsBar1_A, this);
				}
				// highlight arrayIndex 15, 9, 8, 0, 3 (Claws, HorneSize, BodyFat, BeakType, LegLength)
				highLightDNA(Individual.CLAW_PARAMETER, Individual.HORNE_SIZE_PARAMETER, Individual.BODY_FAT_PARAMETER, Individual.BEAK_TYPE_PARAMETER, Individual.LEG_LENGTH_PARAMETER);
			}
			else if (mStatisticsVisibility == StatisticsVisibility.ATTACKBITE)
			{
				mViewsManager.mStatisticsBlock1.setVisibility(View.VISIBLE);
				mViewsManager.mStatisticsBlock3.setVisibility(View.GONE);
				mViewsManager.mStatisticsBar1_A_text.setText(getResources().getString(R.string.bite));
				mViewsManager.mStatisticsBar1_B_text.setText(getResources().getString(R.string.defence));
				mViewsManager.setPointerProgress(opponentIndividual.getDefenceRating(), true);

				if (f.getBitingSuccess(mPlayer, opponentIndividual) > FitnessFunction.GOODFITNESS)
				{
					mViewsManager.mStatisticsBar1_A.setProgress((int) (mPlayer.getAttackRating(false) * 100));
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress(0);
				}
				else
				{
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress((int) (mPlayer.getAttackRating(false) * 100));
					mViewsManager.mStatisticsBar1_A.setProgress(0);
					Glow.startGlow(mViewsManager.mStatisticsBar1_A, this);
				}
				highLightDNA(Individual.HAIR_LENGTH_HEAD_PARAMETER, Individual.CLAW_PARAMETER, Individual.BEAK_TYPE_PARAMETER);  //BiteStatistic = HeadHair, Claws, Beak
			}
			else if (mStatisticsVisibility == StatisticsVisibility.ATTACKGRAB)
			{
				mViewsManager.mStatisticsBlock1.setVisibility(View.VISIBLE);
				mViewsManager.mStatisticsBlock3.setVisibility(View.GONE);
				mViewsManager.mStatisticsBar1_A_text.setText(getResources().getString(R.string.grab));
				mViewsManager.mStatisticsBar1_B_text.setText(getResources().getString(R.string.defence));
				mViewsManager.setPointerProgress(opponentIndividual.getDefenceRating(), true);

				if (f.getGrabbingSuccess(mPlayer, opponentIndividual) > FitnessFunction.GOODFITNESS)
				{
					mViewsManager.mStatisticsBar1_A.setProgress((int) (mPlayer.getAttackRating(true) * 100));
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress(0);
				}
				else
				{
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress((int) (mPlayer.getAttackRating(true) * 100));
					mViewsManager.mStatisticsBar1_A.setProgress(0);
					Glow.startGlow(mViewsManager.mStatisticsBar1_A, this);
				}
				highLightDNA(Individual.NOSE_LENGTH_PARAMETER, Individual.CLAW_PARAMETER, Individual.BEAK_TYPE_PARAMETER);  //Nose, Claws, Beak
			}
			else if (mStatisticsVisibility == StatisticsVisibility.HIDING)
			{
				mViewsManager.mStatisticsBlock1.setVisibility(View.VISIBLE);
				mViewsManager.mStatisticsBlock3.setVisibility(View.GONE);
				mViewsManager.mStatisticsBar1_A_text.setText(getResources().getString(R.string.hiding));
				mViewsManager.mStatisticsBar1_B_text.setText(getResources().getString(R.string.opponent_observance));
				mViewsManager.setPointerProgress(opponentIndividual.getSidewaysObservance(), true);
				// Hiding depends on the landscape; the value is scaled to 0..100 once and used for
				// whichever progress is shown.
				int playerHiding = (int) (mPlayer.getHiding(landscape) * 100);

				if (f.getHidingSuccess(mPlayer, opponentIndividual) > FitnessFunction.GOODFITNESS)
				{
					mViewsManager.mStatisticsBar1_A.setProgress(playerHiding);
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress(0);
				}
				else
				{
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress(playerHiding);
					mViewsManager.mStatisticsBar1_A.setProgress(0);
					Glow.startGlow(mViewsManager.mStatisticsBar1_A, this);
				}
				highLightDNA(Individual.LEG_LENGTH_PARAMETER, Individual.COLOR_PARAMETER);  //Hiding = LegLength, Color
			}
			else if (mStatisticsVisibility == StatisticsVisibility.OBSERVING)
			{
				mViewsManager.mStatisticsBlock1.setVisibility(View.VISIBLE);
				mViewsManager.mStatisticsBlock3.setVisibility(View.GONE);
				mViewsManager.mStatisticsBar1_A_text.setText(getResources().getString(R.string.observance));
				mViewsManager.mStatisticsBar1_B_text.setText(getResources().getString(R.string.opponent_hiding));
				mViewsManager.setPointerProgress(opponentIndividual.getHiding(landscape), true);
				int playerObservance = (int) (mPlayer.getSidewaysObservance() * 100);

				if (f.getObservanceSuccess(mPlayer, opponentIndividual) > FitnessFunction.GOODFITNESS)
				{
					mViewsManager.mStatisticsBar1_A.setProgress(playerObservance);
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress(0);
				}
				else
				{
					mViewsManager.mStatisticsBar1_A.setSecondaryProgress(playerObservance);
					mViewsManager.mStatisticsBar1_A.setProgress(0);
					Glow.startGlow(mViewsManager.mStatisticsBar1_A, this);
				}
				highLightDNA(Individual.EAR_SIZE_PARAMETER, Individual.EYE_TYPE_PARAMETER);   //Observance = EarSize, EyeSize
			}
			else if (mStatisticsVisibility == StatisticsVisibility.PERSISTANCE)
			{
				// Persistence shows both values without a pass threshold, glow or gene highlight,
				// and does not reset secondary progress.
				mViewsManager.mStatisticsBlock1.setVisibility(View.VISIBLE);
				mViewsManager.mStatisticsBlock3.setVisibility(View.GONE);
				mViewsManager.mStatisticsBar1_A_text.setText(getResources().getString(R.string.persistance));
				mViewsManager.mStatisticsBar1_B_text.setText(getResources().getString(R.string.persistance));
				mViewsManager.mStatisticsBar1_A.setProgress((int) (mPlayer.getPersistance() * 100));
				mViewsManager.setPointerProgress((mGeneticAI.getBestIndividual().getPersistance()), true);
			}
			else if (mStatisticsVisibility == StatisticsVisibility.LANDSCAPE)
			{
				// The landscape overview hides the herd amounts and shows the four landscape texts
				// instead of a comparison.
				mHerdManager.showAmounts(false);
				mViewsManager.mStatisticsBlock1.setVisibility(View.GONE);
				mViewsManager.mStatisticsBlock3.setVisibility(View.GONE);
				mViewsManager.mLandscapeInitHolder.setVisibility(View.VISIBLE);
				mViewsManager.mInitFoliageText.setText(landscape.getTreeHeightText(mContext));
				mViewsManager.mInitRockText.setText(landscape.getRockHeightText(mContext));
				mViewsManager.mInitTemperatureText.setText(landscape.getTemperatureText(mContext));
				mViewsManager.mInitWaterText.setText(landscape.getWaterAmountText(mContext));
			}
			else
			{
				// Statistics without a branch of their own hide both blocks.
				mViewsManager.mStatisticsBlock1.setVisibility(View.GONE);
				mViewsManager.mStatisticsBlock3.setVisibility(View.GONE);
			}
			// Both fitness bars are updated in every branch, e.g. fitness 0.73 shows as 73.
			mViewsManager.mStatisticsFitnessProgressA.setProgress((int) (mPlayer.mFitness * 100));
			mViewsManager.mStatisticsFitnessProgressB.setProgress((int) (mGeneticAI.getBestIndividual().mFitness * 100));
		}
	}

	/**
	 * Stops the arrow pulses and the cover pulse for every index from 0 to Genetic.N - 1. Indices
	 * with no layout of their own map to the eye-size block, so that block may be cleared more
	 * than once.
	 */
	private void dehighLightDNA()
	{
		mPreviousStatistic = StatisticsVisibility.LANDSCAPE;
		for (int i = 0; i < Genetic.N; i++)
		{
			LinearLayout dna_at_location = getLayoutDNAAtLocation(i);
			if (dna_at_location != null)
			{
				blinkButton(dna_at_location, false, false);
				blinkButton(dna_at_location, true, false);
				blinkDNA(dna_at_location, false);
			}
		}
	}

	/**
	 * Stops all highlights, then moves each listed gene block to the top and pulses its arrows and
	 * cover. Each block is inserted at index 0, so the last one listed ends up first. For example,
	 * (TAIL_LENGTH, BODY_FAT) leaves BODY_FAT above TAIL_LENGTH. The list is then scrolled to the
	 * top. Repeat calls for the same statistic are skipped, so animations are not restarted on
	 * every gene change.
	 */
	private void highLightDNA(int... numbers)
	{
		if (mStatisticsVisibility != mPreviousStatistic)
		{
			dehighLightDNA();
			mPreviousStatistic = mStatisticsVisibility;
			for (int n : numbers)
			{
				LinearLayout targetView = getLayoutDNAAtLocation(n);
				mViewsManager.mDnaHolder.removeView(targetView);
				mViewsManager.mDnaHolder.addView(targetView, 0);
				blinkButton(targetView, false, true);
				blinkButton(targetView, true, true);
				blinkDNA(targetView, true);
			}
			ScrollView scrollView = mViewsManager.mDnaBlock;
			scrollView.scrollTo(0, 0);
		}
	}

	/**
	 * Of the four callbacks, only onDone acts. It posts nextIteration on a Handler tied to the
	 * calling thread's looper, 3200 ms later. When the state is AITURNSTART, that delayed call
	 * moves the cycle on to AITURNGENETICDONE.
	 */
	private GeneticListener setupListenerAI()
	{
		return new GeneticListener()
		{
			@Override
			public void onInitialized()
			{
			}

			@Override
			public void onIterationDone(boolean isInitialization, int iteration)
			{
			}

			@Override
			public void onGameOver()
			{
			}

			@Override
			public void onDone()
			{
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						nextIteration();
					}

				}, ITERATIONLENGTH * mDelaySteps);
			}
		};
	}

	/**
	 * Re-rolls the player's creature from the user's settings and redraws it. The drawing helper
	 * is fetched lazily because the drawing panel supplies it only after loading.
	 */
	private void changeAnimal()
	{
		if (mAnimalImageCreator == null)
		{
			mAnimalImageCreator = mViewsManager.mDrawingPanel.getAnimalImageCreator();
		}
		mUser.randomizeCreature(mPlayer);
		mAnimalImageCreator.setIndividualToImage(mPlayer.mInfoDataList.clone(), true);
	}

	/**
	 * Advances the phase by one step and runs it, e.g. PLAYERTURNEND becomes AITURNANNOUNCE and
	 * AITURNENDBATTLE loops back to PLAYERTURNANNOUNCE. Every phase runs through handleTurn, so a
	 * call made in the wrong phase skips a step.
	 */
	private void nextIteration()
	{
		if (mIterationtype == IterationType.LANDSCAPE)
		{
			mIterationtype = IterationType.PLAYERTURNANNOUNCE;
		}
		else if (mIterationtype == IterationType.LOADED)
		{
			mVeryFirstTurnDone = true;
			mIterationtype = IterationType.AITURNANNOUNCE;
		}
		else if (mIterationtype == IterationType.PLAYERTURNANNOUNCE)
		{
			mIterationtype = IterationType.PLAYERTURNSTART;
		}
		else if (mIterationtype == IterationType.PLAYERTURNSTART)
		{
			mIterationtype = IterationType.PLAYERTURNEND;
		}
		else if (mIterationtype == IterationType.PLAYERTURNEND)
		{
			mIterationtype = IterationType.AITURNANNOUNCE;
		}
		else if (mIterationtype == IterationType.AITURNANNOUNCE)
		{
			mIterationtype = IterationType.AITURNSTART;
		}
		else if (mIterationtype == IterationType.AITURNSTART)
		{
			mIterationtype = IterationType.AITURNGENETICDONE;
		}
		else if (mIterationtype == IterationType.AITURNGENETICDONE)
		{
			mIterationtype = IterationType.AITURNEND;
		}
		else if (mIterationtype == IterationType.AITURNEND)
		{
			mVeryFirstTurnDone = true;
			mIterationtype = IterationType.AITURNENDBATTLE;
		}
		else if (mIterationtype == IterationType.AITURNENDBATTLE)
		{
			mIterationtype = IterationType.PLAYERTURNANNOUNCE;
		}

		handleTurn();
	}

	/**
	 * Clears the "loadallowed" flag first, so a finished match cannot be resumed. A winning player
	 * creature is stored in a free slot before the dialog opens. The dialog's button adds
	 * experience on a win, saves the user and closes the activity.
	 */
	public void gameOver(final boolean won)
	{
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putBoolean("loadallowed", false);
		prefsEditor.commit();

		final MyDialog alert = new MyDialog();
		OnClickListener listener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (won)
				{
					mUser.addExperience();
				}

				mUser.save(mContext);
				alert.close();
				finish();
			}
		};

		if (won)
		{
			saveIndividual(mPlayer);
		}

		alert.showGameOverDialog(Game.this, won, listener);
	}

	/**
	 * Runs the current phase. The tutorial is closed and, for new games, the step for mStep is
	 * shown before mStep grows. The herds are checked before any phase work. Dead carnivores are
	 * checked first, so when both herds are gone the game counts as lost. PLAYERTURNSTART and
	 * AITURNEND wait for the main button. Every other phase advances itself through an
	 * announcement, dialog, timer, battle animation or direct call.
	 */
	private void handleTurn()
	{
		mTutorialHelper.close();
		if (!mLoaded)
		{
			mTutorialHelper.startTutorialStep(mStep, mUser.mLevel, mContext);
		}

		mStep++;
		mViewsManager.mRegenerateButton.setVisibility(View.GONE);

		if (!mHerdManager.areCarnivoresAlive())
		{
			gameOver(false);
			return;
		}
		if (!mHerdManager.areHerbivoresAlive() || mDebugWin)
		{
			gameOver(true);
			return;
		}

		// The actual work waits for the drawing panel's loaded callback, because the animal
		// drawing helper only exists after the panel has loaded.
		if (mIterationtype == IterationType.LANDSCAPE || mIterationtype == IterationType.LOADED)
		{
			mStatisticsVisibility = StatisticsVisibility.LANDSCAPE;
			mViewsManager.mDnaBlock.setVisibility(View.GONE);
			LoadedListener loadedListener = new LoadedListener()
			{
				@Override
				public void onLoaded()
				{
					mAnimalImageCreator = mViewsManager.mDrawingPanel.getAnimalImageCreator();
					mAnimalImageCreator.generateLandscape(landscape);
					if (mIterationtype == IterationType.LOADED)
					{
						// A resumed game only announces itself without advancing. The "start"
						// button moves it on to the AI announcement.
						announceAndNextIteration(getResources().getString(R.string.game_loaded), false);
					}
					else
					{
						announceAndNextIteration(getResources().getString(R.string.landscape_generated), false);
						// In a new game the start button is disabled here, and within this class
						// only the regenerate button's click enables it again during this phase.
						mGenerateButton.setBackgroundResource(mGenerateButtonGray);
						mGenerateButton.setEnabled(false);
						mViewsManager.mRegenerateButton.setVisibility(View.VISIBLE);
						mViewsManager.mRegenerateButton.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								changeAnimal();
								mGenerateButton.setBackgroundResource(mGenerateButtonBlue);
								mGenerateButton.setEnabled(true);
								mTutorialHelper.close();
							}
						});
					}
					updateIndividualStatisticsView();
				}
			};

			mViewsManager.mDrawingPanel.setListener(loadedListener);
			mViewsManager.mGenerateButtonText.setText(getResources().getString(R.string.start));
			hideTraits();
		}
		else if (mIterationtype == IterationType.PLAYERTURNANNOUNCE)
		{
			hideTraits();
			// With another strategy unlocked, the dialog decides when to advance. Otherwise the
			// technique is forced to SPEED and the announcement advances on its own.
			if (mUser.isOtherStrategyUnlocked())
			{
				showStrategySelect();
			}
			else
			{
				mUser.setHuntingtechnique(HuntingTechnique.SPEED);
				announceAndNextIteration(getResources().getString(R.string.your_turn), true);
			}
		}
		else if (mIterationtype == IterationType.PLAYERTURNSTART)
		{
			// The player's turn: the player's creature is drawn with editable gene blocks, the
			// traits are recomputed for the carnivore side, and the main button is enabled to end
			// the turn.
			mTraitAdapter.setCarni(true);
			mViewsManager.mDnaBlockHolder.setVisibility(View.VISIBLE);
			mViewsManager.mDnaBlock.setVisibility(View.VISIBLE);
			mStatisticsVisibility = StatisticsVisibility.FITNESS;
			if (mAnimalImageCreator == null)
			{
				mAnimalImageCreator = mViewsManager.mDrawingPanel.getAnimalImageCreator();
			}
			mAnimalImageCreator.generateLandscape(landscape);
			mAnimalImageCreator.setIndividualToImage(mPlayer.mInfoDataList.clone(), true);

			updateIndividualStatisticsView();
			showTraits(true);

			setupAllDnaBlocks(mPlayer, true);
			dehighLightDNA();
			mGenerateButton.setBackgroundResource(mGenerateButtonBlue);
			mGenerateButton.setEnabled(true);
			if (mIterationtype == IterationType.PLAYERTURNSTART)
			{
				mViewsManager.mGenerateButtonText.setText(getResources().getString(R.string.end_turn));
			}
			else
			{
				mViewsManager.mGenerateButtonText.setText(getResources().getString(R.string.continue_));
			}
		}
		else if (mIterationtype == IterationType.PLAYERTURNEND)
		{
			// The game is saved at the end of every player turn, before the battle, with the
			// current herd counts. A resume therefore continues with the AI turn.
			saveGame(mPlayer, mGeneticAI.getBestIndividual(), mStep, mHerdManager.mAmountC, mHerdManager.mAmountH);
			mViewsManager.mTitleFrame.setVisibility(View.INVISIBLE);
			hideTraits();
			forceReloadAdapter();
			if (mAnimalImageCreator != null)
			{
				mAnimalImageCreator.removeCreature();
			}
			adaptPopulationViewAndNextIteration(true);
		}
		else if (mIterationtype == IterationType.AITURNANNOUNCE)
		{
			announceAndNextIteration(getResources().getString(R.string.opponent_turn), true);
			// The generating icon bounces until AITURNGENETICDONE clears it.
			mViewsManager.mGeneratingIcon.setVisibility(View.VISIBLE);
			mViewsManager.bounceAnimation(mViewsManager.mGeneratingIcon);
		}
		else if (mIterationtype == IterationType.AITURNSTART)
		{
			// The opponent's genes are shown read-only while the algorithm runs. run() is called
			// directly rather than on a new thread, so Start executes on the calling thread before
			// this branch finishes.
			mTraitAdapter.setCarni(false);
			mViewsManager.mDnaBlockHolder.setVisibility(View.VISIBLE);
			mViewsManager.mDnaBlock.setVisibility(View.VISIBLE);
			mStatisticsVisibility = StatisticsVisibility.FITNESS;
			setupAllDnaBlocks(mGeneticAI.getBestIndividual(), false);
			dehighLightDNA();
			mViewsManager.mGenerateButtonText.setText(getResources().getString(R.string.continue_));

			Runnable geneticThread = new Runnable()
			{
				public void run()
				{
					mViewsManager.mGenerateButtonText.setVisibility(View.GONE);
					mGeneticAI.Start(mPlayer, mLockedForAiList, mUser);
					Log.d("Genetic player start", mPlayer.toString());
				}
			};

			geneticThread.run();
		}
		else if (mIterationtype == IterationType.AITURNGENETICDONE)
		{
			// Draws the evolved opponent and refreshes its genes and statistics, then moves on at
			// once to AITURNEND without waiting for input.
			mViewsManager.mGeneratingIcon.clearAnimation();
			mViewsManager.mGeneratingIcon.setVisibility(View.GONE);
			Log.d("Genetic", "all done " + mGeneticAI.getBestIndividual().getSidewaysObservance() + "fit " + mGeneticAI.getBestIndividual().mFitness);
			mAnimalImageCreator = mViewsManager.mDrawingPanel.getAnimalImageCreator();
			if (mAnimalImageCreator != null)
			{
				double[] infodataList = mGeneticAI.getBestIndividual().mInfoDataList.clone();
				mAnimalImageCreator.setIndividualToImage(infodataList, false);

				setupAllDnaBlocks(mGeneticAI.getBestIndividual(), false);
				Log.d("Genetic", "updating statistics " + mGeneticAI.getBestIndividual().getSidewaysObservance() + "fit " + mGeneticAI.getBestIndividual().mFitness);
				updateIndividualStatisticsView();
			}
			nextIteration();
		}
		else if (mIterationtype == IterationType.AITURNEND)
		{
			// Waits for the player: the main button comes back with "continue" and the traits are
			// shown from the AI side.
			mGenerateButton.setBackgroundResource(mGenerateButtonBlue);
			mViewsManager.mGenerateButtonText.setVisibility(View.VISIBLE);
			mGenerateButton.setEnabled(true);
			mViewsManager.mGenerateButtonText.setText(getResources().getString(R.string.continue_));
			showTraits(false);
			forceReloadAdapter();
		}
		else if (mIterationtype == IterationType.AITURNENDBATTLE)
		{
			// The battle phase: the creature is removed and adaptPopulationViewAndNextIteration
			// applies the result and advances when its animation ends.
			if (mAnimalImageCreator != null)
			{
				mAnimalImageCreator.removeCreature();
			}
			mViewsManager.mTitleFrame.setVisibility(View.INVISIBLE);
			adaptPopulationViewAndNextIteration(true);
		}
	}

	/**
	 * The turn advances only when the dialog's button is pressed, which also closes the dialog.
	 */
	private void showStrategySelect()
	{
		final MyDialog alert = new MyDialog();
		OnClickListener listener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				announceAndNextIteration(getResources().getString(R.string.your_turn), true);
				alert.close();
			}
		};
		alert.showStrategyChoiceDialog(Game.this, listener, mUser);
	}

	/**
	 * Shows a short title. When next is true, the following phase starts as the title animation
	 * ends. A cancelled animation does not advance.
	 */
	private void announceAndNextIteration(String text, final boolean next)
	{
		Animator.AnimatorListener listener = new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (next)
				{
					nextIteration();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		};
		mViewsManager.displayTitleShort(text, listener);
	}

	/**
	 * The battle result is computed from both fitness values before the animations, so the popped
	 * texts show the new herd counts. Only the second pop, offset by 100, carries the listener, so
	 * the next phase begins when the herbivore count animation ends.
	 */
	private void adaptPopulationViewAndNextIteration(final boolean next)
	{
		mHerdManager.calculateAndShowBattleResult(mPlayer.mFitness, mGeneticAI.getBestIndividual().mFitness, mUser);

		Animator.AnimatorListener listener = new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (next)
				{
					nextIteration();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		};

		mViewsManager.popInChangeAndOut(mHerdManager.mStatisticsAmount_A_text, 0, 2, "" + mHerdManager.mAmountC, null);
		mViewsManager.popInChangeAndOut(mHerdManager.mStatisticsAmount_B_text, 100, 2, "" + mHerdManager.mAmountH, listener);
	}

	/**
	 * Each press disables and grays the button before advancing, so a second tap cannot skip a
	 * phase. The phases that wait for input enable it again.
	 */
	private void setupMainButton()
	{
		mGenerateButton = (ImageButton) findViewById(R.id.generate_button);
		mViewsManager.mGenerateButtonText = (TextView) findViewById(R.id.text_start);

		mGenerateButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mGenerateButton.setBackgroundResource(mGenerateButtonGray);
				mGenerateButton.setEnabled(false);
				nextIteration();
			}
		});
	}

	/**
	 * Scans "Individual1" to "Individual100" for the first missing or empty entry. When all 100
	 * are taken it returns 100, and that slot is overwritten. Results range from 1 to 100.
	 */
	private int getFirstFreeNr(SharedPreferences mPrefs)
	{
		for (int i = 1; i < 101; i++)
		{
			String json = mPrefs.getString("Individual" + i, "");
			if (json.length() == 0)
			{
				Log.i("game", "Free cage found at location " + i);
				return i;
			}
		}
		Log.i("game", "no free cages found, force saved to cage 100");
		return 100;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Writes both individuals, the landscape, the step and both herd counts under fixed keys, so
	 * each save replaces the previous one. The same commit sets "loadallowed", which onCreate
	 * requires before restoring.
	 */
	private void saveGame(Individual indC, Individual indH, int generationCount, int amountC, int amountH)
	{
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (indC == null || indH == null)
		{
			Log.i("game", "Individual not saved since it was null");
		}
		else
		{
			int firstFreeNr = getFirstFreeNr(mPrefs);
			if (firstFreeNr != 0)
			{
				SharedPreferences.Editor prefsEditor = mPrefs.edit();
				Gson gson = new Gson();

				String json = gson.toJson(indC);
				prefsEditor.putString("GameSavedC", json);
				json = gson.toJson(indH);
				prefsEditor.putString("GameSavedH", json);
				json = gson.toJson(landscape);
				prefsEditor.putString("GameSavedLandscape", json);
				prefsEditor.putInt("GameSavedGenerations", generationCount);
				prefsEditor.putInt("GameSavedAmountC", amountC);
				prefsEditor.putInt("GameSavedAmountH", amountH);
				prefsEditor.putBoolean("loadallowed", true);
				prefsEditor.commit();
				Log.i("game", "game saved");
			}
		}
	}

	/**
	 * Stores the creature as JSON in the first free numbered slot, e.g. with slots 1 to 3 filled
	 * it goes to "Individual4".
	 */
	private void saveIndividual(Individual ind)
	{
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (ind == null)
		{
			Log.i("game", "Individual not saved since it was null");
		}
		int firstFreeNr = getFirstFreeNr(mPrefs);
		if (firstFreeNr != 0)
		{
			SharedPreferences.Editor prefsEditor = mPrefs.edit();
			Gson gson = new Gson();
			String json = gson.toJson(ind);
			prefsEditor.putString("Individual" + firstFreeNr, json);
			prefsEditor.commit();
			Log.i("game", "Individual with fitness" + ind.mFitness + " saved");
		}
	}

	/**
	 * The setup order matters. The user is read first because the herd start amount and a new
	 * landscape depend on it. The landscape must exist before the fitness function and the genetic
	 * engine are initialised. The views, main button, DNA blocks and trait adapter must be ready
	 * before the first handleTurn, which uses all of them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mIterationtype = IterationType.LANDSCAPE;
		this.mContext = getApplicationContext();
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		Bundle b = getIntent().getExtras();
		Gson gsonu = new Gson();
		String jsonu = mPrefs.getString("UserSettings", "");
		// A missing entry reads as an empty string, for which Gson yields null, so a default user
		// is created.
		mUser = gsonu.fromJson(jsonu, User.class);

		if (mUser == null)
		{
			mUser = new User(0);
		}

		mHerdManager = new HerdManager(this, mUser.getStartAmount());

		// A save is restored only when the caller asked for it and the stored flag allows it;
		// gameOver clears the flag.
		if (b.getBoolean("load") && mPrefs.getBoolean("loadallowed", false))
		{
			Gson gson = new Gson();
			String json = mPrefs.getString("GameSavedC", "");
			mPlayer = gson.fromJson(json, Individual.class);
			json = mPrefs.getString("GameSavedH", "");
			mLoadedOpponent = gson.fromJson(json, Individual.class);
			json = mPrefs.getString("GameSavedLandscape", "");
			landscape = gson.fromJson(json, Landscape.class);
			mHerdManager.setAmounts(mPrefs.getInt("GameSavedAmountC", 0), mPrefs.getInt("GameSavedAmountH", 0));
			mIterationtype = IterationType.LOADED;
			mLoaded = true;
			mStep = mPrefs.getInt("GameSavedGenerations", 0) + 1;
		}

		// A new game, or a save without a landscape, gets a fresh landscape built from the user's
		// settings.
		if (landscape == null)
		{
			landscape = new Landscape(mUser);
		}

		mViewsManager = new ViewsManager();
		mViewsManager.findViews(this);

		if (DEBUG)
		{
			mViewsManager.mTitleTextYou.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mDebugWin = true;
				}
			});
		}

		mStep = 0;
		mTutorialHelper = new TutorialHelper(mViewsManager, mUser);
		// One lock flag per gene, 16 entries, matching new Individual(Genetic.N). All start unlocked for
		// the AI.
		mLockedForAiList = new ArrayList<Boolean>();
		for (int i = 0; i < Genetic.N; i++)
		{
			mLockedForAiList.add(false);
		}

		mInputArgs = new float[10];
		mGeneticAI = new Genetic(setupListenerAI(), mInputArgs, this);
		mGeneticAI.initFitnessFunction(landscape);

		// A new game starts with a random player creature. A loaded one keeps its stored genes.
		if (mPlayer == null)
		{
			mPlayer = new Individual(Genetic.N);
			mUser.randomizeCreature(mPlayer);
		}

		if (mLoadedOpponent != null)
		{
			// The restored opponent is added after initialization so it joins the new population.
			// The field is then cleared, since the engine now holds it.
			mGeneticAI.InitializeExternal(landscape, mUser);
			mGeneticAI.addIndividual(mLoadedOpponent);
			mLoadedOpponent = null;
		}
		else
		{
			mGeneticAI.InitializeExternal(landscape, mUser);
		}

		// Overwritten by handleTurn with LANDSCAPE for the first phase.
		mStatisticsVisibility = StatisticsVisibility.FITNESS;

		setupMainButton();
		setupAllDnaBlocks(mPlayer, true);

		mViewsManager.setFonts(this);
		setUpRecycler();

		prepareHelpBalloons();

		handleTurn();
	}

	/**
	 * Sets up the trait list with vertical layout and variable size, and builds the adapter from
	 * every trait the user can have.
	 */
	private void setUpRecycler()
	{
		mViewsManager.mTraitsRecycler = (RecyclerView) findViewById(R.id.traits_recycler);
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		itemAnimator.setAddDuration(1000);
		itemAnimator.setRemoveDuration(1000);
		mViewsManager.mTraitsRecycler.setItemAnimator(itemAnimator);
		mViewsManager.mTraitsRecycler.setLayoutManager(new LinearLayoutManager(this));
		mViewsManager.mTraitsRecycler.setHasFixedSize(false);

		mTraitAdapter = new MapAdapter(Trait.getAllPossibleTraits(mContext, mUser), mContext, this, mTutorialHelper);
		mViewsManager.mTraitsRecycler.setItemAnimator(new DefaultItemAnimator());
		mViewsManager.mTraitsRecycler.setAdapter(mTraitAdapter);
	}

	/**
	 * Maps a gene index to its editor block. Any index without a case falls back to the eye-size
	 * block, so this method does not return an unmatched layout for an unmapped index.
	 */
	private LinearLayout getLayoutDNAAtLocation(int parameter)
	{
		LinearLayout layout;
		switch (parameter)
		{
			case Individual.BEAK_TYPE_PARAMETER:
				layout = (LinearLayout) findViewById(R.id.beakTypeDna);
				break;
			case Individual.HAIR_LENGTH_HEAD_PARAMETER:
				layout = (LinearLayout) findViewById(R.id.headHairDna);
				break;
			case Individual.EYE_TYPE_PARAMETER:
				layout = (LinearLayout) findViewById(R.id.eyeSizeDna);
				break;
			case Individual.LEG_LENGTH_PARAMETER:
				layout = (LinearLayout) findViewById(R.id.legLengthDna);
				break;
			case Individual.NOSE_LENGTH_PARAMETER:
				layout = (LinearLayout) findViewById(R.id.noseTypeDna);
				break;
			case Individual.EAR_SIZE_PARAMETER:
				layout = (LinearLayout) findViewById(R.id.earSizeDna);
				break;
			case Individual.BODY_FAT_PARAMETER:
				layout = (LinearLayout) findViewById(R.id.bodyFatDna);
				break;
			case Individual.HORNE_SIZE_PARAMETER:
				layout = (LinearLayout) findViewById(R.id.horneSizeDna);
				break;
			case Individual.BODY_ARMOR_HAIR_PARAMETER:
				layout = (LinearLayout) findViewById(R.id.bodyArmorHairDna);
				break;
			case Individual.TAIL_LENGTH_PARAMETER:
				layout = (LinearLayout) findViewById(R.id.tailLengthDna);
				break;
			case Individual.COLOR_PARAMETER:
				layout = (LinearLayout) findViewById(R.id.colorDna);
				break;
			case Individual.CLAW_PARAMETER:
				layout = (LinearLayout) findViewById(R.id.clawsDna);
				break;
			default:
				layout = (LinearLayout) findViewById(R.id.eyeSizeDna);
				break;
		}
		return layout;
	}

	/**
	 * Binds all twelve gene editor blocks to one individual. Editing is enabled for the player and
	 * disabled for the opponent.
	 */
	private void setupAllDnaBlocks(Individual ind, boolean enableButtons)
	{
		setupDnaButtons((LinearLayout) findViewById(R.id.earSizeDna), Individual.EAR_SIZE_PARAMETER, getString(R.string.dna_ear_size), ind, enableButtons);
		setupDnaButtons((LinearLayout) findViewById(R.id.eyeSizeDna), Individual.EYE_TYPE_PARAMETER, getString(R.string.dna_eye_type), ind, enableButtons);
		setupDnaButtons((LinearLayout) findViewById(R.id.noseTypeDna), Individual.NOSE_LENGTH_PARAMETER, getString(R.string.dna_nose_length), ind, enableButtons);
		setupDnaButtons((LinearLayout) findViewById(R.id.legLengthDna), Individual.LEG_LENGTH_PARAMETER, getString(R.string.dna_leg_length), ind, enableButtons);
		setupDnaButtons((LinearLayout) findViewById(R.id.colorDna), Individual.COLOR_PARAMETER, getString(R.string.dna_color), ind, enableButtons);
		setupDnaButtons((LinearLayout) findViewById(R.id.bodyFatDna), Individual.BODY_FAT_PARAMETER, getString(R.string.dna_body_fat), ind, enableButtons);
		setupDnaButtons((LinearLayout) findViewById(R.id.bodyArmorHairDna), Individual.BODY_ARMOR_HAIR_PARAMETER, getString(R.string.dna_body_type), ind, enableButtons);
		setupDnaButtons((LinearLayout) findViewById(R.id.headHairDna), Individual.HAIR_LENGTH_HEAD_PARAMETER, getString(R.string.dna_head_hair), ind, enableButtons);
		setupDnaButtons((LinearLayout) findViewById(R.id.beakTypeDna), Individual.BEAK_TYPE_PARAMETER, getString(R.string.dna_beak_type), ind, enableButtons);
		setupDnaButtons((LinearLayout) findViewById(R.id.horneSizeDna), Individual.HORNE_SIZE_PARAMETER, getString(R.string.dna_horne_size), ind, enableButtons);
		setupDnaButtons((LinearLayout) findViewById(R.id.tailLengthDna), Individual.TAIL_LENGTH_PARAMETER, getString(R.string.dna_tail_length), ind, enableButtons);
		setupDnaButtons((LinearLayout) findViewById(R.id.clawsDna), Individual.CLAW_PARAMETER, getString(R.string.dna_claws), ind, enableButtons);
	}

	/**
	 * Chooses the left arrow's image from the value one step down, e.g. 0 targets -1 and gets the
	 * dark image, and 5 targets 4 and gets the plain or locked image depending on the user.
	 */
	private void setLeftButtonImage(ImageView leftButton, int parameter, int val)
	{
		int i = val - 1;
		if (i < 0)
		{
			leftButton.setImageResource(mArrowRightDark);
		}
		else
		{
			if (mUser.isValueAvailable(parameter, i))
			{
				leftButton.setImageResource(mArrowRight);
			}
			else
			{
				leftButton.setImageResource(mArrowRightLock);
			}
		}
	}

	/**
	 * Chooses the right arrow's image from the value one step up, e.g. 10 targets 11 and gets the
	 * dark image. Gene values therefore run from 0 to 10.
	 */
	private void setRightButtonImage(ImageView rightButton, int parameter, int val)
	{
		int i = val + 1;
		if (i > 10)
		{
			rightButton.setImageResource(mArrowLeftDark);
		}
		else
		{
			if (mUser.isValueAvailable(parameter, i))
			{
				rightButton.setImageResource(mArrowLeft);
			}
			else
			{
				rightButton.setImageResource(mArrowLeftLock);
			}
		}
	}

	/**
	 * Taps on the herd icons, amounts and fitness areas open tutorial balloons; the amounts and
	 * fitness areas share the same text.
	 */
	private void prepareHelpBalloons()
	{
		mHerdManager.mStatisticsIcons_AB.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTutorialHelper.showHelp(getResources().getString(R.string.tutorial_2), TutorialGravity.BOTTOMCENTER, R.drawable.paw);
			}
		});

		mHerdManager.mStatisticsAmounts_AB.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTutorialHelper.showHelp(getResources().getString(R.string.tutorial_3), TutorialGravity.CENTER, R.drawable.survival_rate_icon);
			}
		});

		mHerdManager.mStatisticsFitness_AB.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTutorialHelper.showHelp(getResources().getString(R.string.tutorial_3), TutorialGravity.CENTER, R.drawable.survival_rate_icon);
			}
		});
	}

	/**
	 * Loads a fresh slow pulse on every call and starts it on the block's cover image, or clears
	 * the cover's animation.
	 */
	private void blinkDNA(LinearLayout dnaLayoutBlock, boolean start)
	{
		Animation pulse = AnimationUtils.loadAnimation(mContext, R.anim.pulseslow);
		ImageView dna = (ImageView) dnaLayoutBlock.findViewById(R.id.dnaCover);
		if (start)
		{
			dna.startAnimation(pulse);
		}
		else
		{
			dna.clearAnimation();
		}
	}

	/**
	 * Starts or stops the slow pulse on the block's left or right arrow; right false means left.
	 */
	private void blinkButton(LinearLayout dnaLayoutBlock, boolean right, boolean start)
	{
		ImageView button;
		if (!right)
		{
			button = (ImageView) dnaLayoutBlock.findViewById(R.id.imageButtonLeft);
		}
		else
		{
			button = (ImageView) dnaLayoutBlock.findViewById(R.id.imageButtonRight);
		}
		Animation pulse = AnimationUtils.loadAnimation(mContext, R.anim.pulseslow);

		if (start)
		{
			button.startAnimation(pulse);
		}
		else
		{
			button.clearAnimation();
		}
	}

	/**
	 * Fills one gene block's title, bar and arrows. In read-only mode the touch listeners are
	 * removed and a tap only explains that the opponent cannot be changed. In edit mode the click
	 * listeners are removed and each press steps the gene. The bar shows value * 10, e.g. 7 gives
	 * 70.
	 */
	private void setupDnaButtons(LinearLayout dnaLayoutBlock, final int parameter, String name, final Individual ind, final boolean enableButtons)
	{
		Typeface font = Typeface.createFromAsset(getAssets(), "font/PassionOne-Regular.otf");
		TextView nameText = (TextView) dnaLayoutBlock.findViewById(R.id.text_title);
		nameText.setTypeface(font);
		nameText.setText(name);
		final ProgressBar progressBar = (ProgressBar) dnaLayoutBlock.findViewById(R.id.bar);
		final ImageView leftButton = (ImageView) dnaLayoutBlock.findViewById(R.id.imageButtonLeft);
		final ImageView rightButton = (ImageView) dnaLayoutBlock.findViewById(R.id.imageButtonRight);

		if (!enableButtons)
		{
			leftButton.setOnTouchListener(null);
			rightButton.setOnTouchListener(null);
			leftButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mTutorialHelper.showHelp(getResources().getString(R.string.you_can_not_change_opponents_creature), TutorialGravity.CENTERLEFT, R.drawable.orb_hoove_on);
				}
			});
			rightButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mTutorialHelper.showHelp(getResources().getString(R.string.you_can_not_change_opponents_creature), TutorialGravity.CENTERLEFT, R.drawable.orb_hoove_on);
				}
			});
			leftButton.setImageResource(mArrowGrayLeft);
			rightButton.setImageResource(mArrowGrayRight);
		}
		else
		{
			leftButton.setOnClickListener(null);
			rightButton.setOnClickListener(null);

			setLeftButtonImage(leftButton, parameter, ind.getPrimitiveIntParameter(parameter));
			setRightButtonImage(rightButton, parameter, ind.getPrimitiveIntParameter(parameter));

			leftButton.setOnTouchListener(new OnTouchListener()
			{
				// onTouch receives every motion event of a gesture; only the press (ACTION_DOWN)
				// steps the gene, so one touch is one step. mPressed blocks further changes until
				// the posted runnable clears it after PRESSDELAY ms. Returning false leaves the
				// event unconsumed.
				@Override
				public boolean onTouch(View v, MotionEvent e)
				{
					// Example: value 4 steps down to 3. If 3 is locked, a toast appears at most
					// once until the next success. Otherwise the gene is set, the creature,
					// statistics and traits are redrawn, and the bar shows 30.
					if (!mPressed && e.getAction() == MotionEvent.ACTION_DOWN)
					{
						mTutorialHelper.close();
						int val = ind.getPrimitiveIntParameter(parameter);
						val--;
						if (val >= 0)
						{
							if (!mUser.isValueAvailable(parameter, val))
							{
								if (!lockedDialogShown)
								{
									Toast.makeText(mContext, R.string.locked_item, Toast.LENGTH_SHORT).show();
									lockedDialogShown = true;
								}
							}
							else
							{
								lockedDialogShown = false;
								ind.setPrimitiveIntParameter(val, parameter);
								if (mAnimalImageCreator == null)
								{
									mAnimalImageCreator = mViewsManager.mDrawingPanel.getAnimalImageCreator();
								}
								mAnimalImageCreator.setIndividualToImage(ind.mInfoDataList.clone(), false);
								updateIndividualStatisticsView();
								showTraits(true);
								progressBar.setProgress(ind.getPrimitiveIntParameter(parameter) * 10);
								// The dark image shows until the posted runnable redraws both
								// arrows for the new value and frees mPressed.
								leftButton.setImageResource(mArrowRightDark);
								mPressed = true;
								Handler handler = new Handler();
								final int val2 = val;
								handler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										setLeftButtonImage(leftButton, parameter, val2);
										setRightButtonImage(rightButton, parameter, val2);
										mPressed = false;
									}
								}, PRESSDELAY);
							}
						}
					}
					return false;
				}
			});
			rightButton.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent e)
				{
					// Mirrors the left button one step up, e.g. 4 becomes 5 and the bar shows 50;
					// values above 10 are ignored.
					if (!mPressed && e.getAction() == MotionEvent.ACTION_DOWN)
					{
						mTutorialHelper.close();
						int val = ind.getPrimitiveIntParameter(parameter);
						val++;
						if (val <= 10)
						{
							if (!mUser.isValueAvailable(parameter, val))
							{
								if (!lockedDialogShown)
								{
									Toast.makeText(mContext, R.string.locked_item, Toast.LENGTH_SHORT).show();
									lockedDialogShown = true;
								}
							}
							else
							{
								lockedDialogShown = false;
								ind.setPrimitiveIntParameter(val, parameter);
								if (mAnimalImageCreator == null)
								{
									mAnimalImageCreator = mViewsManager.mDrawingPanel.getAnimalImageCreator();
								}
								mAnimalImageCreator.setIndividualToImage(ind.mInfoDataList.clone(), false);
								updateIndividualStatisticsView();
								showTraits(true);
								progressBar.setProgress(ind.getPrimitiveIntParameter(parameter) * 10);
								// The dark image shows until the posted runnable redraws both
								// arrows for the new value and frees mPressed.
								rightButton.setImageResource(mArrowLeftDark);
								mPressed = true;
								Handler handler = new Handler();
								final int val2 = val;
								handler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										setRightButtonImage(rightButton, parameter, val2);
										setLeftButtonImage(leftButton, parameter, val2);
										mPressed = false;
									}
								}, PRESSDELAY);
							}
						}
					}
					return false;
				}
			});
		}

		// In both modes the bar is set to the current value * 10.
		if (ind != null)
		{
			progressBar.setProgress(ind.getPrimitiveIntParameter(parameter) * 10);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
