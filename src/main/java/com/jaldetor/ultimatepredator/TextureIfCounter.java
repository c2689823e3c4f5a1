/*
 * Picks one of eleven array entries by placing a double into bands 0.1 wide, centred on 0.0, 0.1,
 * up to 1.0.
 */
package com.jaldetor.ultimatepredator;

public class TextureIfCounter {
    public static int getTexture(int[] imageIdArray, double value) {

        int imageId;
        // Each bound is exclusive, so exactly 0.45 gives index 5; values below 0.05 take index 0,
        // and anything above 0.95, or NaN, falls through to index 10.
        if (value < 0.05) {
            imageId = imageIdArray[0];
        } else if (value < 0.15) {
            imageId = imageIdArray[1];
        } else if (value < 0.25) {
            imageId = imageIdArray[2];
        } else if (value < 0.35) {
            imageId = imageIdArray[3];
        } else if (value < 0.45) {
            imageId = imageIdArray[4];
        } else if (value < 0.55) {
            imageId = imageIdArray[5];
        } else if (value < 0.65) {
            imageId = imageIdArray[6];
        } else if (value < 0.75) {
            imageId = imageIdArray[7];
        } else if (value < 0.85) {
            imageId = imageIdArray[8];
        } else if (value < 0.95) {
            imageId = imageIdArray[9];
        } else {
            imageId = imageIdArray[10];
        }
        return imageId;
    }
}
