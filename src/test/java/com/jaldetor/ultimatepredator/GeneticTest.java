/*
 * Exercises Genetic, which evolves the opposing prey, through its steps: a full Start run,
 * mutation, ageing, fitness and adding an individual. The anonymous listener turns each callback
 * into a string in heard, so a test can check the order of the calls Start makes. genetic() calls
 * InitializeExternal with a landscape and a level 4 user before any test step, after which mPop
 * holds the population the tests read.
 */
package com.jaldetor.ultimatepredator;

import static com.jaldetor.ultimatepredator.FitnessFunctionTest.creature;
import static com.jaldetor.ultimatepredator.FitnessFunctionTest.land;
import static com.jaldetor.ultimatepredator.FitnessFunctionTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The genetic algorithm that evolves the prey. */
@RunWith(RobolectricTestRunner.class)
public class GeneticTest {
    final List<String> heard = new ArrayList<>();
    final GeneticListener listener = new GeneticListener() {
        public void onDone() { heard.add("done"); }
        public void onGameOver() { heard.add("over"); }
        // "first" is recorded as is and any other iteration as its number, so a run reads 1, 2, …
        // 100, done.
        public void onIterationDone(boolean first, int i) { heard.add(first ? "first" : "" + i); }
        public void onInitialized() { heard.add("initialized"); }
    };

    Genetic genetic(String landscape) {
        Genetic genetic = new Genetic(listener, new float[10], RuntimeEnvironment.getApplication());
        genetic.InitializeExternal(land(landscape), user(4));
        return genetic;
    }

    @Test
    public void startReportsEachIterationThenDoneWithTheBestFirst() {
        Genetic genetic = genetic("{mTemperature:0.5}");
        // Drops the events InitializeExternal raised, so only Start's events are counted.
        heard.clear();
        // Sixteen false flags leave every gene free to change.
        genetic.Start(creature(0.5), new ArrayList<>(Collections.nCopies(16, false)), user(4));
        // A hundred iterations reported as 1 to 100 with no "first" entry, then one done: 101
        // events.
        assertEquals(101, heard.size());
        for (int i = 1; i <= 100; i++) assertEquals("" + i, heard.get(i - 1));
        assertEquals("done", heard.get(100));
        // After the run the best individual must have the top fitness of the whole population.
        for (Individual other : genetic.mPop) assertTrue(genetic.getBestIndividual().mFitness >= other.mFitness);
    }

    @Test
    public void lockedGenesNeverMutate() {
        Genetic genetic = genetic("{}");
        genetic.mLockedList = new ArrayList<>(Collections.nCopies(16, true));
        Individual child = creature(0.5);
        // With every gene locked, a hundred mutations must leave each gene at exactly 0.5; the
        // delta of 0 allows no drift.
        for (int i = 0; i < 100; i++) genetic.MutateSimple(child);
        for (double gene : child.mInfoDataList) assertEquals(0.5, gene, 0);
    }

    @Test
    public void ageingPastTheLimitEndsFitness() {
        Genetic genetic = genetic("{}");
        Individual old = genetic.mPop.get(0), young = genetic.mPop.get(1);
        // Ages 3 and 2 lie on either side of the limit, and only the creature at 3 loses its
        // fitness.
        old.mAge = 3;
        old.mFitness = young.mFitness = 0.5;
        young.mAge = 2;
        genetic.ageIndividuals();
        assertEquals(0, old.mFitness, 0);
        assertEquals(0.5, young.mFitness, 0);
    }

    @Test
    public void preyThatEatsMeatIsUnfitAndAddedPreyReplacesTheBest() {
        Genetic genetic = genetic("{}");
        // Only gene 0 differs, 0.51 against 0.5, and that alone must drop fitness to 0.
        Individual carnivore = creature(0.5, 0, 0.51), herbivore = creature(0.5);
        genetic.calculateAIFitness(creature(0.5), carnivore);
        genetic.calculateAIFitness(creature(0.5), herbivore);
        assertEquals(0, carnivore.mFitness, 0);
        assertTrue(herbivore.mFitness > 0);

        // Set so that the reset to 0 on adding can be seen.
        carnivore.mAge = 3;
        genetic.addIndividual(carnivore);
        // The added creature becomes the best even with fitness 0, and the population stays at
        // 100, so it replaces a member rather than growing the list.
        assertSame(carnivore, genetic.getBestIndividual());
        assertEquals(0, carnivore.mAge);
        assertEquals(100, genetic.mPop.size());
    }

    @Test
    public void swimmingCountsOnlyWhereThereIsWater() {
        Individual prey = creature(0);
        for (String water : new String[] {"0", "0.8"}) {
            Genetic genetic = genetic("{mWaterAmount:" + water + "}");
            FitnessFunction f = genetic.getFitnessFunction();
            // Without water, environment fitness is the mean of temperature, tree and rock
            // climbing; at water 0.8, swimming joins as a fourth term.
            double sum = f.getTemperatureFitness(prey, false) + f.getTreeClimbingFitness(prey, false) + f.getRockClimbingFitness(prey, false);
            double expected = water.equals("0") ? sum / 3 : (sum + f.getSwimmingFitness(prey, false)) / 4;
            assertEquals(expected, genetic.getEnviromentFitness(prey, false, false), 1e-9);
        }
    }
}
