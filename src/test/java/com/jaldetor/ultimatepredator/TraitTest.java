/*
 * Checks which traits Trait.handleTraits leaves in a MapAdapter for a player creature, a computer
 * creature, a landscape given as JSON and a user. It also checks that doFilter shows its chosen
 * ids in the complete list's order. Each case builds a fresh adapter from all the traits the user
 * may see, so earlier cases leave nothing behind.
 */
package com.jaldetor.ultimatepredator;

import static com.jaldetor.ultimatepredator.FitnessFunctionTest.creature;
import static com.jaldetor.ultimatepredator.FitnessFunctionTest.land;
import static com.jaldetor.ultimatepredator.FitnessFunctionTest.user;
import static com.jaldetor.ultimatepredator.GameTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Which traits the list shows, and how the list keeps its order. */
@RunWith(RobolectricTestRunner.class)
public class TraitTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs handleTraits once on a full adapter, with the fitness function built from the landscape
     * JSON, and returns the ids left showing.
     */
    List<Trait.TraitId> traits(Individual player, Individual computer, String landscape, boolean carnivore, User user) {
        MapAdapter adapter = new MapAdapter(Trait.getAllPossibleTraits(context, user), context, null, null);
        Trait.handleTraits(adapter, player, computer, new FitnessFunction(land(landscape)), carnivore, user);
        return ids(adapter);
    }

    /**
     * A carnivore with user(4) hunting by SPEED.
     */
    List<Trait.TraitId> hunt(Individual player, Individual computer, String landscape) {
        User user = user(4);
        user.setHuntingtechnique(User.HuntingTechnique.SPEED);
        return traits(player, computer, landscape, true, user);
    }

    @Test
    public void huntingAndEnvironmentCuts() {
        Individual fast = creature(0), slow = creature(1, 3, 0, 15, 0);
        // creature(0) as player against the second creature in a landscape at temperature 0.6
        // yields both SPEED_OK and TEMPERATURE_OK.
        assertTrue(hunt(fast, slow, "{mTemperature:0.6}").containsAll(Arrays.asList(Trait.TraitId.SPEED_OK, Trait.TraitId.TEMPERATURE_OK)));
        // With the roles swapped, the player is the second creature and speed comes out NOTOK.
        assertTrue(hunt(slow, fast, "{mTemperature:0.2}").contains(Trait.TraitId.SPEED_NOTOK));
        // Roles back as in the first case, but the landscape at 0.2 gives TEMPERATURE_NOTOK.
        assertTrue(hunt(fast, slow, "{mTemperature:0.2}").contains(Trait.TraitId.TEMPERATURE_NOTOK));
    }

    @Test
    public void plantsAreReachedByReachingOnTiesByClimbingOrNotAtAll() {
        Individual climber = creature(0, 2, 0.5);
        // The plant cases run with no player at all; the computer creature's arguments choose
        // between reaching and climbing.
        assertTrue(traits(null, climber, "{}", false, user(4)).contains(Trait.TraitId.PLANT_BY_REACHING));
        Individual longLegs = creature(0, 2, 0.5, 3, 1);
        assertTrue(traits(null, longLegs, "{}", false, user(4)).contains(Trait.TraitId.PLANT_BY_CLIMBING));
        // A foliage amount of 1 leaves the plant out of reach for creature(0).
        assertTrue(traits(null, creature(0), "{mFoliageAmount:1}", false, user(4)).contains(Trait.TraitId.PLANT_UNREACHABLE));
    }

    @Test
    public void beginnersHuntWithoutTheEnvironmentButPreyStillFacesIt() {
        User beginner = user(1);
        beginner.setHuntingtechnique(User.HuntingTechnique.SPEED);
        List<Trait.TraitId> hunting = traits(creature(0), creature(0), "{}", true, beginner);
        // For a beginner carnivore the hunting title heads the list and the environment title is
        // left out, while the same beginner as prey still gets it.
        assertEquals(Trait.TraitId.TITLE_HUNT, hunting.get(0));
        assertFalse(hunting.contains(Trait.TraitId.TITLE_ENV));
        assertTrue(traits(creature(0), creature(0), "{}", false, beginner).contains(Trait.TraitId.TITLE_ENV));
    }

    @Test
    public void filteringKeepsTheCompleteListsOrder() {
        MapAdapter adapter = new MapAdapter(Trait.getAllPossibleTraits(context, user(1)), context, null, null);
        // Ids are passed out of order, yet the adapter shows them as the complete list orders
        // them, with TITLE_HUNT before TITLE_ENV.
        adapter.doFilter(Arrays.asList(Trait.TraitId.TITLE_ENV, Trait.TraitId.TITLE_HUNT));
        assertEquals(Arrays.asList(Trait.TraitId.TITLE_HUNT, Trait.TraitId.TITLE_ENV), ids(adapter));
        adapter.doFilter(Arrays.asList(Trait.TraitId.SWIMMING_OK, Trait.TraitId.TITLE_PLANT, Trait.TraitId.TITLE_ENV));
        // Likewise TITLE_PLANT and TITLE_ENV come before SWIMMING_OK in the complete list,
        // whatever order doFilter received.
        assertEquals(Arrays.asList(Trait.TraitId.TITLE_PLANT, Trait.TraitId.TITLE_ENV, Trait.TraitId.SWIMMING_OK), ids(adapter));
        Trait.removeTraits(adapter);
        assertEquals(0, adapter.getItemCount());
    }
}
