/*
 * Describes the environment with light, water, temperature, foliage and rock values. Given a user,
 * each value is drawn from Math.random() and then possibly forced down by the user's flags. A null
 * user, or the gate constructor, marks a zoo scene by setting water to -1, which LandscapeHelper
 * reads to choose a gate image. The text getters map value ranges to string resources, getColor
 * reduces the scene to one colour value, and getConvertedColor turns such a value into an RGB int.
 */
package com.jaldetor.ultimatepredator;

import android.content.Context;
import android.graphics.Color;

public class Landscape {

    private double mLightAmount;
    private double mWaterAmount;
    private double mTemperature;     // 0 all snow 1 jungle
    private double mFoliageAmount;   // 0 plain 1 dense forest
    private double mRockAmount;      // 0 plain 1 high mountains

    private int mFgType = -1;
    private int mGateType;

    private boolean mIsZoo = false;

    /**
     * With a null user, every field except water keeps its default: 0.0 for the doubles and -1 for
     * mFgType.
     */
    Landscape(User user) {
        if (user == null) {
            mIsZoo = true;
            mWaterAmount = -1;
            return;
        }
        else {
            mTemperature = Math.random();
            mFoliageAmount = Math.random();
            mRockAmount = Math.random();
            mWaterAmount = Math.random();
            mLightAmount = Math.random();

            // The flags are applied in order. No-water sets 0 first, and easy-water then leaves 0
            // as it is, because it redraws only values above 0.6; a redraw lands in [0, 0.6).
            if (user.shouldHaveNoWater()) {
                mWaterAmount = 0;
            }
            if (user.shouldBeGoodTreeClimber()) {
                mFoliageAmount = 0;
            }
            if (user.shouldBeGoodRockClimber()) {
                mRockAmount = 0;
            }
            if (user.shouldHaveEasyWater()) {
                if(mWaterAmount > 0.6)
                    mWaterAmount = Math.random() * 0.6;
            }
        }
    }

    /**
     * bgType is stored as the rock amount. Temperature, foliage and light stay at 0.
     */
    Landscape(int gateType, int fgType, double bgType) {
        mIsZoo = true;
        mWaterAmount = -1;
        mRockAmount = bgType;
        mGateType = gateType;
        mFgType = fgType;
    }

    public double getSunAmount() {
        return mLightAmount;
    }

    public enum LandscapeSpecialType {NONE, DESERT, TUNDRA, RAINFOREST, SWAMP}

    /**
     * Both zoo constructors leave water at -1, foliage at 0 and temperature at 0, so a zoo
     * landscape returns TUNDRA.
     */
    public LandscapeSpecialType getLandscapeSpecialType() {
        if(mWaterAmount < 0.2 && mFoliageAmount < 0.2 && mTemperature > 0.8)
            return LandscapeSpecialType.DESERT;
        else if(mWaterAmount < 0.2 && mFoliageAmount < 0.2 && mTemperature < 0.2)
            return LandscapeSpecialType.TUNDRA;
        else
            return LandscapeSpecialType.NONE;
    }

    public int getGateType() {
        return mGateType;
    }

    public int getFgType() {
        return mFgType;
    }

    public double getTemperature() {
        return mTemperature;
    }

    public double getFoliageAmount() {
        return mFoliageAmount;
    }

    public double getWaterAmount() {
        return mWaterAmount;
    }

    public double getRocksAmount() {
        return mRockAmount;
    }

    public String getRockHeightText(Context context) {
        if (mRockAmount < 0.25) {
            return context.getResources().getString(R.string.landscape_flat);
        } else if (mRockAmount < 0.5) {
            return context.getResources().getString(R.string.landscape_hilly);
        } else if (mRockAmount < 0.75) {
            return context.getResources().getString(R.string.landscape_high_hills);
        } else {
            return context.getResources().getString(R.string.landscape_mountains);
        }
    }

    public String getTreeHeightText(Context context) {
        if (this.mFoliageAmount < 0.25) {
            return context.getResources().getString(R.string.foliage_very_low);
        } else if (this.mFoliageAmount < 0.5) {
            return context.getResources().getString(R.string.foliage_low);
        } else if (this.mFoliageAmount < 0.75) {
            return context.getResources().getString(R.string.foliage_high);
        } else {
            return context.getResources().getString(R.string.foliage_very_high);
        }
    }

    public String getTemperatureText(Context context) {
        if (this.mTemperature < 0.2) {
            return context.getResources().getString(R.string.temperature_very_cold);
        } else if (this.mTemperature < 0.4) {
            return context.getResources().getString(R.string.temperature_cold);
        } else if (this.mTemperature < 0.6) {
            return context.getResources().getString(R.string.temperature_average);
        } else if (this.mTemperature < 0.8) {
            return context.getResources().getString(R.string.temperature_warm);
        } else {
            return context.getResources().getString(R.string.temperature_very_warm);
        }
    }

    /**
     * The zoo water value of -1 falls into the first branch.
     */
    public String getWaterAmountText(Context context) {
        if (this.mWaterAmount < 0.5) {
            return context.getResources().getString(R.string.water_none);
        } else if (this.mWaterAmount < 0.75) {
            return context.getResources().getString(R.string.water_river);
        } else {
            return context.getResources().getString(R.string.water_lake);
        }
    }

    public double getColor() {
        double color = 0.5;

        // The order of checks decides ties: temperature 0.1 with water 0.8 returns 0.3 from the
        // water branch, not the ice value 1.0. A warm scene returns 0.8 with sparse foliage and
        // 0.9 otherwise.
        if(mWaterAmount > 0.75) // water areas
            color = 0.3;
        else if(mTemperature < 0.25) // ice
            color = 1.0;
        else if(mWaterAmount > 0.5)
            color = 0.2;
        else if(mWaterAmount > 0.25)
            color = 0.1;
        else if(mTemperature > 0.75)
            color = (mFoliageAmount < 0.25 ? 0.8 : 0.9);
        else if(mRockAmount > 0.5) // rocks
            color = 0.5;
        else    // grass
            color = 0.6;
        return color;
    }

    public int getConvertedColor(double landscapeColor) {
        // The cast truncates, so 0.5 becomes 5 and maps to red. Any truncated value outside 0 to
        // 5, such as 6 from a colour of 0.6, skips the switch and returns the plain int 9.
        int cnv = (int) (landscapeColor * 10);
        switch (cnv) {
            case 0:
                return Color.rgb(100, 100, 100); // anthra
            case 1:
                return Color.rgb(0, 255, 0); // green
            case 2:
                return Color.rgb(0, 255, 255); // cyan
            case 3:
                return Color.rgb(0, 0, 255); // blue
            case 4:
                return Color.rgb(255, 0, 255); // magenta
            case 5:
                return Color.rgb(255, 0, 0); // red
        }
        return 9;
    }
}
