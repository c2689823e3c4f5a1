package com.jaldetor.ultimatepredator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: runs the app with Robolectric as its host, `mvn test -Dtest=Play [-Dtaps="a b/c"]`.
 * It does the host's part only: launches the manifest's launcher activity, gives the drawing
 * surfaces a paced surface, draws frames, starts the app's own activities from their intents,
 * delivers touches and saves what the screen shows in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Play.PacedSurfaceView.class)
public class Play {
    static final int FRAME_MS = 40;
    static final int STEP_MS = 6000;

    /** A surface whose lockCanvas waits for the next frame, as a real surface does. */
    @Implements(SurfaceView.class)
    public static class PacedSurfaceView extends ShadowSurfaceView {
        final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                try {
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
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

    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<SurfaceView> surfaces = new ArrayList<>();
    int shot = 0;

    @Test
    public void play() throws Exception {
        push(launcherIntent());
        passTime();
        screenshot("start");
        String taps = System.getProperty("taps", "").trim();
        for (String name : taps.isEmpty() ? new String[0] : taps.split("[ ,]+")) {
            if (stack.isEmpty()) break;
            tap(name);
            passTime();
            if (!stack.isEmpty()) screenshot(name.replace('/', '-'));
        }
        while (!stack.isEmpty()) finishTop(stack.get(stack.size() - 1));
    }

    /** The manifest's launcher activity, as the home screen starts it. */
    static Intent launcherIntent() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        return launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    void push(Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            top().pause();
            hideSurfaces();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
        if (!stack.isEmpty()) top().stop();
        stack.add(next);
    }

    ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    void finishTop(ActivityController<? extends Activity> controller) {
        hideSurfaces();
        controller.pause();
        stack.remove(controller);
        if (!stack.isEmpty()) top().restart().resume();
        controller.stop().destroy();
    }

    /** Lets time pass frame by frame: the looper's clock, real time for the surfaces, a frame drawn each step. */
    void passTime() throws Exception {
        for (int t = 0; t < STEP_MS && !stack.isEmpty(); t += FRAME_MS) {
            Thread.sleep(FRAME_MS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            Activity activity = top().get();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && activity.getPackageName().equals(started.getComponent().getPackageName())) {
                push(started);
            } else if (activity.isFinishing()) {
                finishTop(top());
            } else {
                showSurfaces(activity.getWindow().getDecorView());
                draw();
            }
        }
    }

    void showSurfaces(View view) {
        if (view instanceof SurfaceView && !surfaces.contains(view) && view.getWidth() > 0) {
            SurfaceView surface = (SurfaceView) view;
            surfaces.add(surface);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) showSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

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
        Bitmap screen = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        return screen;
    }

    Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    void screenshot(String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", shot++, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /** A real touch, down then up, on the view's centre in the topmost window that holds it. */
    void tap(String path) {
        Dialog dialog = topDialog();
        View root = dialog != null ? find(dialog.getWindow().getDecorView(), path) : null;
        root = root != null ? dialog.getWindow().getDecorView() : top().get().getWindow().getDecorView();
        View view = find(root, path);
        if (view == null) throw new IllegalArgumentException("no view shows as " + path);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    View find(View root, String path) {
        View view = root;
        for (String name : path.split("/")) {
            int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
            view = id == 0 || view == null ? null : view.findViewById(id);
        }
        return view != null && view.isShown() ? view : null;
    }
}
