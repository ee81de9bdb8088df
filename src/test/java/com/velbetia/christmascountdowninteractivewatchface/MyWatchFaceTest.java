/*
 * Checks what MyWatchFace draws by starting it through WatchFaceHost on a RecordingScreen, then
 * comparing that screen's record of the last frame with values the test works out itself. The
 * canvas records text, line, circle, rounded-box and bitmap calls instead of drawing them.
 * countdownAt and nowViewAt rebuild the expected texts from Calendar in the default zone: the
 * countdown to the next 25 December midnight, and the 12-hour clock with the date. A frame is
 * drawn at some unknown moment between two wall-clock readings, so shownBetween accepts it if any
 * whole second in that span gives the same texts. Tests that change the JVM-wide default zone
 * depend on restoreZone to put it back after each test.
 */
package com.velbetia.christmascountdowninteractivewatchface;

import static com.velbetia.christmascountdowninteractivewatchface.WatchFaceHost.play;
import static com.velbetia.christmascountdowninteractivewatchface.WatchFaceHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.wearable.watchface.CanvasWatchFaceService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.LongFunction;

/** Runs MyWatchFace as Wear joins it, through WatchFaceHost, and reads what its frames drew. */
@RunWith(RobolectricTestRunner.class)
public class MyWatchFaceTest {

    /**
     * Words expected after each countdown value, in drawn order; assertCountdown looks for them at
     * the odd text indices 1, 3, 5 and 7.
     */
    private static final List<String> LABELS = Arrays.asList("Days", "Hours", "Minutes", "Seconds");
    /**
     * Read when the test instance is built, before any test changes the default zone, so
     * restoreZone can put that zone back.
     */
    private final TimeZone originalZone = TimeZone.getDefault();

    /** One call the face made on a frame's canvas, with a copy of its paint. */
    static class Drawn {
        final String kind;
        final String text;
        /**
         * The call's numbers in argument order: left, top, width, height for a box, and left, top,
         * width for a bitmap, so tests read them by position.
         */
        final float[] at;
        final Paint paint;

        Drawn(String kind, String text, Paint paint, float... at) {
            this.kind = kind;
            this.text = text;
            // Without this copy, a later change to the same Paint object would also change records
            // already taken; a null paint stays null.
            this.paint = paint == null ? null : new Paint(paint);
            this.at = at;
        }
    }

    /** A screen whose canvas records the calls of the last frame and when each frame began. */
    static class RecordingScreen extends WatchFaceHost.Screen {
        /**
         * drawn holds only the last frame's calls, because newCanvas clears it, while frameTimes
         * keeps one entry for every frame.
         */
        final List<Drawn> drawn = new ArrayList<>();
        final List<Long> frameTimes = new ArrayList<>();

        RecordingScreen(int width, int height) {
            super(width, height);
        }

        @Override
        Canvas newCanvas() {
            // Cleared as each frame begins, so after a step the list describes only the newest
            // frame; lockCanvas calls this only once the screen is created.
            drawn.clear();
            // Wall-clock time at which the frame's canvas was handed out; the tick test checks
            // that these times fall just after whole seconds.
            frameTimes.add(System.currentTimeMillis());
            // The overridden calls only record and never reach the bitmap; any call not overridden
            // here goes to the real Canvas and is not recorded.
            return new Canvas(bitmap) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.add(new Drawn("text", text, paint, x, y));
                }

                @Override
                public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                    drawn.add(new Drawn("line", null, paint, startX, startY, stopX, stopY));
                }

                @Override
                public void drawCircle(float cx, float cy, float radius, Paint paint) {
                    drawn.add(new Drawn("circle", null, paint, cx, cy, radius));
                }

