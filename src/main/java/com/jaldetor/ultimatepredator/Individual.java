/*
 * Models one creature as an array of gene values (mInfoDataList), with a parallel sigma array, a
 * fitness, an environment fitness, a sigma and an age. The named constants are indices into the
 * gene array. Most public getters combine a few genes, often through
 * FitnessFunction.infodataToInterval01 or SpecialTypeParser, into a weighted rating. The primitive
 * int accessors convert between stored doubles and a 0 to 10 integer scale. getColor and
 * getSunAdaptation read index 14 directly, so an array shorter than 15 makes them throw
 * ArrayIndexOutOfBoundsException.
 */
package com.jaldetor.ultimatepredator;

import android.support.annotation.Nullable;
import android.util.Log;

public class Individual {
	double[] mInfoDataList;
	double[] mInfoSigmaList;
	double mFitness;
    double mFitnessEnv;
	double mSigma;
	int mAge;

    public static final int BEAK_TYPE_PARAMETER = 0;
    public static final int HAIR_LENGTH_HEAD_PARAMETER = 1;
    public static final int EYE_TYPE_PARAMETER = 2;
    public static final int LEG_LENGTH_PARAMETER = 3;
    public static final int NOSE_LENGTH_PARAMETER = 4;
    public static final int EAR_SIZE_PARAMETER = 6;
    public static final int NECK_LENGTH_PARAMETER = 7;
    public static final int BODY_FAT_PARAMETER = 8;
    public static final int HORNE_SIZE_PARAMETER = 9;
    public static final int BODY_ARMOR_HAIR_PARAMETER = 10;
    public static final int TAIL_LENGTH_PARAMETER = 11;
    public static final int COLOR_PARAMETER = 14;
    public static final int CLAW_PARAMETER = 15;

    /**
     * Buckets the stored value to the nearest tenth, giving 0 to 10. For example 0.37 passes every
     * test up to "< 0.45" and yields 4. Anything below 0.05, including negative values, gives 0,
     * and anything from 0.95 up, including values above 1, gives 10.
     */
    public int getPrimitiveIntParameter(int parameterType) {

        double selRoundValue = getPrimitiveParameter(parameterType);

        Log.d("setting value ", "" + selRoundValue);

        return (selRoundValue < 0.05 ? 0
                : (selRoundValue < 0.15 ? 1
                : (selRoundValue < 0.25 ? 2
                : (selRoundValue < 0.35 ? 3
                : (selRoundValue < 0.45 ? 4
                : (selRoundValue < 0.55 ? 5
                : (selRoundValue < 0.65 ? 6
                : (selRoundValue < 0.75 ? 7
                : (selRoundValue < 0.85 ? 8
                : (selRoundValue < 0.95 ? 9 : 10))))))))));
    }

    /**
     * Inverse of getPrimitiveIntParameter: 7 is stored as 0.7, which reads back as 7. The value is
     * not clamped, so 12 stores 1.2.
     */
    public void setPrimitiveIntParameter(int value, int parameterType) {
        double storedValue = (value / 10.0d);
        Log.d("setting value ", "" + storedValue + " from " + value);
        mInfoDataList[parameterType] = storedValue;
    }

    public double getPrimitiveParameter(int parameterType) {
        return mInfoDataList[parameterType];
    }

	/**
	 * Both arrays get the same length and start filled with zeros.
	 */
	Individual (int length) {
		mInfoDataList = new double[length];
		mInfoSigmaList = new double[length];
	}
	
	/**
	 * Five terms, each weighted 0.2. The ear term uses the raw gene and peaks at 0.5, where 1 - |1
	 * - 1| = 1; ear values of 0 or 1 add nothing.
	 */
	public double getCurrentColdResistance() {

        return (1.0 - FitnessFunction.infodataToInterval01(mInfoDataList[HAIR_LENGTH_HEAD_PARAMETER])) * 0.2
                + (1.0 - FitnessFunction.infodataToInterval01(mInfoDataList[BODY_ARMOR_HAIR_PARAMETER])) * 0.2
                + (1.0 - FitnessFunction.infodataToInterval01(mInfoDataList[BODY_FAT_PARAMETER])) * 0.2
                + (1.0 - Math.abs(1.0 - 2.0 * mInfoDataList[EAR_SIZE_PARAMETER])) * 0.2
                + FitnessFunction.infodataToInterval01(mInfoDataList[LEG_LENGTH_PARAMETER]) * 0.2;
    }

