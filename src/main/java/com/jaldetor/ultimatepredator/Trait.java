/*
 * Builds the entries of a creature-statistics list and picks which of them to show. Each entry has
 * a localized title, a description, an importance level and the statistics-visibility level it
 * needs. getAllPossibleTraits builds one entry per id as the master list for a MapAdapter.
 * handleTraits reads scores from a FitnessFunction and the User's settings, collects the ids that
 * fit the current state, and hands that id list to the adapter's doFilter in one call. startGlow
 * and endGlow animate a list row's view using the Context stored at construction.
 */
package com.jaldetor.ultimatepredator;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One list row: either a real characteristic or a separator heading. All its text is resolved
 * once, in the constructor, from the Context's string resources.
 */
public class Trait {
	
	//Start of definitions for traits
		enum TraitId{
			/**
			 * Most abilities have an _OK and a _NOTOK id, and the constructor gives them
			 * importance 2 and 1. The TITLE_ ids become separators, and the three PLANT_ ids are
			 * mutually exclusive feeding outcomes chosen in handleTraits.
			 */
			TREECLIMBING_OK, TREECLIMBING_NOTOK, ROCKCLIMBING_OK,
			ROCKCLIMBING_NOTOK, TEMPERATURE_OK, TEMPERATURE_NOTOK,
			PERSUITHUNT_OK, PERSUITHUNT_NOTOK, AMBUSHHUNT_OK, AMBUSHHUNT_NOTOK,
			BITE_OK, BITE_NOTOK, SPEED_OK, SPEED_NOTOK, AGILITY_OK, AGILITY_NOTOK,
			LIGHTNESS_OK, LIGHTNESS_NOTOK, GRAB_OK, GRAB_NOTOK, PERSISTANCE_OK,
			PERSISTANCE_NOTOK, HIDING_OK, HIDING_NOTOK, SWIMMING_OK, SWIMMING_NOTOK,
			TITLE_HUNT, TITLE_PLANT, TITLE_ENV, PLANT_BY_CLIMBING, PLANT_BY_REACHING,
			PLANT_UNREACHABLE, BEGINNERS_LUCK, OBSERVANCE_OK, OBSERVANCE_NOTOK, SUN_NOTOK,
			SAND_NOTOK
		}
		/**
		 * Kept for the object's lifetime so that startGlow can load the pulse animation long after
		 * construction; package-visible.
		 */
		Context mContext;
		private TraitId mId;
		/**
		 * Stays 0 for separators because the constructor sets 0 before the branches and the TITLE_
		 * branches never change it.
		 */
		private int mImportance;
		/**
		 * Defines what the title content will be, meaning the short title text that stands out from the description text.
		 */
		private String mTitleText;
		/**
		 * Defines the contents of the long description text.
		 */
		private String mContentText;
		/** 
		 * If true then this is not a normal Trait but simply a separator.
		 */
		private boolean mSeparator;
		/** Defines the minumum statistics visibility that must be on in order for this to be shown */
		private Game.StatisticsVisibility mEnableVisiblity;
		
