/*
 * Checks landscape generation by level, the landscape's text bands and colour, the drawables
 * picked by LandscapeHelper, TextureGetter and TextureIfCounter, and SpecialTypeParser's body-part
 * values. Landscapes come from FitnessFunctionTest.land, so each case sets only the fields it
 * names in JSON, and context resolves the strings that the text cases compare.
 */
package com.jaldetor.ultimatepredator;

import static com.jaldetor.ultimatepredator.FitnessFunctionTest.creature;
import static com.jaldetor.ultimatepredator.FitnessFunctionTest.land;
import static com.jaldetor.ultimatepredator.FitnessFunctionTest.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Landscapes, their texts, colours and pictures, and the creature's pictures. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeTest {
    static final double E = 1e-9;
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lowLevelsGetEasierLandscapes() {
        Landscape first = new Landscape(user(1));
        // A level 1 landscape must have water, foliage and rocks summing to 0.
        assertEquals(0, first.getWaterAmount() + first.getFoliageAmount() + first.getRocksAmount(), 0);
        // Level 5 landscapes are random, so fifty draws check that water stays below 0.6.
        for (int i = 0; i < 50; i++) assertTrue(new Landscape(user(5)).getWaterAmount() < 0.6);
    }

    @Test
    public void zooLandscapes() {
        // Without a user, the landscape has water -1 and the tundra type.
        Landscape empty = new Landscape(null);
        assertEquals(-1, empty.getWaterAmount(), 0);
        assertEquals(Landscape.LandscapeSpecialType.TUNDRA, empty.getLandscapeSpecialType());
        // The three-number form builds fixed zoo landscapes; a first value of 2 or 7 picks a
        // different gate picture.
        Landscape cage = new Landscape(2, 1, 0.6);
        assertEquals(R.drawable.gate3, LandscapeHelper.getWaterlandscape(cage));
        assertEquals(R.drawable.bg_hill, LandscapeHelper.getHeightlandscape(cage.getRocksAmount()));
        assertEquals(R.drawable.tree_cold_1, LandscapeHelper.generateTreeFrontRefs(0, 0, cage.getFgType())[0]);
        assertEquals(R.drawable.gate4, LandscapeHelper.getWaterlandscape(new Landscape(7, 0, 0)));
    }

    @Test
    public void textBandsAndTheirEdges() {
        // 0.2499 and 0.25 pin the edge between flat and hilly at 0.25, and 0.75 already reads as
        // mountains.
        assertEquals(context.getString(R.string.landscape_flat), land("{mRockAmount:0.2499}").getRockHeightText(context));
        assertEquals(context.getString(R.string.landscape_hilly), land("{mRockAmount:0.25}").getRockHeightText(context));
        assertEquals(context.getString(R.string.landscape_mountains), land("{mRockAmount:0.75}").getRockHeightText(context));
        assertEquals(context.getString(R.string.foliage_high), land("{mFoliageAmount:0.5}").getTreeHeightText(context));
        assertEquals(context.getString(R.string.temperature_cold), land("{mTemperature:0.2}").getTemperatureText(context));
        assertEquals(context.getString(R.string.temperature_very_warm), land("{mTemperature:0.8}").getTemperatureText(context));
        assertEquals(context.getString(R.string.water_river), land("{mWaterAmount:0.5}").getWaterAmountText(context));
        assertEquals(context.getString(R.string.water_lake), land("{mWaterAmount:0.75}").getWaterAmountText(context));
    }

    @Test
    public void colourFollowsWaterIceRocksAndGrass() {
        // Water 0.8 and 0.6 at temperature 0.1 give 0.3 and 1.0, and water 0.6 and 0.3 at 0.5 give
        // 0.2 and 0.1; without water, foliage 0.3 lifts 0.8 to 0.9 and rock 0.6 lowers 0.6 to 0.5.
        assertEquals(0.3, land("{mWaterAmount:0.8,mTemperature:0.1}").getColor(), E);
        assertEquals(1.0, land("{mWaterAmount:0.6,mTemperature:0.1}").getColor(), E);
        assertEquals(0.2, land("{mWaterAmount:0.6,mTemperature:0.5}").getColor(), E);
        assertEquals(0.1, land("{mWaterAmount:0.3,mTemperature:0.5}").getColor(), E);
        assertEquals(0.8, land("{mTemperature:0.8}").getColor(), E);
        assertEquals(0.9, land("{mTemperature:0.8,mFoliageAmount:0.3}").getColor(), E);
        assertEquals(0.5, land("{mTemperature:0.5,mRockAmount:0.6}").getColor(), E);
        assertEquals(0.6, land("{mTemperature:0.5}").getColor(), E);
    }

    @Test
    public void pictureChoices() {
        assertEquals(R.drawable.bg_field, LandscapeHelper.getWaterlandscape(land("{mWaterAmount:0.4}")));
        assertEquals(R.drawable.bg_lake, LandscapeHelper.getWaterlandscape(land("{mWaterAmount:0.8}")));
        assertEquals(R.drawable.bg_mountain, LandscapeHelper.getHeightlandscape(2));
        // Low values leave all three tree slots at 0, and -1 as the third argument asks for no
        // special type.
        assertArrayEquals(new int[] {0, 0, 0}, LandscapeHelper.generateTreeFrontRefs(0.1, 0.1, -1));
        assertArrayEquals(new int[] {R.drawable.tree_medium_3, R.drawable.tree_medium_2, R.drawable.tree_medium_1},
                LandscapeHelper.generateTreeFrontRefs(0.9, 0.5, -1));
        assertEquals(R.drawable.tree_warm_0, LandscapeHelper.generateTreeFrontRefs(0.1, 0.9, -1)[0]);
        // Rock 0.4 yields no back mountain pictures, while 0.5 already yields a front one.
        assertArrayEquals(new int[] {0, 0, 0, 0}, LandscapeHelper.generateMountainBackRefs(0.4));
        assertEquals(R.drawable.berg4, LandscapeHelper.generateMountainFrontRefs(0.5)[0]);
    }

    @Test
    public void bandsAreCentredOnTenths() {
        // Index i covers values from i tenths minus 0.05 up to just below i tenths plus 0.05, as
        // the 0.349 and 0.35 pair shows; -1 falls to the first entry and 0.95 reaches the
        // eleventh.
        int[] band = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        assertEquals(0, TextureIfCounter.getTexture(band, -1));
        assertEquals(1, TextureIfCounter.getTexture(band, 0.05));
        assertEquals(3, TextureIfCounter.getTexture(band, 0.349));
        assertEquals(4, TextureIfCounter.getTexture(band, 0.35));
        assertEquals(10, TextureIfCounter.getTexture(band, 0.95));
        assertEquals(R.drawable.bg_blue, TextureGetter.getBackground(0.3));
        // At 0.1, getHorne gives the empty drawable while getHornes gives horne10.
        assertEquals(R.drawable.empty, TextureGetter.getHorne(0.1));
        assertEquals(R.drawable.horne10, TextureGetter.getHornes(0.1));
    }

    @Test
    public void bodyPartsWeighGenesAgainstTheirOptima() {
        // Each body part turns a gene into a parameter score: gene 0 at 0.9 gives full grab, gene
        // 4 at 0.4 full bite, gene 11 at 0.5 full swimming and gene 15 at 0.6 a defence of 0.8,
        // while every gene at 0.9 gives no speed from the beak.
        assertEquals(1.0, SpecialTypeParser.getParameterFromBeakType(Parameter.GRAB, creature(0, 0, 0.9)), E);
        assertEquals(0.0, SpecialTypeParser.getParameterFromBeakType(Parameter.SPEED, creature(0.9)), E);
        assertEquals(1.0, SpecialTypeParser.getParameterFromNoseType(Parameter.BITE, creature(0, 4, 0.4)), E);
        assertEquals(1.0, SpecialTypeParser.getParameterFromTailType(Parameter.SWIMMING, creature(0, 11, 0.5)), E);
        assertEquals(0.8, SpecialTypeParser.getParameterFromClawType(Parameter.DEFENCE, creature(0, 15, 0.6)), E);
    }
}
