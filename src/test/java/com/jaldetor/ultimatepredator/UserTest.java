/*
 * Checks that User raises one level per levelUpIfPossible and unlocks gene values at set levels,
 * and that unlockAllSilently replays the unlocks up to the user's level without dialogs. It also
 * checks that random creatures keep to unlocked values, the level at which each level predicate
 * flips, and that save writes JSON that Gson reads back. A plain Activity serves as the context
 * for the calls that need one.
 */
package com.jaldetor.ultimatepredator;

import static com.jaldetor.ultimatepredator.FitnessFunctionTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Levels, unlocks and the saved user. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /** level, gene, value: each level's unlock */
    static final int[][] UNLOCKS = {{2, 4, 6}, {3, 14, 3}, {4, 4, 7}, {6, 2, 10}, {8, 11, 2}, {12, 6, 10}, {14, 4, 4},
            {16, 11, 8}, {18, 14, 7}, {20, 4, 3}, {23, 14, 8}, {26, 14, 2}, {29, 4, 2}, {32, 4, 8}, {35, 14, 9}, {37, 14, 10}};

    @Test
    public void eachLevelUpUnlocksItsValueOneLevelAtATime() {
        User fresh = user(1);
        // At level 1 value 3 of gene 14 is still locked while value 4 is open, and gene 99 reports
        // available.
        assertFalse(fresh.isValueAvailable(14, 3));
        assertTrue(fresh.isValueAvailable(14, 4));
        assertTrue(fresh.isValueAvailable(99, 0));
        for (int[] unlock : UNLOCKS) {
            // Starts one level below each row with 100 experience, e.g. row {2, 4, 6}: a level-1
            // user has value 6 of gene 4 locked, and one levelUpIfPossible reaches level 2 and
            // opens it.
            User user = user(unlock[0] - 1);
            user.mExperience = 100;
            assertFalse(user.isValueAvailable(unlock[1], unlock[2]));
            user.levelUpIfPossible(activity);
            assertEquals(unlock[0], user.mLevel);
            assertTrue("level " + unlock[0], user.isValueAvailable(unlock[1], unlock[2]));
        }
        User user = user(1);
        // With no experience the level stays at 1.
        user.mExperience = 0;
        user.levelUpIfPossible(activity);
        assertEquals(1, user.mLevel);
    }

    @Test
    public void unlockAllSilentlyReplaysEveryLevelWithoutDialogs() {
        User user = user(37);
        // From level 37, the last row's level, every row of UNLOCKS must be open; value 0 of gene
        // 0 appears in no row and stays locked, and no dialog may have been shown.
        user.unlockAllSilently(activity);
        for (int[] unlock : UNLOCKS) assertTrue(user.isValueAvailable(unlock[1], unlock[2]));
        assertFalse(user.isValueAvailable(0, 0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void randomCreaturesUseOnlyUnlockedValues() {
        User user = user(1);
        // 20 random creatures of 16 genes from a level-1 user; every gene's value must pass
        // isValueAvailable.
        for (int round = 0; round < 20; round++) {
            Individual creature = new Individual(16);
            user.randomizeCreature(creature);
            for (int gene = 0; gene < 16; gene++) {
                assertTrue(user.isValueAvailable(gene, creature.getPrimitiveIntParameter(gene)));
            }
        }
    }

    @Test
    public void levelPredicatesAndTheStartAmount() {
        // Each pair of asserts pins the level at which a predicate flips, e.g. ignoreEnviroment
        // holds at level 1 but not at 2, and shouldHaveEasyWater at 7 but not at 8.
        assertEquals(9, user(1).getStartAmount());
        assertEquals(100, user(95).getStartAmount());
        assertTrue(user(1).ignoreEnviroment());
        assertFalse(user(2).ignoreEnviroment());
        assertTrue(user(2).shouldBeGoodTreeClimber());
        assertFalse(user(3).shouldBeGoodTreeClimber());
        assertTrue(user(3).isBeginner() && user(3).shouldBeGoodRockClimber());
        assertFalse(user(4).isBeginner() || user(4).shouldBeGoodRockClimber());
        assertTrue(user(4).shouldHaveNoWater());
        assertFalse(user(4).isOtherStrategyUnlocked());
        assertTrue(user(5).isOtherStrategyUnlocked() && user(5).shouldSeeTutorial());
        assertFalse(user(5).shouldHaveNoWater());
        assertFalse(user(6).shouldSeeTutorial());
        assertTrue(user(7).shouldHaveEasyWater());
        assertFalse(user(8).shouldHaveEasyWater());
    }

    @Test
    public void savedUserReloadsThroughGson() {
        User user = user(3);
        user.mExperience = 5;
        user.setHuntingtechnique(User.HuntingTechnique.STEALTH);
        // At level 3 only the rows up to level 3 replay, so after reloading, value 3 of gene 14
        // (row level 3) is open and value 7 (row level 18) is not.
        user.unlockAllSilently(activity);
        user.save(activity);
        // save stores the user as JSON under "UserSettings" in the default shared preferences, and
        // Gson reads it straight back into a User.
        String json = PreferenceManager.getDefaultSharedPreferences(activity).getString("UserSettings", "");
        User loaded = new Gson().fromJson(json, User.class);
        assertEquals(3, loaded.mLevel);
        assertEquals(5, loaded.mExperience);
        assertEquals(User.HuntingTechnique.STEALTH, loaded.getHuntingTechnique());
        assertTrue(loaded.isValueAvailable(14, 3));
        assertFalse(loaded.isValueAvailable(14, 7));
    }
}
