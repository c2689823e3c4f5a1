/*
 * Checks how HerdManager shares two herds after a battle and when a herd still counts as alive.
 * herds() builds each manager on a fresh activity showing the game layout, with both herds
 * starting at the given size.
 */
package com.jaldetor.ultimatepredator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Battle results and the herds' survival. */
@RunWith(RobolectricTestRunner.class)
public class HerdManagerTest {
    final User user = new User(0);

    HerdManager herds(int amount) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.game);
        return new HerdManager(activity, amount);
    }

    void assertHerds(HerdManager herds, int carnivores, int herbivores) {
        assertEquals(carnivores, herds.mAmountC);
        assertEquals(herbivores, herds.mAmountH);
    }

    @Test
    public void battlesShareTheHerdsByFitness() {
        HerdManager herds = herds(10);
        // Twenty animals shared 0.75 to 0.25 give 15 and 5, and a battle in which one side's
        // fitness is 0 leaves the counts as they were.
        herds.calculateAndShowBattleResult(0.5, 0.5, user);
        assertHerds(herds, 10, 10);
        herds.calculateAndShowBattleResult(0.75, 0.25, user);
        assertHerds(herds, 15, 5);
        herds.calculateAndShowBattleResult(0.3, 0, user);
        assertHerds(herds, 15, 5);
    }

    @Test
    public void theFitterSideGainsOneWhenRoundingLeavesItUnchanged() {
        HerdManager herds = herds(10);
        // Twenty animals shared 0.51 to 0.49 round back to 10 and 10, so the fitter side is
        // expected at 11 and the other at 8.
        herds.calculateAndShowBattleResult(0.51, 0.49, user);
        assertHerds(herds, 11, 8);
        herds = herds(10);
        herds.calculateAndShowBattleResult(0.49, 0.51, user);
        assertHerds(herds, 8, 11);
    }

    @Test
    public void oneAnimalIsNoLongerAHerd() {
        HerdManager herds = herds(9);
        // A count of 1 counts as dead and 2 as alive, whichever side holds it.
        herds.setAmounts(1, 2);
        assertFalse(herds.areCarnivoresAlive());
        assertTrue(herds.areHerbivoresAlive());
        herds.setAmounts(2, 1);
        assertTrue(herds.areCarnivoresAlive());
        assertFalse(herds.areHerbivoresAlive());
    }
}
