/*
 * Evolves a population of individuals, each with N genes in [0,1], to produce AI animals that
 * score well against the player. The list holds POPULATION parents followed by OFFSRING offspring
 * slots. Start re-randomizes everything, then repeats Evolve and Selection: Evolve fills each
 * offspring slot by tournament, crossover and mutation, and Selection ages all individuals and
 * sorts by descending fitness so index 0 is the best. Fitness averages environment fit from
 * FitnessFunction with hunting outcome against the player. initFitnessFunction must run before any
 * scoring, and progress is reported through GeneticListener.
 */
package com.jaldetor.ultimatepredator;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * 
 * Genetic Algorithm - evolves a population of individuals
 * 
 * 
 */
public class Genetic {

	private Context mContext;

	/**
	 * Stays null until initFitnessFunction; while null, Calcfitness only logs an error.
	 */
	private FitnessFunction mFitnessFunction;
	User mUser;
	/**
	 * N variables that are set between 0 and 1
	 */
	static final int N = 16;
	/**
	 * final Population numbers
	 */
	final int POPULATION = 50;
	final int OFFSRING = 50;
	final int ITERATIONS = 100;
	final boolean INT_RECOMBINATION = false;
	final double mMutationRate = 0.1;
	/**
	 * Age rises by one per Selection; on the fourth increment fitness drops to 0 and the
	 * individual sorts last.
	 */
	final int MAXAGE = 3;
	final int K = 5;

	Individual mBestIndividual = null;

	private Random mRandom;

	/**
	 * Lower bound for mSigma in MutateI.
	 */
	private double mC_epsilon;
	double mC_tau; // = 1 / np.sqrt(N) - general learning rate

	int mN; // number of variables to optimize
	int mPopulationcount; // population size - poplation number
	int mOffspringcount; // number of new solutions in each generation
	int mTotalpopcount; // of mPopulationcount + offspringcount: total pop
	// size is always mPopulationcount + offspringcount
	List<Individual> mPop; // list of individuals
	/**
	 * One flag per gene index; a true flag stops MutateSimple from changing that gene.
	 */
	ArrayList<Boolean> mLockedList;
	/**
	 * The player individual used as the attacker when AI individuals are scored.
	 */
	Individual mOldPlayer;
	private boolean mInitialized = false;
	private GeneticListener mListener;

	public void initFitnessFunction(Landscape landscape) {
		mFitnessFunction = null;
		mFitnessFunction = new FitnessFunction(landscape);
	}
/**
 * Whether the given position is locked
 * @param position
 * @return
 */
	private boolean isLocked(int position) {
		// Before a best individual exists nothing counts as locked, so mLockedList is not read and
		// may still be unset.
		if (mBestIndividual == null) {
			return false;
		}
		return mLockedList.get(position);
	}
	public void InitializeExternal(Landscape landscape, User user){
		this.mUser = user;
		initFitnessFunction(landscape);
		// Only the first call randomizes and sorts; later calls just swap in the new landscape and
		// user.
		if(!mInitialized){
			Initialize();
			sortIndividuals(mPop);
			Log.d("Genetic: ", "Initializing");
			mListener.onIterationDone(true,0);
		}
		Individual best = getBestIndividual();
		if (best != null) {
			mBestIndividual = best;
		}
		mListener.onInitialized();
	}
	/**
	 * Main genetic functions
	 * 
	 * Individuals older than MAXAGE lose their fitness
	 */
	public void Start(Individual presentPlayer, ArrayList<Boolean> lockedList,
			User user) {
		this.mUser = user;
		this.mLockedList = lockedList;
		// mOldPlayer must be set before Initialize, because scoring each randomized individual
		// uses it as the attacker.
		this.mOldPlayer = presentPlayer;
		int t = 0;
		Log.d("Genetic start w player", presentPlayer.toString());
		Initialize();
		// With one or fewer parents, onGameOver is signalled and no rounds run, but onDone still
		// fires afterwards.
		if(getPopulationsize() <= 1 ){
			mListener.onGameOver();
		}else{
		while (t < ITERATIONS) {
			Evolve();
			Selection();
			t++;
			printIndividual(getBestFit());
			Log.d("genetic avgfitness", "" + getAverageFitness());
			// t runs from 1 to ITERATIONS (100) across these callbacks.
			mListener.onIterationDone(false,t);
		}}
		Log.d("Genetic: ", "ondone");
		Individual best = getBestIndividual();
		if (best != null) {
			mBestIndividual = best;
			Log.d("Genetic: ", "best done id"
					+ this.mBestIndividual.getSidewaysObservance() + " fit"
					+ this.mBestIndividual.mFitness);
		}
		mListener.onDone();
	}