		/** Return a list of all possible traits*/
		public static List<Trait> getAllPossibleTraits(Context context, User user){
			// Creates fresh Trait objects on every call, reading every string again from
			// resources. It covers every TraitId except BEGINNERS_LUCK and SAND_NOTOK. Each TITLE_
			// separator is placed before its group: hunting and plant headings first, then plant
			// and hunting traits, then TITLE_ENV before the environment traits.
			List<Trait>  alltraits = new ArrayList<Trait>();
			alltraits.add(new Trait(TraitId.TITLE_HUNT, context));
			alltraits.add(new Trait(TraitId.TITLE_PLANT, context));
			alltraits.add(new Trait(TraitId.PLANT_BY_CLIMBING, context));
			alltraits.add(new Trait(TraitId.PLANT_BY_REACHING, context));
			alltraits.add(new Trait(TraitId.PLANT_UNREACHABLE, context));
			alltraits.add(new Trait(TraitId.AMBUSHHUNT_OK, context));
			alltraits.add(new Trait(TraitId.AMBUSHHUNT_NOTOK, context));
			alltraits.add(new Trait(TraitId.GRAB_NOTOK, context));
			alltraits.add(new Trait(TraitId.GRAB_OK, context));
			alltraits.add(new Trait(TraitId.HIDING_OK, context));
			alltraits.add(new Trait(TraitId.HIDING_NOTOK, context));
			alltraits.add(new Trait(TraitId.OBSERVANCE_OK, context));
			alltraits.add(new Trait(TraitId.OBSERVANCE_NOTOK, context));
			alltraits.add(new Trait(TraitId.PERSUITHUNT_OK, context));
			alltraits.add(new Trait(TraitId.PERSUITHUNT_NOTOK, context));
			alltraits.add(new Trait(TraitId.SPEED_NOTOK, context));
			alltraits.add(new Trait(TraitId.SPEED_OK, context));
			alltraits.add(new Trait(TraitId.BITE_NOTOK, context));
			alltraits.add(new Trait(TraitId.BITE_OK, context));
			alltraits.add(new Trait(TraitId.LIGHTNESS_NOTOK, context));
			alltraits.add(new Trait(TraitId.LIGHTNESS_OK, context));
			alltraits.add(new Trait(TraitId.AGILITY_NOTOK, context));
			alltraits.add(new Trait(TraitId.AGILITY_OK, context));
			alltraits.add(new Trait(TraitId.PERSISTANCE_OK, context));
			alltraits.add(new Trait(TraitId.PERSISTANCE_NOTOK, context));
			alltraits.add(new Trait(TraitId.TITLE_ENV, context));
			alltraits.add(new Trait(TraitId.TEMPERATURE_OK, context));
			alltraits.add(new Trait(TraitId.TEMPERATURE_NOTOK, context));
			alltraits.add(new Trait(TraitId.TREECLIMBING_OK, context));
			alltraits.add(new Trait(TraitId.TREECLIMBING_NOTOK, context));
			alltraits.add(new Trait(TraitId.ROCKCLIMBING_OK, context));
			alltraits.add(new Trait(TraitId.ROCKCLIMBING_NOTOK, context));
			alltraits.add(new Trait(TraitId.SWIMMING_OK, context));
			alltraits.add(new Trait(TraitId.SWIMMING_NOTOK, context));
			alltraits.add(new Trait(TraitId.SUN_NOTOK, context));
			return alltraits;
		}
		
		/** Returns the short title text of this trait.
		 * @return
		 */
		public String getTitleText() {
			return mTitleText;
		}
		public String getContentText(){
			// For ids with no description the constructor stores "" rather than null. Every
			// TraitId has a branch that sets both texts, so callers can concatenate or measure
			// this without a null check.
			return mContentText;	
		}
		/** If true then this is not a normal trait but a separator defining to which category the traits below
		 * belong to.
		 */
		public boolean isSeparator(){
			return mSeparator;
		}
		

