/*
 * Translates Landscape values into drawable resource IDs for the layered scene: a water or gate
 * background, a height background, and arrays of mountain and tree images. In the arrays, 0 fills
 * slots that get no drawable. The methods are static and keep no state.
 */
package com.jaldetor.ultimatepredator;

public class LandscapeHelper {
    /**
     * Negative water marks a zoo scene and picks a gate by gate type, with any type other than 0,
     * 1 or 2 giving gate4. Otherwise the water thresholds 0.5 and 0.75 match those in
     * Landscape.getWaterAmountText.
     */
    public static int getWaterlandscape(Landscape landscape) {
        double wateramount = landscape.getWaterAmount();
        return wateramount < 0 ? landscape.getGateType() == 0 ? R.drawable.gate1 : landscape.getGateType() == 1 ? R.drawable.gate2 : landscape.getGateType() == 2 ? R.drawable.gate3 : R.drawable.gate4
                : wateramount < 0.5 ? R.drawable.bg_field : wateramount < 0.75 ? R.drawable.bg_river : R.drawable.bg_lake;
    }

    /**
     * Uses only two thresholds: below 0.5 is flat, even though Landscape's text already calls 0.25
     * to 0.5 hilly.
     */
    public static int getHeightlandscape(double rocksAmount) {
        return rocksAmount < 0.5 ? R.drawable.bg_flat : rocksAmount < 0.75 ? R.drawable.bg_hill : R.drawable.bg_mountain;
    }

    /**
     * Always returns four entries. Mountain scenes reuse berg3 in the last two slots.
     */
    public static int[] generateMountainFrontRefs (double rocksAmount) {
        int[] frontRefs = new int[4];
        if (rocksAmount < 0.5) {
            frontRefs[0] = R.drawable.hill1;
            frontRefs[1] = R.drawable.hill2;
            frontRefs[2] = R.drawable.hill3;
            frontRefs[3] = R.drawable.hill4;
        } else {
            frontRefs[0] = R.drawable.berg4;
            frontRefs[1] = R.drawable.berg5;
            frontRefs[2] = R.drawable.berg3;
            frontRefs[3] = R.drawable.berg3;
        }
        return frontRefs;
    }

    /**
     * A low rock amount leaves all four slots at 0. Mountains fill three slots and leave the last
     * one empty.
     */
    public static int[] generateMountainBackRefs (double rocksAmount) {
        int[] backRefs = new int[4];
        if (rocksAmount < 0.5) {
            backRefs[0] = 0;
            backRefs[1] = 0;
            backRefs[2] = 0;
            backRefs[3] = 0;
        } else {
            backRefs[0] = R.drawable.berg3;
            backRefs[1] = R.drawable.berg5;
            backRefs[2] = R.drawable.berg4;
            backRefs[3] = 0;
        }
        return backRefs;
    }

    /**
     * A zooFg of 0 or more picks one fixed tree and ignores foliage and temperature; Landscape's
     * default mFgType of -1 takes the other path. Temperature falls into bands split at 0.33 and
     * 0.66, and each higher foliage quartile fills one more slot. For example, temperature 0.5
     * with foliage 0.6 gives tree_medium_2, tree_medium_1 and 0.
     */
    public static int[] generateTreeFrontRefs (double foliageHeight, double temperature, int zooFg) {
        int[] refs = new int[3];

        refs[1] = 0;
        refs[2] = 0;

        if (zooFg >= 0) {
            if (zooFg == 0) {
                refs[0] = R.drawable.tree_warm_1;
            }
            else if (zooFg == 1) {
                refs[0] = R.drawable.tree_cold_1;
            }
            else if (zooFg == 2) {
                refs[0] = R.drawable.tree_medium_1;
            }
            else
                refs[0] = R.drawable.tree_high_cold;
        } else {
            if (temperature < 0.33) // cold
            {
                // Only the cold band leaves slot 0 empty at the lowest foliage. The medium and
                // warm bands use their _0 trees there.
                if (foliageHeight < 0.25)
                    refs[0] = 0;
                else if (foliageHeight < 0.5) {
                    refs[0] = R.drawable.tree_cold_1;
                    refs[1] = 0;
                    refs[2] = 0;
                } else if (foliageHeight < 0.75) {
                    refs[0] = R.drawable.tree_cold_2;
                    refs[1] = R.drawable.tree_cold_1;
                    refs[2] = 0;
                } else {
                    refs[0] = R.drawable.tree_cold_3;
                    refs[1] = R.drawable.tree_cold_2;
                    refs[2] = R.drawable.tree_cold_1;
                }
            } else if (temperature < 0.66) // medium
            {
                if (foliageHeight < 0.25)
                    refs[0] = R.drawable.tree_medium_0;
                else if (foliageHeight < 0.5) {
                    refs[0] = R.drawable.tree_medium_1;
                    refs[1] = 0;
                    refs[2] = 0;
                } else if (foliageHeight < 0.75) {
                    refs[0] = R.drawable.tree_medium_2;
                    refs[1] = R.drawable.tree_medium_1;
                    refs[2] = 0;
                } else {
                    refs[0] = R.drawable.tree_medium_3;
                    refs[1] = R.drawable.tree_medium_2;
                    refs[2] = R.drawable.tree_medium_1;
                }
            } else // warm
            {
                if (foliageHeight < 0.25)
                    refs[0] = R.drawable.tree_warm_0;
                else if (foliageHeight < 0.5) {
                    refs[0] = R.drawable.tree_warm_1;
                    refs[1] = 0;
                    refs[2] = 0;
                } else if (foliageHeight < 0.75) {
                    refs[0] = R.drawable.tree_warm_2;
                    refs[1] = R.drawable.tree_warm_1;
                    refs[2] = 0;
                } else {
                    refs[0] = R.drawable.tree_warm_3;
                    refs[1] = R.drawable.tree_warm_2;
                    refs[2] = R.drawable.tree_warm_1;
                }
            }
        }

        return refs;
    }

}
