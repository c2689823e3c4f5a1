/*
 * Holds two population counts, C and H, and shows them in two text views of the activity's layout.
 * The constructor looks up the views, applies a font from the app assets and prints the starting
 * counts. setAmounts replaces both counts and reprints them. calculateAndShowBattleResult changes
 * only the stored counts, so the text views keep their old values until setAmounts runs.
 * showAmounts toggles the three statistic layouts together.
 */
package com.jaldetor.ultimatepredator;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HerdManager {

    int mAmountC;
    int mAmountH;

    LinearLayout mStatisticsFitness_AB;
    LinearLayout mStatisticsAmounts_AB;
    LinearLayout mStatisticsIcons_AB;
    TextView mStatisticsAmount_B_text;
    TextView mStatisticsAmount_A_text;

    /**
     * Every view ID must be in the activity's current content view: findViewById returns null
     * otherwise, and setTypeface then throws.
     */
    HerdManager(final Activity activity, int startingAmount) {
        mAmountC = startingAmount;
        mAmountH = startingAmount;

        mStatisticsAmount_A_text = (TextView) activity.findViewById(R.id.layout_amount_a);
        mStatisticsFitness_AB = (LinearLayout) activity.findViewById(R.id.layout_fit_a);
        mStatisticsAmounts_AB = (LinearLayout) activity.findViewById(R.id.layout_amounts);
        mStatisticsIcons_AB = (LinearLayout) activity.findViewById(R.id.layout_icons);
        mStatisticsAmount_B_text = (TextView) activity.findViewById(R.id.layout_amount_b);

        Typeface fontDesignation = Typeface.createFromAsset(activity.getAssets(), "font/PassionOne-Regular.otf");
        mStatisticsAmount_A_text.setTypeface(fontDesignation);
        mStatisticsAmount_B_text.setTypeface(fontDesignation);

        printAmounts();
    }

    void setAmounts(int c, int h) {
        mAmountC = c;
        mAmountH = h;

        printAmounts();
    }

    private void printAmounts() {
        mStatisticsAmount_A_text.setText(mAmountC + "");
        mStatisticsAmount_B_text.setText(mAmountH + "");
    }

    void showAmounts(boolean visible) {
        if (visible) {
            mStatisticsFitness_AB.setVisibility(View.VISIBLE);
            mStatisticsIcons_AB.setVisibility(View.VISIBLE);
            mStatisticsAmounts_AB.setVisibility(View.VISIBLE);
        } else {
            mStatisticsFitness_AB.setVisibility(View.GONE);
            mStatisticsIcons_AB.setVisibility(View.GONE);
            mStatisticsAmounts_AB.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing changes when fitnessH is zero or negative. Example with 10 and 10: fitnessC 3 and
     * fitnessH 1 give shares 0.75 and 0.25, so C becomes (int)(10*1.5)=15 and H becomes
     * (int)(10*0.5)=5. Equal fitness gives 0.5 each, so the counts are unchanged and no bump is
     * applied.
     */
    void calculateAndShowBattleResult(double fitnessC, double fitnessH, User user) {

        if(fitnessH <= 0)
            return;

        // each side's share of the combined fitness
        double sum = fitnessC + fitnessH;
        // Both fitness values are scaled by this reciprocal, so the two shares add up to 1.
        double qC = 1.0 / sum;

        double toHavePerAnimalc = fitnessC * qC;
        double toHavePerAnimalh = fitnessH * qC;

        // Doubling means a share of exactly 0.5 keeps a count as it is. The int cast truncates, so
        // 10 * 1.02 = 10.2 becomes 10.
        int newCarnivores = (int) (mAmountC * (toHavePerAnimalc * 2.0));
        int newHerbivores = (int) (mAmountH * (toHavePerAnimalh * 2.0));

        // the fitter side always gains at least one when the rounding left it unchanged
        if (newCarnivores == mAmountC && toHavePerAnimalc > toHavePerAnimalh) {
            newCarnivores++;
            newHerbivores--;
        }
        if (newHerbivores == mAmountH && toHavePerAnimalh > toHavePerAnimalc) {
            newHerbivores++;
            newCarnivores--;
        }

        mAmountH = newHerbivores;
        mAmountC = newCarnivores;
    }

    /**
     * A count of exactly 1 already counts as not alive. Only 2 or more returns true.
     */
    public boolean areHerbivoresAlive() {
        return mAmountH > 1;
    }

    public boolean areCarnivoresAlive() {
        return mAmountC > 1;
    }
}
