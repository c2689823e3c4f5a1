/*
 * Drives the app's activities by hand under Robolectric, standing in for the Android system.
 * play() starts the launcher activity, then alternates passTime with one tap per name from the
 * taps property, and saves a screenshot after each step. The shared state is a stack of activity
 * controllers, with the topmost last. push and finishTop move activities through their lifecycle
 * in the order Android uses. passTime advances both real time and the main looper 40 ms per frame,
 * and acts on whatever the top activity started or finished. Surfaces are created and destroyed
 * through their holders' callbacks as activities come and go, and every saved image takes its
 * number from one shared counter.
 */
package com.jaldetor.ultimatepredator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command: runs the app with Robolectric as its host, `mvn test -Dtest=Play [-Dtaps="a b/c"]`.
 * It does the host's part only: launches the manifest's launcher activity, gives the drawing
 * surfaces a paced surface, draws frames, starts the app's own activities from their intents,
 * delivers touches and the back key (the tap `back`), allows asked permissions, serves a media
 * store, prints intents for other apps and saves what the screen shows in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Play.PacedSurfaceView.class)
public class Play {
    /**
     * Length of one frame in ms: passTime advances both real time and the looper clock by this
     * much per frame, and each lockCanvas sleeps for it.
     */
    static final int FRAME_MS = 40;
    /**
     * Time each passTime lets pass, in ms: 6000 / 40 = 150 frames, or fewer if the last activity
     * finishes earlier.
     */
    static final int STEP_MS = 6000;

