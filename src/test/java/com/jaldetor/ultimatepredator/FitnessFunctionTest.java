/*
 * Checks FitnessFunction's scores against hand-built creatures and landscapes. The static helpers
 * creature, land and user build every input and are imported by GeneticTest, IndividualTest and
 * LandscapeTest, so a change to them reaches those files too. Most cases share f, built on the zoo
 * landscape Landscape(0, 0, 0), while the climate cases build their own FitnessFunction from a
 * JSON landscape.
 */
package com.jaldetor.ultimatepredator;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fitness rules and the creature values they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FitnessFunctionTest {
    /**
     * Tolerance for double comparisons, since sums such as 1 - 0.4 are not exact in binary
     * floating point.
     */
    static final double E = 1e-9;

    /** A creature with every gene at fill, then gene, value pairs. */
    static Individual creature(double fill, double... geneValues) {
        Individual creature = new Individual(16);
        java.util.Arrays.fill(creature.mInfoDataList, fill);
        // Arguments after fill are read as index, value pairs, so creature(0, 3, 1) sets only gene
        // 3 to 1; an odd count makes geneValues[i + 1] run past the end and throw, as does an
        // index outside 0 to 15.
        for (int i = 0; i < geneValues.length; i += 2) creature.mInfoDataList[(int) geneValues[i]] = geneValues[i + 1];
        return creature;
    }

    static Landscape land(String json) {
        // Only the fields named in the JSON come from it; each test relies on the other fields
        // staying at their defaults.
        return new Gson().fromJson(json, Landscape.class);
    }

    static User user(int level) {
        User user = new User(0);
        user.mLevel = level;
        return user;
    }

    final FitnessFunction f = new FitnessFunction(new Landscape(0, 0, 0));

    @Test
    public void optimalValueAndRangeScoreTheDistance() {
        // The expected values fit 1 minus the distance: 0.2 and 0.6 lie 0.4 apart, giving 0.6, and
        // 0.9 lies 0.3 from 0.6, giving 0.7.
        assertEquals(0.6, FitnessFunction.convertOptimalValueToFitness(0.2, 0.6), E);
        assertEquals(0.7, FitnessFunction.convertOptimalValueToFitness(0.9, 0.6), E);
        // Here the third argument is scored against the span of the first two: 0.5 inside 0.2 to
        // 0.6 scores 1, while 0.5 lies 0.2 outside both 0.1 to 0.3 and 0.7 to 0.9, scoring 0.8.
        assertEquals(0.8, FitnessFunction.optimalBetweenAB(0.3, 0.1, 0.5), E);
        assertEquals(1.0, FitnessFunction.optimalBetweenAB(0.6, 0.2, 0.5), E);
        assertEquals(0.8, FitnessFunction.optimalBetweenAB(0.9, 0.7, 0.5), E);
    }

    @Test
    public void successShapesBelowBetweenAndAboveTheTenth() {
        // agility (1 - eye, 1 - ear) against observance (eye, ear)
        assertEquals(0.025, f.getAgilitySuccess(creature(0.5), creature(1)), E);
        // Two equal creatures at 0.5 are expected to give 0.52, not an even 0.5.
        assertEquals(0.52, f.getAgilitySuccess(creature(0.5), creature(0.5)), E);
        assertEquals(0.975, f.getAgilitySuccess(creature(0), creature(0.5)), E);
        // the zoo landscape's colour is 1.0: short legs in that colour hide fully from blind prey
        assertEquals(1.0, f.getHidingSuccess(creature(1, 3, 0), creature(0)), E);
        assertEquals(1.0, f.getObservanceSuccess(creature(1), creature(0, 3, 1)), E);
        // a slow prey (fat, beak, horns) against a quicker predator
        Individual slow = creature(1, 3, 0, 15, 0);
        assertEquals(0.08, slow.getSpeed(null), E);
        assertEquals(0.98, f.getSpeedSuccess(creature(0), slow, user(10)), E);
    }

    @Test
    public void grabAndBiteStayWithinZeroAndOne() {
        // Extreme genes must give exactly 1 and 0, not values past the bounds.
        assertEquals(1.0, f.getGrabbingSuccess(creature(0, 0, 3), creature(0)), E);
        assertEquals(0.0, f.getBitingSuccess(creature(0), creature(0, 9, 9)), E);
    }

    @Test
    public void ignoredEnvironmentScoresFull() {
        Individual misfit = creature(1);
        // Passing true skips the environment check, so even a creature with every gene at 1 scores
        // 1.
        assertEquals(1.0, f.getTemperatureFitness(misfit, true), E);
        assertEquals(1.0, f.getTreeClimbingFitness(misfit, true), E);
        assertEquals(1.0, f.getRockClimbingFitness(misfit, true), E);
        assertEquals(1.0, f.getSwimmingFitness(misfit, true), E);
        assertEquals(1.0, f.getSunFitness(misfit, true), E);
        assertEquals(1.0, f.getDesertAdaptation(misfit, true), E);
    }

    @Test
    public void huntsWithAMissingCreatureScoreNothing() {
        // A null predator or prey must score 0 instead of throwing.
        assertEquals(0, f.getHuntPersuitCarnivore(null, creature(0), user(1)), E);
        assertEquals(0, f.getHuntPersuitCarnivore(creature(0), null, user(1)), E);
        assertEquals(0, f.getHuntAmbushCarnivore(creature(0), null, user(1)), E);
    }

    @Test
    public void temperatureFitsOnlyWithinATenthEitherSide() {
        // cold resistance of a creature with every gene at 0 is 0.6
        Individual creature = creature(0);
        assertEquals(1.0, new FitnessFunction(land("{mTemperature:0.6}")).getTemperatureFitness(creature, false), E);
        // Temperatures 0.2 and 1.0 are both 0.4 off the resistance of 0.6, on opposite sides, and
        // are expected at the same 0.03.
        assertEquals(0.03, new FitnessFunction(land("{mTemperature:0.2}")).getTemperatureFitness(creature, false), E);
        assertEquals(0.03, new FitnessFunction(land("{mTemperature:1.0}")).getTemperatureFitness(creature, false), E);
    }

    @Test
    public void colourFitsTheLandscapesColour() {
        Landscape lake = land("{mWaterAmount:0.8}");
        // A colour gene of 0.3 scores 1 on this lake, and one of 0.9, 0.6 away, scores 0.02.
        assertEquals(1.0, FitnessFunction.getColorFitness(creature(0, 14, 0.3), lake), E);
        assertEquals(0.02, FitnessFunction.getColorFitness(creature(0, 14, 0.9), lake), E);
    }
}