	private Individual getBestFit() {
		// Index 0 is the best only because Selection and InitializeExternal sort the list in
		// descending order.
		return mPop.get(0);
	}

	/**
	 * Developer method that shows the genes, carnivore status and other pretty
	 * much useful values
	 * 
	 * @param ind
	 */
	private String printIndividualGenes(Individual ind) {
		String indData = "";
		if (ind.isCarnivore()) {
			indData += "c";
		}
		for (int n = 0; n < N; n++) {
			indData += " d:" + ind.mInfoDataList[n];
			indData += " s:" + ind.mInfoSigmaList[n];
		}
		indData += " fitness: " + ind.mFitness;
		Log.d("genetic", indData);
		return indData;
	}

	/**
	 * Developer method that shows the number alive, carnivore status of the
	 * leader and its fitness
	 * 
	 * @param ind
	 */
	private String printIndividual(Individual ind) {
		String indData = "";
		int alive = 0;
		// Counts only the parent slots, not the offspring.
		for (int n = 0; n < mPopulationcount; n++) {
			if (mPop.get(n).isAlive()) {
				alive++;
			}
		}
		indData += "Total alive: " + alive;
		if (ind.isCarnivore()) {
			indData += " Leader Carnivore with ";
		} else {
			indData += " Leader Herbifore with ";
		}
		indData += " fitness: " + ind.mFitness;
		Log.d("genetic_print", indData);
		return indData;
	}

	/**
	 * initialization Triggered with the first populate - calculate individual
	 * fitnesses
	 */
	private void Initialize() {
		Log.d("genetic", "initializing");
		mRandom = new Random();
		mC_epsilon = 0.0001;
		// With N = 16, tau is 1/4 = 0.25.
		mC_tau = (1 / (Math.sqrt(N)));
		// Every parent and offspring slot gets uniform genes in [0,1), gene sigmas and mSigma in
		// [0,0.2), and age 0.
		for (int p = 0; p < (mPopulationcount + mOffspringcount); p++) {
			Individual ind = mPop.get(p);
			ind.mAge = 0;
			ind.mSigma = randomDouble(0, 0.2); // populate sigma of Individual
												// ind
			for (int i = 0; i < N; i++) {
				ind.mInfoDataList[i] = randomDouble(0, 1);
				ind.mInfoSigmaList[i] = randomDouble(0, 0.2); // Also init
																// individual
																// info data
																// sigma
			}
			Calcfitness(ind);
		}
		mInitialized = true;
	}

	double randomDouble(double a, double b) {
		// Uniform in [a,b); e.g. a = 0, b = 0.2 with nextDouble 0.5 gives 0.1.
		return a + ((b - a) * mRandom.nextDouble());
	}

	public void calculatePlayerCarnivoreFitness(Individual player, Individual backup){
		// Scores the player as the carnivore hunting backup.
		Calcfitness(true, player, backup);
	}
	public void calculateAIFitness(Individual playerInd, Individual ind) {
		if (mFitnessFunction == null || ind == null || playerInd == null){
			return;
		}
		// The stored player becomes the attacker that ind is scored against.
		this.mOldPlayer = playerInd;
		Calcfitness(false, ind, null);
	}

	private void Calcfitness(Individual ind) {
		Calcfitness(false, ind, null);
	}

