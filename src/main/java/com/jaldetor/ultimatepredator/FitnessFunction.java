package com.jaldetor.ultimatepredator;

import android.util.Log;

/**
 * Specify the calculation of every detail of fitness from the data set into
 * doubles between 0 and 1, based on the landscape.
 * */
public class FitnessFunction {
	public static final double GOODFITNESS = 0.49;
	private Landscape mLandscape;

	/**
	 * Constructor that initiate the landscape in Evolution
	 * 
	 * @param landscape
	 *            generated landscape from Landscape Class
	 */
	FitnessFunction(Landscape landscape) {
		this.mLandscape = landscape;
	}

	/**
	 * Optimal reach
	 * 
	 * @return the foliage amount of the landscape
	 */
	public double getOptimalReach() {
		return mLandscape.getFoliageAmount();
	}

	/**
	 * Returns the data unchanged.
	 * 
	 * @param data
	 *            any double or infodata score
	 * @return the same value
	 */
	static double infodataToInterval01(double data) {
		return data;
	}

	/**
	 * Assuming 0 is Optimal Fitness and 1 is Horrid Fitness
	 * 
	 * @param current
	 *            Actual value
	 * @param optimal
	 *            Calculated optimal value
	 * @return Distance from optimal as a fitness between (0,1)
	 */
	public static double convertOptimalValueToFitness(double current,
			double optimal) {
		// Scores 1 when current equals optimal and drops by the distance, e.g. optimal 0.6 with
		// current 0.4 gives 0.4+0.4=0.8, and with current 0.8 gives -0.8+1.6=0.8.
		double fitness = 0;
		if (current < optimal) {
			fitness = current + (1 - optimal);
		} else {
			fitness = -current + (1 + optimal);
		}

		return fitness;
	}

	/**
	 * Maps a difference to a fitness: negative values give a low result,
	 * values of zero or above give a result of at least 0.95.
	 * 
	 * @param x
	 * @return
	 */
	private static double oneSidedFitness(double x) {
		// For x in [-1,1]: x=-0.5 gives 0.025 and x=0.2 gives 0.96, so anything below zero scores
		// under 0.05 and anything at or above zero scores at least 0.95.
		if (x < 0.0) {
			return ((x+1) * 0.05);
		} else {
			return (0.9 + ((1 + x) * 0.05));
		}
	}

	/**
	 * Understands difference between numbers on both sides of zero. Values
	 * within 0.1 of zero return 1.0, values further away on either side give
	 * a low result.
	 * 
	 * @param x
	 * @return
	 */
	private static double twoSidedFitness(double x) {
		double g = 0.0;
		// Symmetric around zero: x=-0.5 and x=0.5 both give 0.025, and |x|<0.1 gives 1.0.
		if (x <= -0.1) {
			g = ((x+1) * 0.05);
		} else if (x >= +0.1) {
			g = ((1 - x) * 0.05);
		} else {
			g = 1.0;
		}
		return g;
	}

	/**
	 * Logistic 1/(1+exp(-4x))
	 * 
	 * @param x
	 */
	private double logistic(double x) {
		// Sigmoid centred on 0.5 at x=0, e.g. x=0.5 gives 1/(1+e^-2) ≈ 0.88.
		return 1 / (1 + Math.exp(-4 * x));
	}

	/**
	 * Emulate logistic
	 * @param x
	 * @return
	 */
	private double logEmulate(double x) {
		if (x <= -0.1) {
			return ((x+1) * 0.05);
		} else if (x >= +0.1) {
			return 0.9 + ((x+1) * 0.05);
		} else {
			return 0.52 + (4.75 * x);
		}
	}

	/**
	 * Calculate only the height of the attacker Hiding - Sideways maximum
	 * Observance
	 * 
	 * @param attacker
	 * @param defender
	 * @return
	 */
	public double getHidingSuccess(Individual attacker, Individual defender) {
		return logEmulate(attacker.getHiding(mLandscape)
				- defender.getSidewaysObservance());
	}
/**
 * Can attacker spot defender
 * @param attacker
 * @param defender
 * @return
 */
	public double getObservanceSuccess(Individual attacker, Individual defender) {
		return logEmulate(attacker.getSidewaysObservance()
				- defender.getHiding(mLandscape));
	}

