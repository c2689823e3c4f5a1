/*
 * Checks the values Individual derives from its genes, on creatures built with
 * FitnessFunctionTest's helpers, passing a user where the level matters.
 */
package com.jaldetor.ultimatepredator;

import static com.jaldetor.ultimatepredator.FitnessFunctionTest.creature;
import static com.jaldetor.ultimatepredator.FitnessFunctionTest.user;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The creature values: gene steps, speed, reach, hiding, climbing, swimming. */
@RunWith(RobolectricTestRunner.class)
public class IndividualTest {
    static final double E = 1e-9;

    @Test
    public void genesRoundToTenthsWithHalfStepsUp() {
        // 0.3499 gives 3 and 0.35 gives 4, so half steps round up; -0.2 is held at 0 and 0.95
        // reaches 10.
        assertEquals(3, creature(0.3499).getPrimitiveIntParameter(0));
        assertEquals(4, creature(0.35).getPrimitiveIntParameter(0));
        assertEquals(0, creature(-0.2).getPrimitiveIntParameter(0));
        assertEquals(9, creature(0.9499).getPrimitiveIntParameter(0));
        assertEquals(10, creature(0.95).getPrimitiveIntParameter(0));
    }

    @Test
    public void speedAveragesItsTermsAndBeginnersRunFasterUpToTheCap() {
        // At level 3 speed gains 0.15: 0.08 becomes 0.23, and 0.98 would become 1.13 but is capped
        // at 1.0; level 4 gives the same as no user.
        Individual fast = creature(0, 3, 1, 15, 0.5);
        assertEquals(0.98, fast.getSpeed(null), E);
        assertEquals(1.0, fast.getSpeed(user(3)), E);
        Individual slow = creature(1, 3, 0, 15, 0);
        assertEquals(0.08, slow.getSpeed(user(4)), E);
        assertEquals(0.23, slow.getSpeed(user(3)), E);
    }

    @Test
    public void reachStartsAtATenthIsCappedAndLowReachNeedsLongLegs() {
        // Reach is 0.1 with every gene at 0 and capped at 1.0 with every gene at 1; gene 3 at 1
        // halves low reach and gene 7 at 1 removes it.
        assertEquals(0.1, creature(0).getHeightReachability(), E);
        assertEquals(1.0, creature(1).getHeightReachability(), E);
        assertEquals(0.5, creature(0, 3, 1).getLowReachability(), E);
        assertEquals(0.0, creature(0, 7, 1).getLowReachability(), E);
    }

    @Test
    public void hidingWantsShortLegsAndTheLandscapesColour() {
        Landscape zoo = new Landscape(0, 0, 0);
        // On the zoo landscape, gene 3 at 0 with the rest at 1 hides fully, and the reverse hides
        // not at all.
        assertEquals(1.0, creature(1, 3, 0).getHiding(zoo), E);
        assertEquals(0.0, creature(0, 3, 1).getHiding(zoo), E);
    }

    @Test
    public void climbingAndSwimmingPeakAtTheirOptima() {
        assertEquals(1.0, creature(0, 2, 0.5).getTreeClimbing(), E);
        assertEquals(1.0, creature(0, 2, 0.5, 11, 0.1, 15, 1).getRockClimbing(), E);
        assertEquals(1.0, creature(0, 11, 0.5, 8, 1).getSwimming(), E);
    }
}
