/*
 * Drives ZooActivity under Robolectric through browsing creatures saved in preferences, cycling
 * the cage buttons, and sharing the cage picture through the media store. Each test opens the
 * activity with open(), which hands the drawing panel its surface and one drawn frame, and
 * closeSurface destroys that surface after each test. Creatures are saved before open is called.
 * The share test uses Play's MediaStoreStandIn, so the picture the activity stores can be read
 * back and checked.
 */
package com.jaldetor.ultimatepredator;

import static com.jaldetor.ultimatepredator.GameTest.pass;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: browsing the zoo, changing the cage, sharing a creature. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Play.PacedSurfaceView.class)
public class ZooTest {
    /**
     * Set by open and used by the tests and closeSurface; panel stays null if open never ran,
     * which closeSurface checks.
     */
    ZooActivity zoo;
    DrawingPanel panel;

    ZooActivity open() {
        zoo = Robolectric.buildActivity(ZooActivity.class).setup().get();
        panel = zoo.findViewById(R.id.drawingpanel);
        // No host gives this panel a surface, so surfaceCreated is called by hand; with
        // Play.PacedSurfaceView configured, this is also the holder the panel gets from getHolder.
        SurfaceHolder holder = shadowOf(panel).getFakeSurfaceHolder();
        panel.surfaceCreated(holder);
        // One draw into a bitmap of the panel's size, then pass(300) before the activity is
        // returned.
        panel.draw(new Canvas(Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888)));
        pass(300);
        return zoo;
    }

    @After
    public void closeSurface() {
        // Balances the surfaceCreated of open; browsesTheSavedCreaturesOneAtATime also calls it
        // directly before opening the activity a second time.
        if (panel != null) panel.surfaceDestroyed(shadowOf(panel).getFakeSurfaceHolder());
    }

    Individual save(int slot) {
        Individual creature = new Individual(16);
        // Random values from new User(0), stored as Gson JSON under "Individual" plus the slot
        // number; commit writes at once, so the activity opened next finds it.
        new User(0).randomizeCreature(creature);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Individual" + slot, new Gson().toJson(creature)).commit();
        return creature;
    }

    @Test
    public void browsesTheSavedCreaturesOneAtATime() {
        open();
        // With no saved creature, opening the zoo shows the no-animals toast.
        assertEquals(zoo.getString(R.string.no_animals_in_zoo), ShadowToast.getTextOfLatestToast());
        closeSurface();

        Individual first = save(1), second = save(2);
        open();
        // Compared with delta 0, since the creature is rebuilt from the same JSON.
        assertArrayEquals(first.mInfoDataList, zoo.mCreature.mInfoDataList, 0);
        zoo.findViewById(R.id.frame_button_next).performClick();
        assertArrayEquals(second.mInfoDataList, zoo.mCreature.mInfoDataList, 0);
        int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        // Pressing next on the last creature only adds one toast; the selection stays at 2, and
        // prev goes back to the first.
        zoo.findViewById(R.id.frame_button_next).performClick();
        assertEquals(toasts + 1, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
        assertEquals(2, zoo.mSelectedNr);
        zoo.findViewById(R.id.frame_button_prev).performClick();
        assertArrayEquals(first.mInfoDataList, zoo.mCreature.mInfoDataList, 0);

        zoo.findViewById(R.id.return_to_menu).performClick();
        // The return button finishes the activity.
        assertTrue(zoo.isFinishing());
    }

    @Test
    public void cageButtonsCycleGateTreeAndBackground() {
        open();
        AnimalImageCreator creator = panel.getAnimalImageCreator();
        // Each click moves the gate one step, 1 to 3 and then round to 0, and each must replace
        // the landscape bitmap with a new object.
        int[] gates = {1, 2, 3, 0};
        for (int gate : gates) {
            Bitmap before = creator.mLandScape;
            zoo.findViewById(R.id.gate_button).performClick();
            assertEquals(gate, zoo.mZooLandscape.getGateType());
            assertNotSame(before, creator.mLandScape);
        }
        // Right after the clicks the button is half transparent; after pass(400) it is fully
        // opaque again.
        assertEquals(0.5f, zoo.findViewById(R.id.gate_button).getAlpha(), 0);
        pass(400);
        assertEquals(1f, zoo.findViewById(R.id.gate_button).getAlpha(), 0);
        for (int tree : gates) {
            // The tree button steps through the same cycle of foreground types.
            zoo.findViewById(R.id.tree_button).performClick();
            assertEquals(tree, zoo.mZooLandscape.getFgType());
        }
        for (double background : new double[] {0.6, 0.9, 0.3}) {
            // The background button sets the rocks amount to 0.6, 0.9 and then 0.3, compared
            // within 1e-9.
            zoo.findViewById(R.id.bg_button).performClick();
            assertEquals(background, zoo.mZooLandscape.getRocksAmount(), 1e-9);
        }
    }

    @Test
    public void shareAsksForStorageThenOffersTheTitledCagePicture() throws Exception {
        save(1);
        open();
        // Without storage permission the first share click only asks for it, with request code
        // 2909.
        zoo.findViewById(R.id.frame_button_share).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(zoo).getLastRequestedPermission();
        assertEquals(2909, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Robolectric records the permission request as a started activity; taking it here leaves
        // the chooser as the next started intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(zoo).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A fresh MediaStoreStandIn under "media" starts its counter at 0, so the stored picture
        // gets id 1.
        Robolectric.buildContentProvider(Play.MediaStoreStandIn.class).create("media");
        // The second click, now with permissions granted, offers an ACTION_SEND of a PNG through a
        // chooser.
        zoo.findViewById(R.id.frame_button_share).performClick();
        Intent chooser = shadowOf(zoo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Reading the stream goes through MediaStoreStandIn.openFile; the stored image must be as
        // wide as the panel.
        Bitmap stored = BitmapFactory.decodeStream(zoo.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(panel.getWidth(), stored.getWidth());
        // The pixel at (2, 2) must fall in a reddish-orange range, which the test takes as the
        // title drawn on the picture.
        int title = stored.getPixel(2, 2);
        assertTrue(Color.red(title) > 200 && Color.green(title) > 80 && Color.green(title) < 160 && Color.blue(title) < 60);
    }
}
