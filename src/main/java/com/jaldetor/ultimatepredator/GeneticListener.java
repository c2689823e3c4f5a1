/*
 * Callbacks from Genetic for initialization, each round, completion and game over.
 */
package com.jaldetor.ultimatepredator;

/**
 * Listener from Genetic
 *
 */
public interface GeneticListener {
	void onDone();
	void onGameOver();
	void onIterationDone(boolean first, int i);
	void onInitialized();
}