    /** A surface whose lockCanvas waits for the next frame, as a real surface does. */
    @Implements(SurfaceView.class)
    public static class PacedSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per shadowed view, handed both to the app through getHolder and to the host
         * through getFakeSurfaceHolder, so the callbacks the app registers are the ones
         * showSurfaces and hideSurfaces invoke.
         */
        final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                try {
                    // Sleeping in real time holds any thread that loops on lockCanvas to about one
                    // frame per 40 ms instead of letting it spin.
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the drawing thread can still see it and stop.
                    Thread.currentThread().interrupt();
                }
                // A new canvas with no bitmap behind it on each frame, so nothing drawn on it is
                // stored; screenshots come from draw() and the view tree instead.
                return new Canvas();
            }
        };

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /** The host's media store: keeps each inserted image in a file of its own. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Temporary directory holding one file per image, named by the last path segment of its
         * uri, which is the id from insert.
         */
        File dir;
        /**
         * Last id handed out; each new provider instance starts again from 0, so its first insert
         * yields an id of 1.
         */
        long count = 0;

        @Override
        public boolean onCreate() {
            try {
                // A fresh temporary directory per provider instance, so files from earlier runs
                // are not seen.
                dir = Files.createTempDirectory("media").toFile();
                return true;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Only allocates the id; the file comes into being when the app opens the returned uri for
         * writing, since a mode such as "w" parsed by openFile includes create.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++count); }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
        /**
         * Deletes the file named by the uri's last segment and reports 1 row if it was removed,
         * else 0.
         */
        @Override public int delete(Uri uri, String where, String[] args) { return new File(dir, uri.getLastPathSegment()).delete() ? 1 : 0; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Maps the uri's id segment to a file in dir; the mode string goes through
                // parseMode, so readers and writers get the matching access.
                return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Activity controllers in launch order; the last entry is the top activity that gets frames,
     * taps and the back key.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Surface views that have been given a surface and not yet destroyed; emptied by hideSurfaces
     * whenever the top activity changes.
     */
    final List<SurfaceView> surfaces = new ArrayList<>();
    /**
     * Last permission request answered, compared by identity so the same request is not answered
     * again on every frame.
     */
    ShadowActivity.PermissionsRequest answered;
    /**
     * Number for the next saved image, shared by screenshots and shared pictures, so files sort in
     * the order they were made, e.g. 00-start.png and then 01-<tap>.png.
     */
    int shot = 0;

    @Test
    public void play() throws Exception {
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        push(launcherIntent());
        passTime();
        screenshot("start");
        // Names are split on spaces or commas; an empty or missing property gives no taps, because
        // splitting "" would yield one empty name.
        String taps = System.getProperty("taps", "").trim();
        for (String name : taps.isEmpty() ? new String[0] : taps.split("[ ,]+")) {
            // Stops once the app has finished its last activity, as there is nothing left to tap.
            if (stack.isEmpty()) break;
            tap(name);
            passTime();
            // A '/' in the name would make a subdirectory, so the tap "b/c" is saved as e.g.
            // 02-b-c.png; no screenshot is taken once the stack is empty, since draw needs a top
            // activity.
            if (!stack.isEmpty()) screenshot(name.replace('/', '-'));
        }
        while (!stack.isEmpty()) finishTop(stack.get(stack.size() - 1));
    }

    /** The manifest's launcher activity, as the home screen starts it. */
    static Intent launcherIntent() {
        // A main/launcher intent limited to this package; the manifest must declare such an
        // activity, because resolveActivity's result is dereferenced at once.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // Making the intent explicit lets push load the activity class by name.
        return launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * Starts the intent's activity in Android's order: the old top pauses and loses its surfaces,
     * the new one is created and resumed through setup(), and only then is the old one stopped.
     * The intent must name a component, since its class name is loaded with Class.forName.
     */
    @SuppressWarnings("unchecked")
    void push(Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            top().pause();
            // Destroys the old top's surfaces before the new activity takes the screen;
            // showSurfaces later gives the new one its own.
            hideSurfaces();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
        if (!stack.isEmpty()) top().stop();
        stack.add(next);
    }

    /**
     * Valid only while the stack is non-empty; play and passTime check this before anything
     * reaches it.
     */
    ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Removes the given controller, which callers pass as the top. The activity beneath is
     * restarted and resumed before the removed one is stopped and destroyed, as Android does when
     * an activity finishes.
     */
    void finishTop(ActivityController<? extends Activity> controller) {
        // Emptying the surface list lets the next frame's showSurfaces call surfaceCreated again
        // for the activity that returns to the top.
        hideSurfaces();
        controller.pause();
        stack.remove(controller);
        if (!stack.isEmpty()) top().restart().resume();
        controller.stop().destroy();
    }

    /** Lets time pass frame by frame: the looper's clock, real time for the surfaces, a frame drawn each step. */
    void passTime() throws Exception {
        // Runs until STEP_MS is used up or no activity is left; each frame acts on just one of: a
        // started intent, a finishing activity, or drawing.
        for (int t = 0; t < STEP_MS && !stack.isEmpty(); t += FRAME_MS) {
            // The real sleep lets the app's drawing threads, paced by lockCanvas, run alongside;
            // idleFor then moves the main looper's clock by the same 40 ms and runs what fell due.
            Thread.sleep(FRAME_MS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            Activity activity = top().get();
            allowPermissions(activity);
            // getNextStartedActivity consumes the intent, so each start is acted on once, one per
            // frame.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Only explicit intents into this package are started here; implicit intents, which
            // have no component, and intents for other packages go to otherApp.
            if (started != null && started.getComponent() != null
                    && activity.getPackageName().equals(started.getComponent().getPackageName())) {
                push(started);
            } else if (started != null) {
                otherApp(activity, started);
            } else if (activity.isFinishing()) {
                // Checked only when nothing was started this frame; finishTop then brings back the
                // activity beneath.
                finishTop(top());
            } else {
                // Surfaces are given only to views that have a width, so this is retried on each
                // frame until layout has run; views already handled are skipped.
                showSurfaces(activity.getWindow().getDecorView());
                // The bitmap is dropped: drawing each frame runs the views' draw code as the
                // screen would, and screenshots draw afresh.
                draw();
            }
        }
    }

    /** Answers the activity's latest permission request once, as a user who taps Allow. */
    void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // getLastRequestedPermission keeps returning the same request object until the app makes a
        // new one, hence the identity check against answered.
        if (request == null || request == answered) return;
        answered = request;
        // Granting at application level first means later permission checks by the activity
        // already see the permissions as granted.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // One PERMISSION_GRANTED per requested permission, in request order, delivered straight to
        // the activity's callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Prints an intent for another app; where it shares a stored picture, saves that beside the screenshots. */
    void otherApp(Activity activity, Intent started) throws Exception {
        // The intent is only printed; nothing is launched and the top activity stays where it is.
        System.out.println("intent for another app: " + started + " " + started.getExtras());
        // A share arrives as a chooser wrapping the real intent in EXTRA_INTENT, so the stream is
        // read from the inner intent; intents without one end here.
        Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = inner == null ? null : inner.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream == null) return;
        // Takes the next number from the shot counter, so the picture sorts between the
        // screenshots taken before and after it.
        File file = new File("target/screens", String.format("%02d-shared.jpg", shot++));
        // The content resolver routes a "media" uri to MediaStoreStandIn.openFile, so this reads
        // the file the app wrote.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.out.println("shared picture: " + file);
    }

    /**
     * Walks the view tree depth first. Each laid-out SurfaceView not yet in surfaces gets
     * surfaceCreated and then surfaceChanged, with its current size.
     */
    void showSurfaces(View view) {
        // A width of 0 means the view is not laid out yet; it is skipped now and picked up on a
        // later frame.
        if (view instanceof SurfaceView && !surfaces.contains(view) && view.getWidth() > 0) {
            SurfaceView surface = (SurfaceView) view;
            surfaces.add(surface);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            // Iterates over a copy, because a callback may add or remove callbacks while it is
            // being called.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) showSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Sends surfaceDestroyed to every known surface's callbacks and forgets them all, so a later
     * showSurfaces starts their lifecycle over.
     */
    void hideSurfaces() {
        for (SurfaceView surface : surfaces) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceDestroyed(holder);
        }
        surfaces.clear();
    }

    /** Draws the top activity and, above it, a showing dialog. */
    Bitmap draw() {
        View decor = top().get().getWindow().getDecorView();
        // The size follows the decor view, which is 0 before layout; createBitmap rejects a 0
        // dimension, hence the minimum of 1 x 1.
        Bitmap screen = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Dims the activity with black at alpha 120 of 255 before the dialog is drawn over it.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            // Centres the dialog: for a screen 1080 wide and a dialog 900 wide, the shift is (1080
            // - 900) / 2 = 90.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        return screen;
    }

    Dialog topDialog() {
        // Robolectric's list can still hold dialogs that were dismissed, so the newest entry that
        // is still showing is taken, or null if none is.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    void screenshot(String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by the counter and the step, e.g. the first screenshot of play() is
        // target/screens/00-start.png.
        File file = new File(dir, String.format("%02d-%s.png", shot++, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /** A real touch, down then up, on the view's centre in the topmost window that holds it; `back` presses the back key. */
    void tap(String path) {
        // A showing dialog gets the back key, as it covers the activity.
        Dialog dialog = topDialog();
        if (path.equals("back")) {
            View window = dialog != null ? dialog.getWindow().getDecorView() : top().get().getWindow().getDecorView();
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        // The path is looked up in the dialog first, and only if it shows there does the dialog
        // become the root. Otherwise the activity's window is searched and gets the touch even
        // while a dialog is showing.
        View root = dialog != null ? find(dialog.getWindow().getDecorView(), path) : null;
        root = root != null ? dialog.getWindow().getDecorView() : top().get().getWindow().getDecorView();
        View view = find(root, path);
        if (view == null) throw new IllegalArgumentException("no view shows as " + path);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates, which is what the root's dispatchTouchEvent expects: a 200
        // x 100 view at (40, 300) is touched at (140, 350).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        // Advances the looper 80 ms between down and up, so the press lasts a moment and anything
        // posted meanwhile runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        // Same down time and position as the down event, so the views treat both events as one
        // gesture.
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    View find(View root, String path) {
        View view = root;
        // Each '/'-separated part is an id name in the app's package, and each search starts from
        // the previous match, so "b/c" means view c inside view b; an unknown name (id 0) or an
        // earlier miss gives null.
        for (String name : path.split("/")) {
            int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
            view = id == 0 || view == null ? null : view.findViewById(id);
        }
        // A view that is not shown, because it or an ancestor is hidden, counts as missing, so tap
        // throws for it.
        return view != null && view.isShown() ? view : null;
    }
}