		/**
		 * Gives doFilter null instead of a built id list. What null selects is up to MapAdapter,
		 * unlike handleTraits, which always passes a list that holds at least one title id.
		 */
		public static void removeTraits(MapAdapter traitAdapter) {
			traitAdapter.doFilter(null);
		}
		/**
		 * Loads a new Animation from R.anim.pulse on each call, using the Context kept from
		 * construction, and starts it on the given view.
		 */
		public void startGlow(View view){
			Animation pulse = AnimationUtils.loadAnimation(mContext, R.anim.pulse);
			view.startAnimation(pulse);
		}
		public void endGlow(View view){
			// Clears whatever animation the view has, not only one started by startGlow.
			view.clearAnimation();
		}
		public TraitId getId() {
			return mId;
		}
		/**
		 * Package-private, so outside this package instances come only from getAllPossibleTraits.
		 */
		Trait (TraitId id, Context context){
			// Defaults first: not a separator, FITNESS visibility, importance 0. The matching
			// branch below then overrides what it needs, and separators keep FITNESS and 0.
			mId = id;
			mSeparator=false;
			mContext = context;
			mEnableVisiblity = Game.StatisticsVisibility.FITNESS;
			mImportance = 0;
			if (id == TraitId.PLANT_UNREACHABLE){
				mTitleText = context.getResources().getString(R.string.can_not_reach_plants);
				// Long descriptions in this constructor are built from three resource strings. A
				// shared _depends_on phrase sits between a trait-specific lead-in and tail, so
				// changing _depends_on changes every such text.
				mContentText =  context.getString(R.string.herbi_can_not_reach_plants)
								+ context.getString(R.string._depends_on)
								+ context.getString(R.string._nose_length_and_leg_length);
				mImportance = 1;
			}
			// The two ifs above stand alone, while this if starts the else-if chain. TraitId
			// values are distinct, so each id still matches at most one branch. PLANT_UNREACHABLE
			// also walks the chain without matching anything.
			if (id == TraitId.PLANT_BY_CLIMBING){
				mTitleText = context.getString(R.string.can_reach_plants_by_climbing);
				mContentText =  context.getString(R.string.plant_climbing_explain);
				mImportance = 2;
			}
			if (id == TraitId.PLANT_BY_REACHING){
				mTitleText = context.getString(R.string.plant_reach_title);
				mContentText =  context.getString(R.string.plant_reach_explain);
				mImportance = 2;
			}
			else if (id == TraitId.TREECLIMBING_NOTOK){
				mTitleText = context.getString(R.string.content_bad_climber);
				mContentText =  context.getString(R.string.content1_bad_climber)
								+ context.getString(R.string._depends_on)
								+ context.getString(R.string.content3_bad_climber);
				// Ties the row to the TREECLIMBING visibility level. Per the field's comment, the
				// row is meant to stay hidden until statistics visibility reaches that level.
				mEnableVisiblity = Game.StatisticsVisibility.TREECLIMBING;
				mImportance = 1;
			}
			else if (id == TraitId.TREECLIMBING_OK){
				mTitleText = context.getString(R.string.title_tree_good);
				mContentText =  context.getString(R.string.content_tree_good);
				mEnableVisiblity = Game.StatisticsVisibility.TREECLIMBING;
				mImportance = 2;
			}
			else if (id == TraitId.TEMPERATURE_NOTOK){
				mTitleText = context.getString(R.string.content_bad_climate);
				mContentText =  context.getString(R.string.content1_climate_bad)
								+ context.getString(R.string._depends_on)
								+ context.getString(R.string.content3_climate_bad);
				mEnableVisiblity = Game.StatisticsVisibility.TEMPERATUREADAPT;
				mImportance = 1;
			}
			else if (id == TraitId.TEMPERATURE_OK){
				mTitleText = context.getString(R.string.title_climate_good );
				mContentText =  context.getString(R.string.content_climate_good);
				mEnableVisiblity = Game.StatisticsVisibility.TEMPERATUREADAPT;
				mImportance = 2;
			}
			else if (id == TraitId.PERSUITHUNT_NOTOK){
				mTitleText = context.getString(R.string.title_hunt_impossible);
				mContentText =  context.getString(R.string.content1_hunt_impossible)
								+ context.getString(R.string._depends_on)
								+ context.getString(R.string.content3_hunt_impossible);
				mEnableVisiblity = Game.StatisticsVisibility.PERSUITHUNT;
				mImportance = 1;
			}
			else if (id == TraitId.AMBUSHHUNT_NOTOK){
				mTitleText = context.getString(R.string.title_ambush_impossible);
				mContentText =  context.getString(R.string.ambush_notok_content1)
								+ context.getString(R.string._depends_on)
								+ context.getString(R.string.ambush_notok_content3);		
				mEnableVisiblity = Game.StatisticsVisibility.AMBUSHHUNT;
				mImportance = 1;
			}
			else if (id == TraitId.AMBUSHHUNT_OK){
				mTitleText = context.getString(R.string.ambush_ok_title);	
				mContentText =  context.getString(R.string.ambush_ok_content1)
								+ context.getString(R.string._depends_on)
								+ context.getString(R.string.ambush_ok_content3);						
				mEnableVisiblity = Game.StatisticsVisibility.AMBUSHHUNT;
				mImportance = 2;			
			}	
			else if (id == TraitId.GRAB_NOTOK){
				mTitleText = context.getString(R.string.grab_notok_title);	
				mContentText =  context.getString(R.string.grab_notok_content1)
								+ context.getString(R.string._depends_on)
								+ context.getString(R.string.grab_notok_content3);				
				mEnableVisiblity = Game.StatisticsVisibility.ATTACKGRAB;
				mImportance = 1;	
			}
			else if (id == TraitId.GRAB_OK){
				mTitleText = context.getString(R.string.grab_ok_title);	
				// No description text for this strength, so the row carries only its title. The
				// same holds for several other _OK and _NOTOK ids below that store "".
				mContentText = "";				
				mEnableVisiblity = Game.StatisticsVisibility.ATTACKGRAB;
				mImportance = 2;	
			}
			else if (id == TraitId.SWIMMING_NOTOK){
				mTitleText = context.getResources().getString(R.string.bad_swimming);
				mContentText =  context.getString(R.string.content1_swimming_bad)
							+  context.getString(R.string._depends_on) 
							+ context.getString(R.string.content3_bad_swimming);
				mEnableVisiblity = Game.StatisticsVisibility.SWIMMING;
				mImportance = 1;
			}
			else if (id == TraitId.SWIMMING_OK){
				mTitleText = context.getResources().getString(R.string.good_swimming);
				mContentText =  context.getString(R.string.content_swimming_good);
				mEnableVisiblity = Game.StatisticsVisibility.SWIMMING;
				mImportance = 2;
			}
			else if (id == TraitId.ROCKCLIMBING_NOTOK){
				mTitleText = context.getString(R.string.title_bad_rock );
				mContentText =  context.getString(R.string.content1_rock_bad)
							+  context.getString(R.string._depends_on) 
							+ context.getString(R.string.content3_rock_bad);
				mEnableVisiblity = Game.StatisticsVisibility.ROCKCLIMBING;
				mImportance = 1;
			}
			else if (id == TraitId.ROCKCLIMBING_OK){
				mTitleText = context.getResources().getString(R.string.good_rock_climbing);
				mContentText =  context.getString(R.string.content_rock_climbing_good);
				mEnableVisiblity = Game.StatisticsVisibility.ROCKCLIMBING;
				mImportance = 2;
			}	
			else if (id == TraitId.SUN_NOTOK){
				mTitleText = context.getString(R.string.bad_sun_survival);
				mContentText =  "";
				mEnableVisiblity = Game.StatisticsVisibility.SUNSURVIVAL;
				mImportance = 1;
			}	
			else if (id == TraitId.SAND_NOTOK){
				mTitleText = context.getString(R.string.bad_sand_survival);
				mContentText =  "";
				mEnableVisiblity = Game.StatisticsVisibility.SANDSURVIVAL;
				mImportance = 1;
			}	
			else if (id == TraitId.BITE_OK){
				mTitleText = context.getResources().getString(R.string.good_biter);
				mContentText = "";
				mEnableVisiblity = Game.StatisticsVisibility.ATTACKBITE;
				mImportance = 2;
			}
			else if (id == TraitId.BITE_NOTOK){
				mTitleText = context.getResources().getString(R.string.bad_biter);
				mContentText = 	context.getString(R.string.content1_bad_biter)
					+ context.getString(R.string._depends_on)
					+ context.getString(R.string.content3_bad_biter);
				mEnableVisiblity = Game.StatisticsVisibility.ATTACKBITE;
				mImportance = 1;
			}
			else if (id == TraitId.HIDING_NOTOK){
				mTitleText = context.getResources().getString(R.string.low_hiding);
				mContentText =  "";
				mEnableVisiblity = Game.StatisticsVisibility.HIDING;
				mImportance = 1;
			}
			else if (id == TraitId.HIDING_OK){
				mTitleText = context.getString(R.string.high_hiding);
				mContentText = 	"";			
				mEnableVisiblity = Game.StatisticsVisibility.HIDING;				
				mImportance = 2;
			}
			else if (id == TraitId.OBSERVANCE_NOTOK){
				mTitleText = context.getResources().getString(R.string.bad_observance);
				mContentText =  "";			
				mEnableVisiblity = Game.StatisticsVisibility.OBSERVING;				
				mImportance = 1;
			}
			else if (id == TraitId.OBSERVANCE_OK){
				mTitleText = context.getString(R.string.good_observance);
				mContentText = 	"";		
				mEnableVisiblity = Game.StatisticsVisibility.OBSERVING;					
				mImportance = 2;
			}
			else if (id == TraitId.PERSISTANCE_NOTOK){
				mTitleText = context.getString(R.string.title_low_persistence);
				mContentText =   context.getString(R.string.content1_low_persistance)
						+ context.getString(R.string._depends_on)
						+ context.getString(R.string.content3_low_persistance);
				mEnableVisiblity = Game.StatisticsVisibility.PERSISTANCE;
				mImportance = 1;
			}
			else if (id == TraitId.PERSISTANCE_OK){
				mTitleText = context.getString(R.string.title_high_persistance);
				mContentText =   context.getString(R.string.content_high_persistance);
				mEnableVisiblity = Game.StatisticsVisibility.PERSISTANCE;
				mImportance = 2;
			}
			else if (id == TraitId.PERSUITHUNT_OK){
				mTitleText = context.getString(R.string.hunt_by_chase_possible);
				mContentText = context.getString(R.string.your_creature_is_able_by_chase);
				mEnableVisiblity = Game.StatisticsVisibility.PERSUITHUNT;
				mImportance = 2;
			}		
			else if (id == TraitId.PERSUITHUNT_NOTOK){
				mTitleText = context.getString(R.string._hunt_by_ambush_possible);
				mContentText = context.getString(R.string.your_creature_is_able_ambush);
				mEnableVisiblity = Game.StatisticsVisibility.AMBUSHHUNT;
				mImportance = 1;
			}
			else if (id == TraitId.BEGINNERS_LUCK){
				mTitleText = context.getString(R.string.beginners_luck_title);
				mContentText =  context.getString(R.string.beginners_luck_content);
				mEnableVisiblity = Game.StatisticsVisibility.FITNESS;
				mImportance = 2;
			}
			else if (id == TraitId.LIGHTNESS_OK){
				mTitleText = context.getString(R.string.lightness_ok );
				mContentText =  "";
				mEnableVisiblity = Game.StatisticsVisibility.LIGHTNESS;
				mImportance = 2;
			}
			else if (id == TraitId.LIGHTNESS_NOTOK){
				mTitleText = context.getString(R.string.too_heavy);
				mContentText =  "";
				mEnableVisiblity = Game.StatisticsVisibility.LIGHTNESS;
				mImportance = 1;
			}	
			else if (id == TraitId.SPEED_OK){
				mTitleText = context.getString(R.string.fast_enough);
				mContentText =   "";
				mEnableVisiblity = Game.StatisticsVisibility.SPEED;
				mImportance = 2;
			}	
			else if (id == TraitId.SPEED_NOTOK){
				mTitleText = context.getString(R.string.too_slow);
				mContentText =  "";
				mEnableVisiblity = Game.StatisticsVisibility.SPEED;
				mImportance = 1;
			}	
			else if (id == TraitId.AGILITY_OK){
				mTitleText = context.getString(R.string.agility_good);
				mContentText =  "";
				mEnableVisiblity = Game.StatisticsVisibility.AGILITY;
				mImportance = 2;
			}
			else if (id == TraitId.AGILITY_NOTOK){
				mTitleText = context.getString(R.string.agility_bad);
				mContentText =  "";
				mEnableVisiblity = Game.StatisticsVisibility.AGILITY;
				mImportance = 1;
			}	
			else if (id== TraitId.TITLE_ENV){
				mTitleText = context.getResources().getString(R.string.environment);
				mContentText = "";
				mSeparator = true;
			}
			else if (id== TraitId.TITLE_HUNT){
				mTitleText = context.getResources().getString(R.string.hunting);		
				mContentText = "";				
				mSeparator = true;
			}
			else if (id== TraitId.TITLE_PLANT){
				mTitleText = context.getResources().getString(R.string.feeding);	
				mContentText = "";				
				mSeparator = true;
			}
		}
		/** @see Trait#mEnableVisiblity */		
		public Game.StatisticsVisibility getEnableVisiblity(){
			return mEnableVisiblity;
		}
	/**	The method that redefines the content of the creature stats list view. Only shows
	 *  certain traits according to the current staus of the world.
	 * @param traitAdapter
	 * @param f 
	 * @param selectCarnivore 
	 */
	public static void handleTraits( MapAdapter traitAdapter, Individual player, Individual computer, FitnessFunction f, boolean selectCarnivore, User user){		
		/** This is the list of Traits that is to be displayed.
		 * It is used to filter the entire master list with the current world state.	 
		 */	
		List<TraitId> newTraitIdList = new ArrayList<TraitId>();
		// The carnivore flag decides which Individual is scored and which is the opponent. It also
		// decides whether rows can be clicked and which heading opens the list: TITLE_HUNT for
		// carnivore with clicks allowed, TITLE_PLANT for the computer's creature with clicks
		// disabled.
		Individual selectedPlayer;
		Individual opponentPlayer;
		if (selectCarnivore){
			selectedPlayer = player;
			opponentPlayer = computer;
			traitAdapter.allowClick(true);
			newTraitIdList.add(TraitId.TITLE_HUNT);
		}
		else{
			selectedPlayer = computer;
			opponentPlayer = player;
			traitAdapter.allowClick(false);
			newTraitIdList.add(TraitId.TITLE_PLANT);
		}
	

		if (selectCarnivore){
	
			// Hunting rows depend on the chosen technique: SPEED yields speed, agility and bite
			// rows, and STEALTH yields grab, hiding and observance rows. Any other technique adds
			// no hunting rows, leaving only the heading in this section.
			if (user.getHuntingTechnique() == User.HuntingTechnique.SPEED){
				// A score equal to GOODFITNESS counts as a shortcoming, since only a strictly
				// greater score produces the _OK id. Each check adds exactly one of its pair.
				if (f.getSpeedSuccess(selectedPlayer, opponentPlayer, user) <= FitnessFunction.GOODFITNESS){
					newTraitIdList.add(TraitId.SPEED_NOTOK);
				}
				else {
					newTraitIdList.add(TraitId.SPEED_OK);
				}
				if (f.getAgilitySuccess(selectedPlayer, opponentPlayer) <= FitnessFunction.GOODFITNESS){
					newTraitIdList.add(TraitId.AGILITY_NOTOK);
				}
				else {
					newTraitIdList.add(TraitId.AGILITY_OK);
				}
				if (f.getBitingSuccess(selectedPlayer, opponentPlayer) <= FitnessFunction.GOODFITNESS){
					newTraitIdList.add(TraitId.BITE_NOTOK);
				}
				else {
					newTraitIdList.add(TraitId.BITE_OK);
				}
			}
			else if (user.getHuntingTechnique() == User.HuntingTechnique.STEALTH){			
				// Each check here is also against GOODFITNESS with <=, scored for the selected
				// creature against the opponent.
				if (f.getGrabbingSuccess(selectedPlayer, opponentPlayer) <= FitnessFunction.GOODFITNESS){
					newTraitIdList.add(TraitId.GRAB_NOTOK);
				}
				else {
					newTraitIdList.add(TraitId.GRAB_OK);
				}
				if ( f.getHidingSuccess(selectedPlayer, opponentPlayer) <= FitnessFunction.GOODFITNESS){
					newTraitIdList.add(TraitId.HIDING_NOTOK);
				}
				else {
					newTraitIdList.add(TraitId.HIDING_OK);
				}
				if (f.getObservanceSuccess(selectedPlayer, opponentPlayer) <= FitnessFunction.GOODFITNESS){
					newTraitIdList.add(TraitId.OBSERVANCE_NOTOK);
				}
				else {
					newTraitIdList.add(TraitId.OBSERVANCE_OK);
				}
			}
		}
		else {
			// In this branch selectCarnivore is false, so the flag passed here evaluates to false
			// and the condition on the next if holds.
			double treeClimbingFitness = f.getTreeClimbingFitness(selectedPlayer, user.ignoreEnviroment() && selectCarnivore);
			double plantsReachFitness = f.getPlantsFitness(selectedPlayer);
			if (!user.ignoreEnviroment() || (!selectCarnivore)){
				// Plants count as reachable only if either score is above 0.8, and the higher one
				// picks the method. Example: climbing 0.85 and reaching 0.6 give
				// PLANT_BY_CLIMBING. A tie such as 0.9 and 0.9 gives PLANT_BY_REACHING because the
				// comparison is strict. Scores of exactly 0.8 and 0.5 give PLANT_UNREACHABLE.
				if (Math.max(treeClimbingFitness, plantsReachFitness) > 0.8){
					if (treeClimbingFitness > plantsReachFitness){
						newTraitIdList.add(TraitId.PLANT_BY_CLIMBING);
					}
					else{
						newTraitIdList.add(TraitId.PLANT_BY_REACHING);
					}
				}
				else{
					newTraitIdList.add(TraitId.PLANT_UNREACHABLE);	
				}
			}
		}
		// This condition, repeated on each environment block, means environment rows always appear
		// for the computer's creature. For the carnivore view they appear unless the user has
		// chosen to ignore the environment. In that case neither TITLE_ENV nor any environment
		// trait is added.
		if (!user.ignoreEnviroment() || (!selectCarnivore))
			newTraitIdList.add(TraitId.TITLE_ENV);
		if (user.isBeginner() && selectCarnivore){

		}
		if (!user.ignoreEnviroment() || (!selectCarnivore)){
			// Environment checks use a 0.9 cut-off with a strict <, so a score of exactly 0.9
			// yields the _OK id and 0.89 yields _NOTOK. Each call passes false as the second
			// argument.
			if (f.getTemperatureFitness(selectedPlayer, false) < 0.9){
				newTraitIdList.add(TraitId.TEMPERATURE_NOTOK);
			}
			else {
				newTraitIdList.add(TraitId.TEMPERATURE_OK);
			}			
		}
		if (!user.ignoreEnviroment() || (!selectCarnivore)){			
			// This scores tree climbing again, always with false. The call on 441 may differ from
			// this one in carnivore view with the environment ignored, but that view never reaches
			// this block.
			if (f.getTreeClimbingFitness(selectedPlayer, false) < 0.9){
				newTraitIdList.add(TraitId.TREECLIMBING_NOTOK);
			}
			else {
				newTraitIdList.add(TraitId.TREECLIMBING_OK);
			}		
		}
		if (!user.ignoreEnviroment() || (!selectCarnivore)){			
			if ( f.getRockClimbingFitness(selectedPlayer, false)  < 0.9){
				newTraitIdList.add(TraitId.ROCKCLIMBING_NOTOK);
			}
			else {
				newTraitIdList.add(TraitId.ROCKCLIMBING_OK);
			}
		}
		if (!user.ignoreEnviroment() || (!selectCarnivore)){
			if ( f.getSwimmingFitness(selectedPlayer, false) < 0.9){
				newTraitIdList.add(TraitId.SWIMMING_NOTOK);
			}
			else {
				newTraitIdList.add(TraitId.SWIMMING_OK);
			}
		}		
		// This if has no braces, so it governs only the nested if that follows. Sun has only a
		// shortcoming row: a score of 0.9 or more adds nothing for sun.
		if (!user.ignoreEnviroment() || (!selectCarnivore))
			if ( f.getSunFitness(selectedPlayer, false) < 0.9){
				newTraitIdList.add(TraitId.SUN_NOTOK);
			}
		//Only filter content after all traits has been added
		traitAdapter.doFilter(newTraitIdList);
	}
	/** The trait importance level: 0 for separators, 1 for traits describing a shortcoming,
	 * 2 for traits describing a strength.
	 * @return
	 */
	public int getImportance() {
		return mImportance;
	}
}