	/**
	 * How well is the camouflage between these
	 * 
	 * @param attacker
	 * @param defender
	 * @return What percentage of observance reduction is possible
	 */
	public double getCamouflageSuccess(Individual attacker, Individual defender) {
		// Constant, whatever the individuals.
		return 1;
	}

	/**
	 * Get speed difference
	 * 
	 * @param attacker
	 * @param defender
	 * @param user
	 * @return
	 */
	public double getSpeedSuccess(Individual attacker, Individual defender,
			User user) {
		// Only the attacker's speed takes the user into account; the defender's is read with a
		// null user.
		return logEmulate(attacker.getSpeed(user)
				- defender.getSpeed(null));
	}

	/**
	 * How agile is the attacker compared to the defender's observance
	 * 
	 * @param attacker
	 * @param defender
	 * @return
	 */
	public double getAgilitySuccess(Individual attacker, Individual defender) {
		return logEmulate(attacker.getAgility() - defender.getSidewaysObservance());
	}

	/**
	 * Is the attacker able to grab the defender, relation between attack
	 * rating and defence rating
	 * 
	 * @param attacker
	 * @param defender
	 * @return returns a value between 0 and 1, 0 is can't catch predator at
	 *         all, 1 as easy as anything
	 */
	public double getGrabbingSuccess(Individual attacker, Individual defender) {
		double result = logEmulate(attacker.getAttackRating(true) - defender.getDefenceRating());
		if(result<0){
			result=0;
		}else if(result>1){
			result=1;
		}
		return result;
	}
	
	/**
	 * Like grabbing
	 * @param attacker
	 * @param defender
	 * @return
	 */
	public double getBitingSuccess(Individual attacker, Individual defender) {
		double result = logEmulate(attacker.getAttackRating(false) - defender.getDefenceRating());
		if(result<0){
			result=0;
		}else if(result>1){
			result=1;
		}
		return result;
	}

	/**
	 * Hunt success for an ambush hunter
	 * 
	 * @param attacker
	 *            User
	 * @param defender
	 *            PREY
	 * @return a value between 0 and 1, 0 is can't catch prey at all, 1 as
	 *         easy as anything
	 */
	public double getHuntAmbushCarnivore(Individual attacker,
			Individual defender, User user) {
		double success = 0;
		// A missing individual scores 0; otherwise hiding, observance and grabbing are weighted
		// equally.
		if (defender == null || attacker == null) {
			return 0;
		} else {
			double hiding = getHidingSuccess(attacker, defender);
			double observance = getObservanceSuccess(attacker, defender);
			double grabbing = getGrabbingSuccess(attacker, defender);
			success = hiding + observance + grabbing;
			success = success / 3;
		}
		return success;
	}

	/**
	 * Hunt success for a pursuit hunter
	 * 
	 * @param attacker
	 *            User
	 * @param defender
	 *            PREY
	 * @return a value between 0 and 1, 0 is can't catch prey at all, 1 as
	 *         easy as anything
	 */
	public double getHuntPersuitCarnivore(Individual attacker,
			Individual defender, User user) {
		double success = 0;
		// A missing individual is logged and scores 0.
		if (attacker == null) {
			Log.e("Food source:", " attacker was null!");
		} else if (defender == null) {
			Log.e("Food source:", " defender was null!");
		} else {
			
			double running = getSpeedSuccess(attacker, defender, user);
			double agility = getAgilitySuccess(attacker, defender);
			double bitesuccess = getBitingSuccess(attacker, defender);
			success = running + bitesuccess+ agility;
			success = success / 3;
		}
		return success;
	}


	/**
	 * Get the fitness from plants
	 * 
	 * @param ind
	 * @return
	 */
	public double getPlantsFitness(Individual ind) {
		double currentReachTop = ind.getHeightReachability();
		double currentReachBottom = ind.getLowReachability();
		double optimalReach = getOptimalReach();
		return optimalBetweenAB(currentReachTop, currentReachBottom, optimalReach);
	}