    public double getSpeed(@Nullable User user) {
        double speed = mInfoDataList[LEG_LENGTH_PARAMETER];
        double claws = SpecialTypeParser.getParameterFromClawType(Parameter.SPEED, this);
        speed += (1.0 - mInfoDataList[BODY_FAT_PARAMETER]);

        // Only beak values above 0.5 count, rescaled to 0..1: 0.75 gives 0.5, so the speed term is
        // 0.5. Any value at or below 0.5 is clamped to 0, giving the full term of 1.
        double beak = (mInfoDataList[BEAK_TYPE_PARAMETER] - 0.5) * 2.0;
        if (beak < 0)
            beak = 0;
        speed += (1.0 - beak);

        speed += (1.0 - mInfoDataList[HORNE_SIZE_PARAMETER]);
        speed += claws;

        // The five terms are averaged. Example: terms of 0.5, 0.5, 1, 0.5 and 0.9 sum to 3.4,
        // which becomes 0.68.
        speed = speed / 5.0;

        // The beginner bonus of 0.15 is added after averaging, and the result is then capped at
        // 1.0. The lower end is not clamped.
        if(user != null && user.isBeginner())
            speed += getBeginnersBonus(user);

        return Math.min(1.0, speed);
    }

    /**
     * Equals 1 minus getSidewaysObservance, because both average the same two genes, one set
     * inverted. With eye 0.2 and ear 0.4, this gives 0.7 and the other gives 0.3.
     */
    public double getAgility() {
        double tempRating = (1.0 - mInfoDataList[EYE_TYPE_PARAMETER]);
        tempRating += (1.0 - mInfoDataList[EAR_SIZE_PARAMETER]);

        return tempRating/2;
    }

    public double getSidewaysObservance() {
        double tempRating = (mInfoDataList[EYE_TYPE_PARAMETER]);
        tempRating += (mInfoDataList[EAR_SIZE_PARAMETER]);

        return tempRating/2;
    }

    /**
     * The sum of three terms is divided by 4. With armor 0.2, horn 0.6 and claws 0.6 the sum is
     * 0.8 + 0.6 + 0.6 = 2.0, which gives 0.5.
     */
    public double getDefenceRating() {
        double claws = SpecialTypeParser.getParameterFromClawType(Parameter.DEFENCE, this);
        double defRating = (1.0 - mInfoDataList[BODY_ARMOR_HAIR_PARAMETER]);
        defRating += mInfoDataList[HORNE_SIZE_PARAMETER];
        defRating += claws;

        return defRating/4;
    }

    public double getAttackRating(boolean grab) {
        // The beak is mapped as in getSpeed, but here a larger beak raises the rating.
        double attRating = (mInfoDataList[BEAK_TYPE_PARAMETER] - 0.5) * 2.0;
        if (attRating < 0)
            attRating = 0;

        attRating += SpecialTypeParser.getParameterFromClawType(Parameter.ATTACK, this);
        attRating += (1.0 - mInfoDataList[HAIR_LENGTH_HEAD_PARAMETER]);

        return attRating/3;
    }

    /**
     * Needs a non-null user. getSpeed calls it only after its own null check.
     */
    public double getBeginnersBonus(User user) {
        if(user.isBeginner())
            return 0.15;
        else return 0;
    }

    public double getFruitEaterRating() {
        double fruitEaterRating = SpecialTypeParser.getParameterFromBeakType(Parameter.FRUIT, this);
        double claws = SpecialTypeParser.getParameterFromClawType(Parameter.ATTACK, this);

        return 0.8 * fruitEaterRating + 0.2 * claws;
    }

    public double getCarnivoreRating() {
        return FitnessFunction.infodataToInterval01(mInfoDataList[BEAK_TYPE_PARAMETER]);
    }

    /**
     * Uses no genes: the product of the two complements. Forest 0.5 and mountains 0.2 give 0.5 *
     * 0.8 = 0.4.
     */
    public double getHerding(double forest, double mountains) {
        return (1.0 - forest) * (1.0 - mountains);
    }

    public double getHeightReachability() {
        // The base of 0.1 plus weights 0.5, 0.5 and 0.4 can sum to as much as 1.5 when all three
        // mapped genes are at 1, so the cap below is what keeps the result at 1.0 or less.
        double heightReachability = 0.1 + FitnessFunction.infodataToInterval01(mInfoDataList[LEG_LENGTH_PARAMETER]) * 0.5;
        heightReachability += FitnessFunction.infodataToInterval01(mInfoDataList[NECK_LENGTH_PARAMETER]) * 0.5;
        heightReachability += FitnessFunction.infodataToInterval01(mInfoDataList[NOSE_LENGTH_PARAMETER]) * 0.4;

        if(heightReachability > 1.0)
            heightReachability = 1.0;

        return heightReachability;
    }

