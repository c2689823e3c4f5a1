/*
 * Drives the launcher activity in Robolectric: showing and explaining the level, locking the zoo
 * below level 2, the level-up award dialogs and unlocks, starting or continuing a game, and exit.
 * Tests seed a User through saveUser before launch, because the menu reads it when it is built,
 * and they read the saved User back from the UserSettings preference. Started activities come off
 * the shadow's queue through startedGame, which also asserts that the target is Game.
 */
package com.jaldetor.ultimatepredator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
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

/** Jobs 1, 2, 3 and 13: the menu, level up and unlocks, start or continue, exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    static Activity launch() throws Exception {
        Intent intent = Play.launcherIntent();
        // Builds whichever class the launcher intent names, so the tests follow the app's real
        // entry point; asSubclass throws if that class is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    void saveUser(int level, int experience) {
        User user = new User(0);
        user.mLevel = level;
        user.mExperience = experience;
        user.save(RuntimeEnvironment.getApplication());
    }

    static Intent startedGame(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // start, and null means none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Game.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void menuShowsLevelExplainsItAndLocksZooBelowLevelTwo() throws Exception {
        Activity menu = launch();
        assertTrue(menu instanceof MainActivity);
        assertEquals("1", ((TextView) menu.findViewById(R.id.level_text)).getText().toString());
        assertEquals("Start", ((TextView) menu.findViewById(R.id.start_button).findViewById(R.id.button_title)).getText().toString());
        menu.findViewById(R.id.current_level).performClick();
        // Tapping the level shows an explaining toast.
        assertEquals(menu.getString(R.string.explain_currentlevel), ShadowToast.getTextOfLatestToast());

        ImageView lock = (ImageView) menu.findViewById(R.id.zoo_button).findViewById(R.id.button_lock);
        assertEquals(R.drawable.orb_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        menu.findViewById(R.id.zoo_button).performClick();
        assertEquals(menu.getString(R.string.locked_zoo_explane), ShadowToast.getTextOfLatestToast());
        // The locked zoo only shows a toast, and no activity may start.
        assertNull(shadowOf(menu).getNextStartedActivity());

        saveUser(2, 0);
        // A fresh launch picks up the level 2 user saved just before it.
        menu = launch();
        lock = (ImageView) menu.findViewById(R.id.zoo_button).findViewById(R.id.button_lock);
        assertEquals(R.drawable.orb_empty, shadowOf(lock.getDrawable()).getCreatedFromResId());
        menu.findViewById(R.id.zoo_button).performClick();
        assertEquals(ZooActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void levelUpShowsBothAwardDialogsUnlocksAndSaves() throws Exception {
        saveUser(2, 2);
        Activity menu = launch();
        // No dialog shows at launch; the level-up and its award appear within the next second.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(menu.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("3", ((TextView) menu.findViewById(R.id.level_text)).getText().toString());
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.you_are_level) + "3!", ((TextView) first.findViewById(R.id.award_text)).getText().toString());
        // Tapping the first award closes it and opens a second one announcing the colour unlock.
        first.findViewById(R.id.award_root).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertEquals(menu.getString(R.string.color_unlocked), ((TextView) second.findViewById(R.id.award_text2)).getText().toString());

        User saved = new Gson().fromJson(prefs.getString("UserSettings", ""), User.class);
        assertEquals(3, saved.mLevel);
        // Level 3 makes value 3 of gene 14 available, the colour that GameTest finds locked for a
        // new user.
        assertTrue(saved.isValueAvailable(14, 3));
    }

    @Test
    public void withoutEnoughExperienceTheLevelStaysAndNoDialogShows() throws Exception {
        // At level 3, two experience points, enough at level 2, do not raise the level even after
        // two seconds.
        saveUser(3, 2);
        Activity menu = launch();
        shadowOf(menu.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3", ((TextView) menu.findViewById(R.id.level_text)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startBeginsANewGameOrAsksWhenASaveExists() throws Exception {
        Activity menu = launch();
        menu.findViewById(R.id.start_button).performClick();
        // The default of true makes a missing extra fail the check.
        assertFalse(startedGame(menu).getBooleanExtra("load", true));

        // With a resumable save, the start button asks first instead of starting a game.
        prefs.edit().putBoolean("loadallowed", true).commit();
        menu.findViewById(R.id.start_button).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        // Restart begins a fresh game, and Continue loads the save.
        ShadowDialog.getLatestDialog().findViewById(R.id.restart_level).performClick();
        assertFalse(startedGame(menu).getBooleanExtra("load", true));
        menu.findViewById(R.id.start_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_level).performClick();
        assertTrue(startedGame(menu).getBooleanExtra("load", false));
    }

    @Test
    public void exitClosesTheMenu() throws Exception {
        Activity menu = launch();
        menu.findViewById(R.id.exit_button).performClick();
        assertTrue(menu.isFinishing());
    }
}