	/**
	 * Optimal when the height is between the bottom and top reach
	 * 
	 * @param currentReachTop
	 * @param currentReachBottom
	 * @param height
	 * @return
	 */
	public static double optimalBetweenAB(double currentReachTop, double currentReachBottom,
			double height) {
		double fitness = 0;
		// Scores 1.0 when bottom <= height <= top; otherwise 1 minus the distance to the nearer
		// reach, e.g. top 0.3 with height 0.5 gives 0.8.
		if (currentReachTop < height) {
			fitness = currentReachTop + (1 - height);
		} else if (currentReachBottom > height) {
			fitness = -currentReachBottom + (1 + height);
		} else {
			fitness = 1.0;
		}

		return fitness;
	}

	public double getOptimalColdResistance() {
		return mLandscape.getTemperature();
	}

	public double getOptimalTreeClimbing() {
		return mLandscape.getFoliageAmount();
	}

	public double getOptimalRockClimbing() {
		return mLandscape.getRocksAmount();
	}

	public double getOptimalSwimming() {
		return mLandscape.getWaterAmount();
	}

	/**
	 * If they like the enviroment or not
	 * 
	 * @param ind
	 * @param ignore
	 * @return
	 */
	public double getTemperatureFitness(Individual ind, boolean ignore) {
		// Ignoring the environment gives a full score.
		if (ignore) {
			return 1.0;
		}
		double currentColdResistance = ind.getCurrentColdResistance();
		double optimalColdResistance = getOptimalColdResistance();
		return twoSidedFitness(currentColdResistance - optimalColdResistance);
	}

	/**
	 * If they like the enviroment or not
	 * 
	 * @param ind
	 * @param ignore
	 * @return
	 */
	public double getTreeClimbingFitness(Individual ind, boolean ignore) {
		if (ignore) {
			return 1.0;
		}
		double currentTreeClimbing = ind.getTreeClimbing();
		double optimalTreeClimbing = getOptimalTreeClimbing();
		return oneSidedFitness(currentTreeClimbing - optimalTreeClimbing);
	}

	/**
	 * If they like the enviroment or not
	 * 
	 * @param ind
	 * @param ignore
	 * @return
	 */
	public double getSwimmingFitness(Individual ind, boolean ignore) {
		if (ignore) {
			return 1.0;
		}
		double currentSwimming = ind.getSwimming();
		double optimalSwimming = getOptimalSwimming();
		return oneSidedFitness(currentSwimming - optimalSwimming);
	}

	public double getRockClimbingFitness(Individual ind, boolean ignore) {
		if (ignore) {
			return 1.0;
		}
		double currentRockClimbing = ind.getRockClimbing();
		double optimalRockClimbing = getOptimalRockClimbing();
		return oneSidedFitness(currentRockClimbing - optimalRockClimbing);
	}

	/**
	 * Color diff with enviroment
	 * 
	 * @param ind
	 * @param landscape
	 * @return
	 */
	public static double getColorFitness(Individual ind,
			Landscape landscape) {
		// The scaling cancels out, so this is the plain colour difference, e.g. 0.35 against 0.30
		// gives 0.05 and so 1.0.
		double current = ind.getColor() * 10.0;
		double optimal = landscape.getColor() * 10.0;
		return twoSidedFitness(((current - optimal) / 10));
	}

	/**
	 * Desert adaption diff with Desert?
	 * 
	 * @param ind
	 * @param ignore
	 * @return
	 */
	public double getDesertAdaptation(Individual ind, boolean ignore) {
		if (ignore) {
			return 1.0;
		}
		double desertAdaptation = ind.getDesertAdaptation();
		// The optimum is 1: exactly 1 scores 0.95, and any lower value gives a negative difference
		// and scores under 0.05.
		return oneSidedFitness(desertAdaptation - 1);
	}

	/**
	 * Sun adaptation diff with amount of sun.
	 * 
	 * @param ind
	 * @param ignore
	 * @return
	 */
	public double getSunFitness(Individual ind, boolean ignore) {
		if (ignore) {
			return 1.0;
		}
		double sunAdaptation = ind.getSunAdaptation();
		double optimalSunAdaptation = getOptimalSunAdaptation();
		return oneSidedFitness(sunAdaptation - optimalSunAdaptation);
	}

	private double getOptimalSunAdaptation() {
		return mLandscape.getSunAmount();
	}
}