    public double getLowReachability() {
        // Legs contribute, and neck plus nose subtract. A negative difference is floored at 0, so
        // the result lies between 0 and the leg term of at most 0.5.
        double lengthDifference = FitnessFunction.infodataToInterval01(mInfoDataList[LEG_LENGTH_PARAMETER]) * 0.5;
        lengthDifference -= (FitnessFunction.infodataToInterval01(mInfoDataList[NECK_LENGTH_PARAMETER]) * 0.5
                + FitnessFunction.infodataToInterval01(mInfoDataList[NOSE_LENGTH_PARAMETER]) * 0.4);
        if(lengthDifference < 0.0)
            lengthDifference = 0.0;

        return lengthDifference;
    }

    /**
     * The threshold is strict, so a rating of exactly 0.5 is not a carnivore.
     */
    public boolean isCarnivore() {
        return getCarnivoreRating() > 0.5;
    }

    /**
     * A fitness of exactly 0 counts as dead.
     */
    public boolean isAlive() {
        return mFitness > 0;
    }

    public double getSwimming() {
        double swimmingTrait = SpecialTypeParser.getParameterFromTailType(Parameter.SWIMMING, this);
        swimmingTrait += FitnessFunction.infodataToInterval01(mInfoDataList[BODY_FAT_PARAMETER]);

        return 0.5 * swimmingTrait;
    }

    public double getTreeClimbing() {
        // As in the other eye-based traits, this term is 1 at eye 0.5 and falls to 0 at 0 or 1.
        // getRockClimbing follows the same shape with a different Parameter.
        double treeClimbingTrait = (1.0 - Math.abs(1.0 - 2.0 * mInfoDataList[EYE_TYPE_PARAMETER]));
        treeClimbingTrait += SpecialTypeParser.getParameterFromTailType(Parameter.TREECLIMBING, this);
        treeClimbingTrait += SpecialTypeParser.getParameterFromClawType(Parameter.TREECLIMBING, this);

        return treeClimbingTrait/3;
    }

    public double getRockClimbing() {
        double rockClimbing = (1.0 - Math.abs(1.0 - 2.0 * mInfoDataList[EYE_TYPE_PARAMETER]));
        rockClimbing += SpecialTypeParser.getParameterFromTailType(Parameter.ROCKCLIMBING, this);
        rockClimbing += SpecialTypeParser.getParameterFromClawType(Parameter.ROCKCLIMBING, this);

        return rockClimbing/3;
    }

    public double getHiding(Landscape landscape) {
        double hidingTrait = FitnessFunction.getColorFitness(this, landscape);
        double legLength = FitnessFunction.infodataToInterval01(mInfoDataList[LEG_LENGTH_PARAMETER]);

        // short legs and matching colour both help hiding
        return 0.5 * ((1.0 - legLength) + hidingTrait);
    }

    /**
     * Two equally weighted inverted hair genes. Both mapped to 0 give 1.0.
     */
    public double getPersistance() {
        double persistance = 0.5 * (1.0 - FitnessFunction.infodataToInterval01(mInfoDataList[HAIR_LENGTH_HEAD_PARAMETER]));
        persistance += 0.5 * (1.0 - FitnessFunction.infodataToInterval01(mInfoDataList[BODY_ARMOR_HAIR_PARAMETER]));

        return persistance;
    }

    public double getColor() {
        return mInfoDataList[COLOR_PARAMETER];
    }

    public double getDesertAdaptation() {
        double desertTrait = (1.0 - Math.abs(1.0 - mInfoDataList[EYE_TYPE_PARAMETER] * 2.0));
        desertTrait += SpecialTypeParser.getParameterFromClawType(Parameter.DESERT, this);

        return desertTrait / 2;
    }


    /**
     * Averages the mid-peaked eye term with the raw colour gene. Eye 0.5 and colour 0.4 give (1 +
     * 0.4) / 2 = 0.7.
     */
    public double getSunAdaptation() {
        double sunTrait = (1.0 - Math.abs(1.0 - mInfoDataList[EYE_TYPE_PARAMETER] * 2.0));
        sunTrait += mInfoDataList[COLOR_PARAMETER];

        return sunTrait / 2;
    }
}
