/*
 * Drives MyWatchFace's engine the way a Wear host would, with no real surface. start sets up the
 * service, makes its engine, and calls in order: creation with a Screen, window insets, the
 * low-bit property, the surface size and visibility. It then runs the main looper. Screen acts as
 * the SurfaceHolder; it gives a canvas only once created is set, and counts each posted frame.
 * play turns one step word into an engine callback, a broadcast or a timed wait, then drains the
 * looper. run reads steps from system properties and saves a PNG of the bitmap after each step.
 */
package com.velbetia.christmascountdowninteractivewatchface;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.TimeZone;

/**
 * Runs MyWatchFace as Wear OS runs it, under Robolectric, and saves what it shows. It plays the
 * wearer's steps from -Dface.steps and saves the screen after each as target/frames/NN-step.png:
 * <pre>mvn -q test -Dtest=WatchFaceHost -Dface.steps=wait=2,tap,cancel,ambient</pre>
 * Input: -Dface.size=WxH (400x400), -Dface.round=true|false, -Dface.lowbit=true|false.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceHost {

    /**
     * Extra time slept past a task's due time, so the following advanceBy moves the looper clock
     * beyond it and idle runs it; a tick due in 970 ms runs after about 1000 ms.
     */
    private static final long TICK_SLACK_MS = 30;

    /** The device's screen: a surface that draws into a bitmap once it exists, and counts frames. */
    static class Screen implements SurfaceHolder {
        /**
         * Every frame draws into this one bitmap, so it still holds the last frame when save
         * writes it.
         */
        final Bitmap bitmap;
        /**
         * Stays false until start has applied the insets and properties; until then lockCanvas
         * returns null and no frame is drawn.
         */
        boolean created;
        /**
         * Incremented in unlockCanvasAndPost, so it counts only frames that actually got a canvas.
         */
        int frames;

        Screen(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        /** The canvas of one frame. */
        Canvas newCanvas() {
            // RecordingScreen overrides this to record the calls instead of drawing them.
            return new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas() {
            return created ? newCanvas() : null;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames++;
        }

        @Override
        public Rect getSurfaceFrame() {
            // The frame always matches the bitmap, whatever size onSurfaceChanged was told.
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public Surface getSurface() {
            // No Surface exists; the stub engine draws only through lockCanvas.
            return null;
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }
    }

    /** Binds the face and hands its engine the screen, its shape and properties, as Wear does. */
    static CanvasWatchFaceService.Engine start(Screen screen, boolean round, boolean lowBit) {
        // setupService creates the service and runs its onCreate under Robolectric.
        MyWatchFace face = Robolectric.setupService(MyWatchFace.class);
        CanvasWatchFaceService.Engine engine = face.onCreateEngine();
        engine.onCreate(screen);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, lowBit);
        engine.onPropertiesChanged(properties);
        // Set only now, so any invalidate before this line finds no canvas; the surface change
        // that follows is the first point where a frame can be drawn.
        screen.created = true;
        engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888,
                screen.bitmap.getWidth(), screen.bitmap.getHeight());
        engine.onVisibilityChanged(true);
        // Runs whatever the callbacks posted to the main looper, so queued work finishes before
        // start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    /** Plays one of the wearer's steps. Returns false for a word it does not know. */
    static boolean play(CanvasWatchFaceService.Engine engine, String step) throws InterruptedException {
        if (step.startsWith("zone=")) {
            // The zone changes before the broadcast, so a receiver that reads the default zone
            // sees the new one; an unknown ID gives GMT, as TimeZone.getTimeZone does.
            TimeZone.setDefault(TimeZone.getTimeZone(step.substring("zone=".length())));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        } else if (step.startsWith("wait=")) {
            // Real time passes for the face's clock, and the looper's clock keeps up with it. A
            // tick runs a little after its time, as on a device, because the face works out the
            // next tick's delay only after it has drawn.
            long now = System.currentTimeMillis();
            // wait=3, for example, ends three seconds of real time from now.
            long end = now + Long.parseLong(step.substring("wait=".length())) * 1000;
            while (now < end) {
                // A zero time means no task is queued, and then the loop sleeps straight to the
                // end.
                long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
                // Otherwise it sleeps until the next task's uptime plus the slack: a task at 5000
                // with uptime 4200 gives 830 ms.
                long sleep = next == 0 ? end - now : next - SystemClock.uptimeMillis() + TICK_SLACK_MS;
                // Clamped to zero for an overdue task and to the time left in the wait.
                Thread.sleep(Math.max(0, Math.min(sleep, end - now)));
                long later = System.currentTimeMillis();
                // Moves the shadow uptime by exactly the real time that passed, so the looper
                // clock keeps step with the wall clock.
                ShadowSystemClock.advanceBy(Duration.ofMillis(later - now));
                shadowOf(Looper.getMainLooper()).idle();
                now = later;
            }
        } else if (step.equals("tap") || step.equals("touch") || step.equals("cancel")) {
            // Taps are delivered only when the face's style accepts them, as a host would do.
            if (engine.getWatchFaceStyle().getAcceptsTapEvents()) {
                int tapType = step.equals("tap") ? WatchFaceService.TAP_TYPE_TAP
                        : step.equals("touch") ? WatchFaceService.TAP_TYPE_TOUCH
                        : WatchFaceService.TAP_TYPE_TOUCH_CANCEL;
                Rect frame = engine.getHolder().getSurfaceFrame();
                // Every tap lands at the centre of the surface frame, for example (200, 200) on a
                // 400×400 screen.
                engine.onTapCommand(tapType, frame.centerX(), frame.centerY(), SystemClock.uptimeMillis());
            }
        } else if (step.equals("ambient") || step.equals("interactive")) {
            engine.onAmbientModeChanged(step.equals("ambient"));
        } else if (step.equals("tick")) {
            engine.onTimeTick();
        } else if (step.equals("hide") || step.equals("show")) {
            engine.onVisibilityChanged(step.equals("show"));
        } else {
            return false;
        }
        // The looper is drained after every step, so broadcasts and posted draws finish before the
        // caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    @Test
    public void run() throws Exception {
        String[] size = System.getProperty("face.size", "400x400").split("x");
        Screen screen = new Screen(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        CanvasWatchFaceService.Engine engine = start(screen,
                Boolean.getBoolean("face.round"), Boolean.getBoolean("face.lowbit"));
        // Relative to the working directory; old files are deleted first, so only this run's
        // frames remain.
        File frames = new File("target/frames");
        frames.mkdirs();
        for (File old : frames.listFiles()) {
            old.delete();
        }
        save(screen, frames, 0, "start");
        // An unset face.steps gives one empty step, which is skipped, so only the start frame is
        // saved.
        String[] steps = System.getProperty("face.steps", "").split(",");
        for (int index = 0; index < steps.length; index++) {
            String step = steps[index].trim();
            if (step.isEmpty()) {
                continue;
            }
            if (!play(engine, step)) {
                System.out.println("unknown step: " + step);
                continue;
            }
            // File numbers follow each step's position, so a skipped or unknown step leaves a gap
            // in the numbering.
            save(screen, frames, index + 1, step);
        }
    }

    private static void save(Screen screen, File folder, int index, String step) throws Exception {
        // Characters other than letters, digits, '=', '.', '_' and '-' become '_', so
        // zone=Asia/Kolkata at index 3 is saved as 03-zone=Asia_Kolkata.png.
        String name = String.format("%02d-%s.png", index, step.replaceAll("[^A-Za-z0-9=._-]", "_"));
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": " + step + ", " + screen.frames + " frames drawn");
    }
}