                @Override
                public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                    // Only drawRoundRect is recorded as a box; the rect's corners are turned into
                    // width and height.
                    drawn.add(new Drawn("box", null, paint, rect.left, rect.top, rect.width(), rect.height()));
                }

                @Override
                public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                    // The third number is the bitmap's width; its height is not recorded.
                    drawn.add(new Drawn("bitmap", null, paint, left, top, bitmap.getWidth()));
                }
            };
        }

        /**
         * Keeps the calls of one kind in drawn order, so index 0 is the first such call of the
         * frame.
         */
        List<Drawn> of(String kind) {
            List<Drawn> found = new ArrayList<>();
            for (Drawn call : drawn) {
                if (call.kind.equals(kind)) {
                    found.add(call);
                }
            }
            return found;
        }

        List<String> texts() {
            List<String> texts = new ArrayList<>();
            for (Drawn call : of("text")) {
                texts.add(call.text);
            }
            return texts;
        }

        /** The hands: lines from the centre of the screen. */
        int hands() {
            int hands = 0;
            for (Drawn line : of("line")) {
                // Counts lines whose start point equals the centre exactly, for example (200, 200)
                // on a 400×400 screen; the end point is not checked.
                if (line.at[0] == bitmap.getWidth() / 2f && line.at[1] == bitmap.getHeight() / 2f) {
                    hands++;
                }
            }
            return hands;
        }
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(originalZone);
    }

    /** The first 25 December 00:00 after the given time. */
    private static long nextChristmas(long millis) {
        // Both calendars use the default zone, so the result is local midnight and follows any
        // zone change a test makes.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(millis);
        Calendar christmas = Calendar.getInstance();
        // clear() zeroes the hour, minute, second and millisecond, which set(year, month, day)
        // would otherwise keep from the current time.
        christmas.clear();
        christmas.set(now.get(Calendar.YEAR), Calendar.DECEMBER, 25);
        // At or after 25 December 00:00 this year's date is not after now, so the target moves a
        // year on; at exactly 00:00:00 the next Christmas is a year ahead.
        if (!christmas.after(now)) {
            christmas.add(Calendar.YEAR, 1);
        }
        return christmas.getTimeInMillis();
    }

    /** The four values that the countdown shows at the given time, to the next 25 December 00:00. */
    private static List<String> countdownAt(long millis) {
        // Each time is cut to whole seconds before subtracting, so a partly passed second counts
        // as whole: 10.5 s left gives 11. For example, 90061 s gives 1, 01, 01, 01.
        long seconds = nextChristmas(millis) / 1000 - millis / 1000;
        return Arrays.asList(String.valueOf(seconds / 86400), String.format("%02d", seconds / 3600 % 24),
                String.format("%02d", seconds / 60 % 60), String.format("%02d", seconds % 60));
    }

    /** The hour on a 12-hour clock, the minute, "Now" and the date, as the Now view draws them. */
    private static List<String> nowViewAt(long millis) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(millis);
        // Calendar.HOUR runs from 0 to 11, so noon and midnight both give 0, which is shown as 12.
        int hour = now.get(Calendar.HOUR);
        // Locale.ENGLISH fixes the month names whatever the JVM's locale, so 5 December gives "5
        // December".
        SimpleDateFormat date = new SimpleDateFormat("d MMMM", Locale.ENGLISH);
        return Arrays.asList(String.format("%02d", hour == 0 ? 12 : hour),
                String.format("%02d", now.get(Calendar.MINUTE)), "Now", date.format(now.getTime()));
    }

    /** The countdown's values with its words, as a frame draws them at some time from before to after. */
    private static void assertCountdown(RecordingScreen screen, long before, long after) {
        // Expects texts 0 to 7 as value and word pairs and texts 8 to 10 as the fixed words; a
        // frame with fewer texts fails with an index error, not an assertion.
        List<String> texts = screen.texts();
        List<String> values = new ArrayList<>();
        for (int index = 0; index < 4; index++) {
            assertEquals(LABELS.get(index), texts.get(2 * index + 1));
            values.add(texts.get(2 * index));
        }
        assertEquals(Arrays.asList("Only", "until", "CHRISTMAS"), texts.subList(8, 11));
        assertTrue(values + " at " + before, shownBetween(values, before, after, MyWatchFaceTest::countdownAt));
    }

    private static void assertNowView(RecordingScreen screen, long before, long after) {
        List<String> texts = screen.texts();
        // The whole text list is compared, so any extra or missing text fails.
        assertTrue(texts + " at " + before, shownBetween(texts, before, after, MyWatchFaceTest::nowViewAt));
    }

    /** Whether a view at some second from before to after gives what was drawn. */
    private static boolean shownBetween(List<String> drawn, long before, long after, LongFunction<List<String>> view) {
        // Tries before, before + 1 s and so on, and also after itself through Math.min, so both
        // ends are always tried. For example, before 10.2 s and after 11.7 s try 10.2, 11.2 and
        // 11.7.
        for (long time = before; time < after + 1000; time += 1000) {
            if (drawn.equals(view.apply(Math.min(time, after)))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void countdownFaceDrawsTheTimeLeftUntilChristmas() {
        RecordingScreen screen = new RecordingScreen(400, 400);
        // The times read around start bound the moment the first frame was drawn, for
        // assertCountdown.
        long before = System.currentTimeMillis();
        CanvasWatchFaceService.Engine engine = start(screen, false, false);
        long after = System.currentTimeMillis();

        assertTrue(engine.getWatchFaceStyle().getAcceptsTapEvents());
        assertFalse(engine.getWatchFaceStyle().getShowSystemUiTime());
        // Only one frame, because the screen gives no canvas until start sets created, so any
        // earlier invalidate draws nothing.
        assertEquals(1, screen.frames);
        List<String> kinds = new ArrayList<>();
        // subList(0, 9) throws if the frame made fewer than nine calls.
        for (Drawn call : screen.drawn.subList(0, 9)) {
            kinds.add(call.kind);
        }
        // Red image, second, minute and hour hands, blue image, three rings, the first box.
        assertEquals(Arrays.asList("bitmap", "line", "line", "line", "bitmap", "circle", "circle", "circle", "box"),
                kinds);
        assertEquals(4, screen.of("box").size());
        assertCountdown(screen, before, after);
        // The words are drawn in the given font.
        assertTrue(screen.of("text").get(8).paint.getTypeface() != null);
    }

    @Test
    @Config(instrumentedPackages = "com.velbetia.christmascountdowninteractivewatchface")
    public void countdownMovesOnToNextChristmasOnceChristmasMidnightPasses() throws Exception {
        // Here the face reads the time from the looper's clock, which the test can move.
        RecordingScreen screen = new RecordingScreen(400, 400);
        CanvasWatchFaceService.Engine engine = start(screen, false, false);
        // The test itself still reads the real time, by which the face set its target at creation.
        long christmas = nextChristmas(System.currentTimeMillis());
        // Moves uptime to one second past the real-time Christmas midnight. The tick then draws
        // the countdown to the following year, which assertCountdown works out from that same
        // uptime.
        ShadowSystemClock.advanceBy(Duration.ofMillis(christmas + 1000 - SystemClock.uptimeMillis()));
        play(engine, "tick");
        assertCountdown(screen, SystemClock.uptimeMillis(), SystemClock.uptimeMillis());
    }

    @Test
    public void tapTogglesTheNowViewAndACancelReturnsToTheCountdown() throws Exception {
        RecordingScreen screen = new RecordingScreen(400, 400);
        CanvasWatchFaceService.Engine engine = start(screen, false, false);

        long before = System.currentTimeMillis();
        // A tap switches to the Now view, whose frame has two boxes instead of four.
        play(engine, "tap");
        assertNowView(screen, before, System.currentTimeMillis());
        assertEquals(2, screen.of("box").size());

        int frames = screen.frames;
        // A touch alone must not draw, so the frame count must not change.
        play(engine, "touch");
        assertEquals(frames, screen.frames);

        before = System.currentTimeMillis();
        play(engine, "tap");
        assertCountdown(screen, before, System.currentTimeMillis());

        // From the Now view, a cancel returns to the countdown, and a second cancel while already
        // on the countdown keeps it there.
        play(engine, "tap");
        play(engine, "cancel");
        assertTrue(screen.texts().contains("CHRISTMAS"));
        play(engine, "cancel");
        assertTrue(screen.texts().contains("CHRISTMAS"));
    }

    @Test
    public void ambientHidesTheSecondHandAndLowBitScreensDropAntiAliasing() throws Exception {
        RecordingScreen screen = new RecordingScreen(400, 400);
        // Low-bit is on from the start, yet the interactive frame must still have all three hands.
        CanvasWatchFaceService.Engine engine = start(screen, false, true);
        assertEquals(3, screen.hands());
        // The tap first puts the face in the Now view, so the CHRISTMAS check shows that ambient
        // returns to the countdown.
        play(engine, "tap");

        play(engine, "ambient");
        assertTrue(screen.texts().contains("CHRISTMAS"));
        assertEquals(2, screen.hands());
        // With low-bit on, every paint in the ambient frame must have anti-aliasing off; calls
        // drawn with a null paint are allowed.
        for (Drawn call : screen.drawn) {
            assertTrue(call.kind + " " + call.text, call.paint == null || !call.paint.isAntiAlias());
        }

        int frames = screen.frames;
        // In ambient mode each onTimeTick from the host must draw exactly one frame.
        play(engine, "tick");
        assertEquals(frames + 1, screen.frames);

        play(engine, "interactive");
        assertEquals(3, screen.hands());
        // Back in interactive mode, every paint must be anti-aliased again.
        for (Drawn call : screen.drawn) {
            assertTrue(call.kind + " " + call.text, call.paint == null || call.paint.isAntiAlias());
        }
    }

    @Test
    public void ticksOnceASecondOnWholeSecondsOnlyWhileVisibleAndInteractive() throws Exception {
        RecordingScreen screen = new RecordingScreen(400, 400);
        CanvasWatchFaceService.Engine engine = start(screen, false, false);
        // Hidden first, so that the show after the sleep is a real change of visibility at a
        // moment the test picks.
        play(engine, "hide");
        // Shown in the middle of a second, so that only aligned ticks land just after whole seconds.
        Thread.sleep(1500 - System.currentTimeMillis() % 1000);
        // The sleep always ends half past a second; from x.300 it sleeps 1200 ms and lands on
        // x.500. Ticks timed from the show rather than aligned would fall near x.500 and fail the
        // 400 ms check.
        play(engine, "show");
        int shown = screen.frames;

        // wait=3 runs three seconds of real time through the looper, so exactly three ticks must
        // draw.
        play(engine, "wait=3");
        assertEquals(3, screen.frames - shown);
        for (long time : screen.frameTimes.subList(screen.frameTimes.size() - 3, screen.frameTimes.size())) {
            // Each tick must fall under 400 ms past a whole second; the host's slack and the
            // drawing itself add a little delay after the whole second.
            assertTrue("tick at " + time % 1000 + " ms", time % 1000 < 400);
        }

        // For each way of stopping, the face is first made visible and interactive again, then a
        // second must pass with no frame.
        for (String stop : new String[] {"hide", "ambient"}) {
            play(engine, "show");
            play(engine, "interactive");
            play(engine, stop);
            int frames = screen.frames;
            play(engine, "wait=1");
            assertEquals(stop, frames, screen.frames);
        }

        play(engine, "show");
        play(engine, "interactive");
        // After onDestroy, no scheduled tick may draw, even though the face was left visible and
        // interactive.
        engine.onDestroy();
        int frames = screen.frames;
        play(engine, "wait=1");
        assertEquals(frames, screen.frames);
    }

    /**
     * Counts the receivers registered with the application for ACTION_TIMEZONE_CHANGED, taken from
     * Robolectric's record of registrations.
     */
    private static int timeZoneReceivers() {
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_TIMEZONE_CHANGED)) {
                receivers++;
            }
        }
        return receivers;
    }

    @Test
    public void timeZoneChangeMovesTheClockWhileTheFaceIsShown() throws Exception {
        // Starts in UTC so that the change to Asia/Kolkata moves the clock; restoreZone puts the
        // original zone back.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        RecordingScreen screen = new RecordingScreen(400, 400);
        CanvasWatchFaceService.Engine engine = start(screen, false, false);
        assertEquals(1, timeZoneReceivers());
        play(engine, "show");
        // A second show while already shown must not register a second receiver.
        assertEquals(1, timeZoneReceivers());

        // play sets the new default zone before it broadcasts, and nowViewAt reads that same
        // default zone, so the Now view must show Kolkata time.
        play(engine, "zone=Asia/Kolkata");
        long before = System.currentTimeMillis();
        play(engine, "tap");
        assertNowView(screen, before, System.currentTimeMillis());

        play(engine, "hide");
        // Hiding must unregister the receiver, and hiding again must neither fail nor leave a
        // receiver behind.
        assertEquals(0, timeZoneReceivers());
        play(engine, "hide");
        assertEquals(0, timeZoneReceivers());
    }

    @Test
    public void roundScreensLeaveOutTheOuterRingAndOtherShapesAreCentredSquares() {
        RecordingScreen round = new RecordingScreen(400, 400);
        start(round, true, false);
        // On a round screen only two rings are drawn instead of three.
        assertEquals(2, round.of("circle").size());

        RecordingScreen tall = new RecordingScreen(400, 450);
        start(tall, false, false);
        List<Drawn> circles = tall.of("circle");
        assertEquals(3, circles.size());
        // On a 400×450 screen the first ring's radius is 200, half of the shorter side.
        assertEquals(200f, circles.get(0).at[2], 0.01f);
        Drawn red = tall.of("bitmap").get(0);
        // The red image sits in a 400 square centred on the long side: (450 - 400) / 2 = 25 from
        // the top.
        assertEquals(Arrays.asList(0f, 25f), Arrays.asList(red.at[0], red.at[1]));
        // "Only" stands half its size above the boxes and "until" its size below them.
        Drawn box = tall.of("box").get(0);
        List<Drawn> texts = tall.of("text");
        assertEquals(box.at[1] - 12, texts.get(8).at[1], 0.01f);
        assertEquals(box.at[1] + box.at[3] + 14, texts.get(9).at[1], 0.01f);

        RecordingScreen wide = new RecordingScreen(450, 400);
        start(wide, false, false);
        // A 450×400 screen gives the same radius, with the image 25 in from the left instead.
        assertEquals(200f, wide.of("circle").get(0).at[2], 0.01f);
        red = wide.of("bitmap").get(0);
        assertEquals(Arrays.asList(25f, 0f), Arrays.asList(red.at[0], red.at[1]));
    }

    @Test
    public void layoutFitsFourBoxesAndTwoClockBoxesInTheInnerImage() throws Exception {
        RecordingScreen screen = new RecordingScreen(400, 400);
        CanvasWatchFaceService.Engine engine = start(screen, false, false);
        Drawn blue = screen.of("bitmap").get(1);
        // The blue image is 304 wide at (48, 48), so it is 48 in from each side: 48 + 304 + 48 =
        // 400.
        assertEquals(Arrays.asList(48f, 48f, 304f), Arrays.asList(blue.at[0], blue.at[1], blue.at[2]));
        List<Drawn> boxes = screen.of("box");
        for (int index = 0; index < 4; index++) {
            float[] box = boxes.get(index).at;
            // Four 56.6-wide boxes and three 7 gaps span 247.4, leaving (304 - 247.4) / 2 = 28.3
            // on each side. Box 1 therefore starts at 48 + 28.3 + 63.6 = 139.9.
            assertEquals(48 + 28.3f + index * (56.6f + 7), box[0], 0.01f);
            // The box height is 1.5 times its width: 56.6 × 1.5 = 84.9.
            assertEquals(48 + 95.4f, box[1], 0.01f);
            assertEquals(56.6f, box[2], 0.01f);
            assertEquals(84.9f, box[3], 0.01f);
        }

        play(engine, "tap");
        boxes = screen.of("box");
        // In the Now view the clock boxes are 84.9 wide, the countdown boxes' height, and both
        // share one top.
        assertEquals(84.9f, boxes.get(0).at[2], 0.01f);
        assertEquals(boxes.get(0).at[1], boxes.get(1).at[1], 0.01f);
        // The two clock boxes and their gap are centred.
        assertEquals(400f, boxes.get(0).at[0] + boxes.get(1).at[0] + boxes.get(1).at[2], 0.01f);
    }

    @Test
    public void countdownPadsHoursMinutesAndSecondsToTwoDigits() {
        // A zone whose local time is now 18:55:52, so 5 h 4 min 8 s are left in the day.
        long day = TimeUnit.DAYS.toMillis(1);
        long now = System.currentTimeMillis();
        // Picks the offset that makes local time 18:55:52 now, modulo a day; if UTC is now
        // 10:00:00, the offset is 8 h 55 min 52 s.
        long offset = Math.floorMod(TimeUnit.HOURS.toMillis(18) + TimeUnit.SECONDS.toMillis(55 * 60 + 52) - now, day);
        // Offsets above half a day become negative, keeping them within ±12 h; the int cast holds
        // because a day is far below 2^31 ms.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Padding"));
        RecordingScreen screen = new RecordingScreen(400, 400);
        start(screen, false, false);
        List<String> texts = screen.texts();
        // Text 2 holds the hours and text 4 the minutes; 5 h 4 min left must draw "05" and "04",
        // not "5" and "4".
        assertEquals(Arrays.asList("05", "04"), Arrays.asList(texts.get(2), texts.get(4)));
        // The seconds start at 08 and fall as time passes before the frame, so any of 01 to 08 is
        // accepted; the leading zero is still required.
        assertTrue(texts.get(6), texts.get(6).matches("0[1-8]"));
    }
}