	/**
	 * Calculate fitness of this individual
	 * 
	 * @param ind
	 *            the individual that should be calculated
	 */
	private void Calcfitness(boolean playerControlsCarnivore, Individual ind,
			Individual oldDefender) {
		// Fitness is half environment, half hunting, times force. In player mode, ind is the
		// attacker and hunting success counts directly. Otherwise ind is the prey and the success
		// is inverted, e.g. environment 0.8 and catch success 0.3 give 0.5*0.8 + 0.5*0.7 = 0.75.
		// If the technique is neither SPEED nor STEALTH, f_hunting stays 0, which becomes 1 for
		// prey.
		double f_enviroment;
		double f_hunting = 0;
		double force = 1;
		if (ind != null && mFitnessFunction != null) {
			if (!playerControlsCarnivore && ind.getCarnivoreRating() > 0.5) {
				// AI individuals rated above 0.5 as carnivores get fitness 0.
				force = 0;
			}
			// Environment is skipped only when the player is the carnivore and the user asks for
			// it.
			boolean ignoreEnviroment = (mUser.ignoreEnviroment() && playerControlsCarnivore);

			f_enviroment = getEnviromentFitness(ind, playerControlsCarnivore,
					ignoreEnviroment);
			if (playerControlsCarnivore) {
				if (mUser.getHuntingTechnique() == User.HuntingTechnique.SPEED) {
					f_hunting = mFitnessFunction.getHuntPersuitCarnivore(ind,
							oldDefender, mUser);

				} else if (mUser.getHuntingTechnique() == User.HuntingTechnique.STEALTH) {
					f_hunting = mFitnessFunction.getHuntAmbushCarnivore(ind,
							oldDefender, mUser);

				}
			} else {
				if (mUser.getHuntingTechnique() == User.HuntingTechnique.SPEED) {
					f_hunting = mFitnessFunction.getHuntPersuitCarnivore(
							mOldPlayer, ind, mUser);
				} else if (mUser.getHuntingTechnique() == User.HuntingTechnique.STEALTH) {
					f_hunting = mFitnessFunction.getHuntAmbushCarnivore(
							mOldPlayer, ind, mUser);
				}
				f_hunting = 1 - f_hunting;
			}

			double fitness = (0.5 * f_enviroment + 0.5 * f_hunting) * force;

			ind.mFitnessEnv = f_enviroment;
			ind.mFitness = fitness;
		} else {
			Log.e("Genetic fintess", " not calculated");
		}
	}

	public double getEnviromentFitness(Individual ind,
			boolean playerControlsCarnivore, boolean ignoreEnviroment) {
		// Averages temperature, tree-climbing and rock-climbing scores, plus swimming only when
		// the landscape has water. E.g. 1.0, 0.95 and 0.05 with no water give 2.0/3 ≈ 0.67.
		int arguments = 0;
		double f_enviroment = mFitnessFunction.getTemperatureFitness(ind,
				ignoreEnviroment);
		arguments++;

		double f_climbing = mFitnessFunction.getTreeClimbingFitness(ind,
				ignoreEnviroment);
		f_enviroment += f_climbing;
		arguments++;
		f_enviroment += mFitnessFunction.getRockClimbingFitness(ind,
				ignoreEnviroment);
		arguments++;

		if (mFitnessFunction.getOptimalSwimming() > 0.0) {
			f_enviroment += mFitnessFunction.getSwimmingFitness(ind,
					ignoreEnviroment);
			arguments++;
		}
		return f_enviroment / arguments;

	}

	double getAverageFitness() {
		double averageFitness = 0;
		// The average covers the parent slots only.
		for (int p = 0; p < mPopulationcount; p++) {
			Individual ind = mPop.get(p);
			averageFitness += ind.mFitness;
		}
		averageFitness /= mPopulationcount;
		return averageFitness;
	}

	void Evolve() {
		// Offspring slots are overwritten in place; nextInt(mPopulationcount) in Tournament draws
		// parents from the parent slots only.
		for (int p = mPopulationcount; p < (mPopulationcount) + mOffspringcount; p++) {
			Individual child = mPop.get(p);
			Individual a = Tournament(null);
			// Passing a excludes that object, so the two parents are different individuals.
			Individual b = Tournament(a);
			Crossover21(child, a, b);
			MutateSimple(child);
			Calcfitness(child);
			Calcfitness(child);
		}

	}

	void Crossover21(Individual child, Individual a, Individual b) {
		for (int n = 0; n < N; n++) {
			// Each gene and its sigma come from a coin-flip parent; mSigma ends up as that of the
			// parent picked for the last gene.
			Individual parent = (mRandom.nextBoolean()) ? a : b;
			child.mInfoDataList[n] = parent.mInfoDataList[n];
			child.mInfoSigmaList[n] = parent.mInfoSigmaList[n];
			child.mSigma = parent.mSigma;
		}
		child.mAge = 0;
	}

