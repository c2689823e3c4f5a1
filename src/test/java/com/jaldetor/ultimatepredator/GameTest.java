/*
 * Drives the Game activity in Robolectric through a whole turn cycle: the landscape roll, gene
 * arrows, the trait list, the strategy dialog, ending the turn, the opponent's evolution, game
 * over and resuming a save. The tests share the default SharedPreferences and the game field that
 * start sets. playerTurn saves a User at the wanted level before the activity is built, then rolls
 * the landscape and presses generate, so the game starts with that level. pass moves the main
 * looper's clock forward so the game's delayed steps run, and the waits in each test are sized so
 * that those steps finish before the assertions.
 */
package com.jaldetor.ultimatepredator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 4 to 10: landscape, genes, traits, strategy, end turn, opponent's turn, game over, resume. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The same store that the game and User.save write to, so a test can seed a save and also read
     * back what the game stored.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    Game game;

    Game start(boolean load) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("load", load);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached and laid out before the first frame is drawn.
        game = Robolectric.buildActivity(Game.class, intent).setup().get();
        View panel = game.findViewById(R.id.drawingpanel);
        // Bitmap.createBitmap throws on a zero width or height, so this relies on setup() having
        // given the panel a size.
        Bitmap frame = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(frame));   // the first frame sets the panel up and reports it loaded
        return game;
    }

    static void pass(long ms) {
        // Runs each main-looper task that falls due within ms; without this, tasks the game posts
        // with a delay would never run during the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    View gene(int block, int child) {
        return game.findViewById(block).findViewById(child);
    }

    int bar(int block) {
        return ((ProgressBar) gene(block, R.id.bar)).getProgress();
    }

    /** A touch, down then up, as the screen delivers it. */
    static void touch(View view) {
        // Both events share this down time, and the up event is stamped 100 ms later to match the
        // pass(100) between them.
        long now = SystemClock.uptimeMillis();
        // Dispatched rather than clicked, so a touch listener on the view sees a real down and up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        pass(100);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        pass(10);
    }

    /** Plays up to the player's turn; from level 5 the strategy dialog gets choice (0: none), then OK. */
    Game playerTurn(int level, int choice) {
        User user = new User(0);
        user.mLevel = level;
        user.save(RuntimeEnvironment.getApplication());
        start(false);
        // Rolling the landscape is what enables the generate button, as the first test checks.
        game.findViewById(R.id.random_holder).performClick();
        game.findViewById(R.id.generate_button).performClick();
        pass(100);
        // A strategy dialog is expected only from level 5; choice is a view id inside it, clicked
        // before OK.
        if (level >= 5) {
            Dialog strategy = ShadowDialog.getLatestDialog();
            if (choice != 0) strategy.findViewById(choice).performClick();
            strategy.findViewById(R.id.dialogButtonOK).performClick();
        }
        // Gives the game's delayed steps time to reach the player's turn before the caller
        // asserts.
        pass(3000);
        return game;
    }

    List<Trait.TraitId> listed() {
        // Ids in the order the list shows them, taken from the filtered list rather than the full
        // one.
        return ids(game.mTraitAdapter);
    }

    static List<Trait.TraitId> ids(MapAdapter adapter) {
        List<Trait.TraitId> ids = new ArrayList<>();
        for (Trait trait : adapter.filteredList) ids.add(trait.getId());
        return ids;
    }

    @Test
    public void newGameShowsLandscapeTutorialAndWaitsForARoll() {
        start(false);
        // Lets the landscape appear: a level 1 user gets no water, foliage or rock, which the
        // three texts below reflect.
        pass(1000);
        assertEquals(View.VISIBLE, game.findViewById(R.id.temperature_init_block).getVisibility());
        assertEquals(game.getString(R.string.water_none), text(R.id.water_init_text));
        assertEquals(game.getString(R.string.foliage_very_low), text(R.id.foliage_init_text));
        assertEquals(game.getString(R.string.landscape_flat), text(R.id.rock_init_text));
        assertFalse(text(R.id.temperature_init_text).isEmpty());
        assertEquals(game.getString(R.string.landscape_generated), text(R.id.title_text_you));
        assertEquals(game.getString(R.string.tutorial_0), text(R.id.tutorialtext));
        assertTrue(game.findViewById(R.id.tutorialview).isShown());
        // Generate stays disabled until the landscape has been rolled.
        assertFalse(game.findViewById(R.id.generate_button).isEnabled());

        game.findViewById(R.id.random_holder).performClick();
        assertTrue(game.findViewById(R.id.generate_button).isEnabled());
        assertFalse(game.findViewById(R.id.tutorialview).isShown());
    }

    @Test
    public void arrowsStepAGeneWithinItsRangeAndRefuseLockedValues() {
        playerTurn(1, 0);
        int hair = bar(R.id.headHairDna);
        touch(gene(R.id.headHairDna, R.id.imageButtonRight));
        // Each right press moves the bar by 10, and the bar shows the gene's tenth-step value
        // times 10.
        assertEquals(hair + 10, bar(R.id.headHairDna));
        assertEquals(hair + 10, game.mPlayer.getPrimitiveIntParameter(1) * 10);
        touch(gene(R.id.headHairDna, R.id.imageButtonLeft));
        assertEquals(hair, bar(R.id.headHairDna));
        // Eleven presses from any start run past either end, so the bar must stop at 100 and at 0.
        for (int i = 0; i < 11; i++) touch(gene(R.id.headHairDna, R.id.imageButtonRight));
        assertEquals(100, bar(R.id.headHairDna));
        for (int i = 0; i < 11; i++) touch(gene(R.id.headHairDna, R.id.imageButtonLeft));
        assertEquals(0, bar(R.id.headHairDna));

        // colour 3 is locked for a new user: the first refusal after a change tells so, once
        for (int i = 0; i < 3; i++) touch(gene(R.id.colorDna, R.id.imageButtonLeft));
        // The bar must stop at 40, one step above the locked value.
        assertEquals(40, bar(R.id.colorDna));
        assertEquals(game.getString(R.string.locked_item), ShadowToast.getTextOfLatestToast());
        // Counting every toast of the test also shows that the hair arrows raised none when held
        // at 0 and 100.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
    }

    @Test
    public void tappingATraitShowsItsStatisticAndRaisesItsGenes() {
        playerTurn(1, 0);
        // A fresh adapter fed the same player, best opponent, fitness function and user gives the
        // list the game should show.
        MapAdapter expected = new MapAdapter(Trait.getAllPossibleTraits(game, game.mUser), game, game, game.mTutorialHelper);
        Trait.handleTraits(expected, game.mPlayer, game.mGeneticAI.getBestIndividual(), game.mGeneticAI.getFitnessFunction(), true, game.mUser);
        assertEquals(Trait.TraitId.TITLE_HUNT, listed().get(0));
        assertEquals(ids(expected), listed());

        ViewGroup list = game.findViewById(R.id.traits_recycler);
        // Only one of the two speed ids is expected in the list, so the other's indexOf is -1 and
        // max picks the shown one; with neither shown, getChildAt(-1) returns null and the click
        // throws.
        int speedRow = Math.max(listed().indexOf(Trait.TraitId.SPEED_OK), listed().indexOf(Trait.TraitId.SPEED_NOTOK));
        // A RecyclerView child index equals the adapter position only while the list is laid out
        // from its first row.
        list.getChildAt(speedRow).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.statisticbloc1).getVisibility());
        assertEquals(game.getString(R.string.speed), text(R.id.text_speed_att));
        assertEquals(View.VISIBLE, game.findViewById(R.id.optimal_pointer).getVisibility());
        ViewGroup genes = game.findViewById(R.id.dnaHolder);
        // Tapping speed is expected to reorder the gene blocks, with leg length first and claws
        // fifth.
        assertEquals(R.id.legLengthDna, genes.getChildAt(0).getId());
        assertEquals(R.id.clawsDna, genes.getChildAt(4).getId());
    }

    @Test
    public void aTraitTappedAfterARowWasInsertedAboveItIsTheOneSelected() {
        playerTurn(1, 0);
        List<Trait.TraitId> shown = listed();
        List<Trait> all = game.mTraitAdapter.completeList;
        Trait added = null, tapped = null;   // a hidden trait below the first row, and the next row shown
        // Scans the full list below the first shown row; if there is no hidden trait followed by a
        // shown non-separator row, added or tapped stays null and the test fails with a
        // NullPointerException.
        for (Trait trait : all.subList(all.indexOf(game.mTraitAdapter.filteredList.get(0)) + 1, all.size())) {
            if (added == null && !shown.contains(trait.getId())) added = trait;
            else if (added != null && shown.contains(trait.getId()) && !trait.isSeparator()) { tapped = trait; break; }
        }
        List<Trait.TraitId> more = new ArrayList<>(shown);
        more.add(added.getId());
        // Filtering with one more id inserts the hidden trait above tapped, which moves tapped's
        // row down by one.
        game.mTraitAdapter.doFilter(more);
        // Lets the adapter change and the relayout finish before view holders are looked up.
        pass(1000);
        int row = game.mTraitAdapter.filteredList.indexOf(tapped);
        ((RecyclerView) game.findViewById(R.id.traits_recycler)).findViewHolderForAdapterPosition(row).itemView.performClick();
        // The selection must follow the row to its new position, not stay at the one it had before
        // the insertion.
        assertEquals(row, game.mTraitAdapter.mSelectedPosition);
    }

    @Test
    public void fromLevelFiveTheStrategyDialogChoosesStealth() {
        playerTurn(5, R.id.strategy_stealth);
        assertEquals(User.HuntingTechnique.STEALTH, game.mUser.getHuntingTechnique());
        assertTrue(listed().contains(Trait.TraitId.GRAB_OK) || listed().contains(Trait.TraitId.GRAB_NOTOK));
        assertTrue(listed().contains(Trait.TraitId.HIDING_OK) || listed().contains(Trait.TraitId.HIDING_NOTOK));
        assertTrue(listed().contains(Trait.TraitId.OBSERVANCE_OK) || listed().contains(Trait.TraitId.OBSERVANCE_NOTOK));
    }

    @Test
    public void endTurnSavesFightsAndTheOpponentEvolvesThenContinueLeadsToTheNextTurn() {
        playerTurn(30, 0);   // herds of 38: no battle of one turn ends the game
        // A separate HerdManager of 38 fed the same two fitness values predicts the herd counts;
        // it reads getBestIndividual now, because ending the turn lets the opponent evolve and
        // replace the best individual.
        HerdManager expected = new HerdManager(game, 38);
        expected.calculateAndShowBattleResult(game.mPlayer.mFitness, game.mGeneticAI.getBestIndividual().mFitness, game.mUser);
        game.findViewById(R.id.generate_button).performClick();
        // Ending the turn must save both creatures, the landscape, the herd size, the generations
        // and the resume flag.
        for (String key : new String[] {"GameSavedC", "GameSavedH", "GameSavedLandscape"}) assertTrue(prefs.contains(key));
        assertEquals(38, prefs.getInt("GameSavedAmountC", 0));
        assertTrue(prefs.contains("GameSavedGenerations"));
        assertTrue(prefs.getBoolean("loadallowed", false));
        // Waits for the battle result to show.
        pass(1500);
        assertEquals("" + expected.mAmountC, text(R.id.layout_amount_a));
        assertEquals("" + expected.mAmountH, text(R.id.layout_amount_b));

        pass(8000);   // the opponent's title, the genetic run, and the pause before its result
        Individual best = game.mGeneticAI.getBestIndividual();
        // At the opponent's turn the gene bars show the opponent's best creature as it stands
        // after the run.
        assertEquals(best.getPrimitiveIntParameter(6) * 10, bar(R.id.earSizeDna));
        assertEquals(Trait.TraitId.TITLE_PLANT, listed().get(0));
        assertEquals(game.getString(R.string.continue_), text(R.id.text_start));

        // Continue opens a dialog whose OK leads back to the player's turn, with end turn on the
        // button and the hunting traits first.
        game.findViewById(R.id.generate_button).performClick();
        pass(2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        pass(3000);
        assertEquals(game.getString(R.string.end_turn), text(R.id.text_start));
        assertEquals(Trait.TraitId.TITLE_HUNT, listed().get(0));
    }

    void saveGame(int amountC, int amountH) {
        Gson gson = new Gson();
        // One randomized creature serves as both sides; commit writes synchronously, so
        // start(true) already sees the save.
        Individual creature = new Individual(16);
        new User(0).randomizeCreature(creature);
        prefs.edit().putString("GameSavedC", gson.toJson(creature)).putString("GameSavedH", gson.toJson(creature))
                .putString("GameSavedLandscape", gson.toJson(new Landscape(new User(0))))
                .putInt("GameSavedAmountC", amountC).putInt("GameSavedAmountH", amountH)
                .putBoolean("loadallowed", true).commit();
    }

    @Test
    public void aWonGameKeepsTheCreatureAndItsButtonAddsExperience() {
        // Five against one: a lone herbivore no longer counts as a herd, so loading should end the
        // game as won at once.
        saveGame(5, 1);
        start(true);
        Dialog won = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.dialog_tou_won), ((TextView) won.findViewById(R.id.text)).getText().toString());
        // The default of true makes a missing key fail the check just as a leftover true would.
        assertFalse(prefs.getBoolean("loadallowed", true));
        // Winning stores the player's creature under Individual1.
        assertNotNull(new Gson().fromJson(prefs.getString("Individual1", ""), Individual.class));
        won.findViewById(R.id.dialogButtonOK).performClick();
        // OK on the won dialog must add one experience point and close the game.
        assertEquals(1, new Gson().fromJson(prefs.getString("UserSettings", ""), User.class).mExperience);
        assertTrue(game.isFinishing());
    }

    @Test
    public void aLostGameKeepsNothing() {
        // One carnivore against five herbivores: the player's side has died out, so nothing is
        // kept and no experience is added.
        saveGame(1, 5);
        start(true);
        Dialog lost = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.dialog_extinction), ((TextView) lost.findViewById(R.id.text)).getText().toString());
        assertFalse(prefs.getBoolean("loadallowed", true));
        assertFalse(prefs.contains("Individual1"));
        lost.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(0, new Gson().fromJson(prefs.getString("UserSettings", ""), User.class).mExperience);
    }

    @Test
    public void aSavedGameResumesAtTheOpponentsTurn() {
        // Both herds are above one, so the save loads instead of ending the game.
        saveGame(7, 6);
        Individual saved = new Gson().fromJson(prefs.getString("GameSavedC", ""), Individual.class);
        start(true);
        pass(500);
        assertEquals(game.getString(R.string.game_loaded), text(R.id.title_text_you));
        assertEquals("7", text(R.id.layout_amount_a));
        assertEquals("6", text(R.id.layout_amount_b));
        // Gene 6 backs the ear bar, as in the end-turn test, so it shows that the player's
        // creature came from the save.
        assertEquals(saved.getPrimitiveIntParameter(6), game.mPlayer.getPrimitiveIntParameter(6));
        game.findViewById(R.id.generate_button).performClick();
        pass(100);
        assertEquals(game.getString(R.string.opponent_turn), text(R.id.title_text_you));
        // Ending the loaded turn must go straight to the opponent's turn without any dialog.
        assertNull(ShadowDialog.getLatestDialog());

        pass(8000);   // at the opponent's turn its genes are read-only
        int ear = bar(R.id.earSizeDna);
        touch(gene(R.id.earSizeDna, R.id.imageButtonRight));
        // The arrow press must leave the opponent's bar unchanged and, a second later, explain why
        // in the tutorial text.
        assertEquals(ear, bar(R.id.earSizeDna));
        pass(1000);
        assertEquals(game.getString(R.string.you_can_not_change_opponents_creature), text(R.id.tutorialtext));
    }
}