	/**
	 * Picks the fittest of K random individuals, skipping draws of the
	 * excluded individual.
	 */
	Individual Tournament(Individual a) {
		Individual best = null;
		int i = 0;
		// Only draws other than the excluded one count, so K valid draws are made, with repeats
		// allowed.
		while (i < K) {
			Individual b = mPop.get((mRandom.nextInt(mPopulationcount)));
			if (a == b) {
			} else {
				// On equal fitness the earlier draw is kept.
				best = (best == null || b.mFitness > best.mFitness) ? b : best;
				i++;
			}
		}
		return best;
	}

	void MutateSimple(Individual child) {
		double step = 0.3;
		for (int i = 0; i < N; i++) {
			double rand = mRandom.nextGaussian() * step;
			double data = child.mInfoDataList[i] + rand;
			// Each gene mutates with probability 0.1 by a Gaussian step (sd 0.3); a step that
			// would leave [0,1] is dropped, not clamped, and a locked gene never mutates.
			if (data < 0 || data > 1 || isLocked(i)) {
			} else {
				if (randomDouble(0, 1) < mMutationRate) {
					child.mInfoDataList[i] = child.mInfoDataList[i] + rand;
				}

			}
		}
	}

	static double mutation_boundary(double value, double boundary) {
		// Clamps from below, e.g. (0.00005, 0.0001) gives 0.0001.
		return ((value < boundary) ? boundary : value);
	}

	/**
	 * Self-adaptive gaussian mutation
	 * 
	 * @param child
	 */
	void MutateI(Individual child) {
		// The step size is multiplied by exp(0.25·g), e.g. g = 1 scales it by about 1.28, and
		// floored at epsilon. Each gene then gets Gaussian noise of that size with no [0,1] bound.
		child.mSigma = child.mSigma * Math.exp(mC_tau * (mRandom).nextGaussian());
		child.mSigma = mutation_boundary(child.mSigma, mC_epsilon);

		for (int i = 0; i < N; i++) {
			child.mInfoDataList[i] = child.mInfoDataList[i]
					+ (child.mSigma * (mRandom.nextGaussian()));
		}
	}

	void ageIndividuals() {
		// Ages every slot, offspring included.
		for (Individual individual : mPop) {
			individual.mAge += 1;
			if (individual.mAge > MAXAGE) {
				individual.mFitness = 0;
			}
		}
	}

	private void Selection() {
		ageIndividuals();
		sortIndividuals(mPop);
	}

	/**
	 * sort individuals in population by best performer first
	 * 
	 * @param list
	 */
	private void sortIndividuals(List<Individual> list) {
		Collections.sort(list, new Comparator<Individual>() {
			public int compare(Individual inda, Individual indb) {

				// Higher fitness sorts first; equal fitness compares as 0.
				return (inda.mFitness == indb.mFitness) ? 0
						: (inda.mFitness < indb.mFitness) ? 1 : -1;

			}
		});
	}

	public Individual getBestIndividual() {
		return getBestFit();
	}

	public int getPopulationsize() {
		return mPopulationcount;
	}

	public FitnessFunction getFitnessFunction() {
		return mFitnessFunction;
	}

	/**
	 * Creates the population of parents and offspring
	 * @param listener
	 * @param data
	 * @param context
	 */
	Genetic(final GeneticListener listener, float[] data, Context context) {
		this.mContext = context;
		this.mListener = listener;
		/**
		 * Population array, containing mPopulation(parents) and mOffspring(child)
		 */
		this.mN = N;
		this.mPopulationcount = POPULATION;
		this.mOffspringcount = OFFSRING;
		this.mTotalpopcount = mPopulationcount + mOffspringcount;
		this.mPop = new ArrayList<Individual>();
		// Creates all parent and offspring objects up front; their genes are set only by
		// Initialize.
		for (int i = 0; i < mTotalpopcount; i++) {
			this.mPop.add(new Individual(N));
		}
	}

	public void addIndividual(Individual remoteIndividual){
		// Replaces whatever sits at index 0, the best after a sort, keeping the list size fixed;
		// the newcomer's fitness is not recomputed here.
		mPop.remove(0);
		remoteIndividual.mAge = 0;
		mPop.add(0, remoteIndividual);
	}

}
