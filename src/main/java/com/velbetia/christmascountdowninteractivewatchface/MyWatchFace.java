package com.velbetia.christmascountdowninteractivewatchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Analog watch face with seconds and a Christmas countdown. In ambient mode, the seconds aren't
 * displayed. On devices with low-bit ambient mode, the text is drawn without anti-aliasing in
 * ambient mode.
 */
public class MyWatchFace extends CanvasWatchFaceService {

    /**
     * Update rate in milliseconds for interactive mode. We update once a second to advance the
     * second hand.
     */
    private static final long INTERACTIVE_UPDATE_RATE_MS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Handler message id for updating the time periodically in interactive mode.
     */
    private static final int MSG_UPDATE_TIME = 0;


    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * Holds the engine only weakly, so queued messages do not keep it alive. Messages that arrive
     * after the engine has been collected are dropped.
     */
    private static class EngineHandler extends Handler {
        private final WeakReference<MyWatchFace.Engine> mWeakReference;

        public EngineHandler(MyWatchFace.Engine reference) {
            mWeakReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            MyWatchFace.Engine engine = mWeakReference.get();
            if (engine != null) {
                switch (msg.what) {
                    case MSG_UPDATE_TIME:
                        engine.handleUpdateTimeMessage();
                        break;
                }
            }
        }
    }

    private class Engine extends CanvasWatchFaceService.Engine {

        Paint mBackgroundPaint;
        Paint mHandHourPaint; //hour hand
        Paint mHandMinPaint; //min hand
        Paint mHandSecPaint; //sec hand
        Paint mPaintCountdownTextValue; //the number value for the countdown info
        Paint mPaintNowTextValue; //the number value for the now clock
        Paint mPaintCountdownTextInfo;//the text info for countdown info
        Paint mPaintCountdownLine;//the line under count down value
        Paint mPaintCountdownBox;//the rect Box
        Paint mOnlyPaint;//the text "Only"
        Paint mUntilPaint;//the text "until"
        Paint mChristmasPaint;//the text "Christmas"
        Paint mPaintCircles; //paint used for the background orbits
        boolean mAmbient;
        Calendar mCalendar;
        Calendar christmasCalendar;

        Bitmap mBackgroundRedBitmap;
        Bitmap mBackgroundBlueBitmap;
        //scaled bitmaps for the best fit for surface
        Bitmap mBackgroundRedScaledBitmap=null;
        Bitmap mBackgroundBlueScaledBitmap=null;
        boolean mLowBitAmbient;

        //some default margins
        float blue_margin = 0; //0.12 * 400 => 48
        float hour_margin = 0; //0.08 * 400 => 32
        //start from center to details (or speacific stroke)
        float hour_stroke_dp = 6;
        float hour_stroke_px = 6;
        float min_margin = 0; //0.04 * 400 => 16
        float min_stroke_dp = 3;
        float min_stroke_px = 3;
        float sec_margin = 0; //0
        float sec_stroke_dp = 1;
        float sec_stroke_px = 1;

        int blue_dimension; //ir width and height for inner blue image
        //
        String[] countdown_infos = {"Days", "Hours", "Minutes", "Seconds"};
        //control te size of the box
        float countdown_box_margin = 10; //top., left, right, bottom
        float countdown_box_height = 90;
        float countdown_box_width = 60;
        //where is the start of the first box element
        float countdown_box_margin_left = 60;
        float countdown_box_margin_top = 0;
        //the line, the text,....
        float countdown_line_margin_top = 60;
        float countdown_line_margin_left = 10; //increment from box
        float countdown_line_length = 10;
        float countdown_text_value_margin_top = 0; //increment from box
        float countdown_text_value_margin_left = 0; //increment from box top left
        float countdown_text_value_font_size = 26;
        float countdown_text_info_margin_top = 0; //increment from box top left
        float countdown_text_info_margin_left = 0; //increment from box top left
        float countdown_text_info_font_size = 10;

        float now_text_value_font_size = 36;
        //placement
        int only_text_size = 24;
        int until_text_size = 14;
        int christmas_text_size = 30;

        float only_text_margin_top;
        float until_text_margin_top;
        float christmas_text_margin_top;

        float now_box_margin;
        float now_box_height;
        float now_box_width;
        float now_box_margin_top;
        float now_box_margin_left;
        float now_text_value_margin_left;
        float now_text_value_margin_top; //same with text height : now_text_value_font_size;

        boolean is_tapped = false;

        boolean mIsRound = false;

        /* Handler to update the time once a second in interactive mode. */
        final Handler mUpdateTimeHandler = new EngineHandler(this);

        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the clock calendar follows the new zone. The countdown target keeps the
                // zone it was built in.
                mCalendar.setTimeZone(TimeZone.getDefault());
                invalidate();
            }
        };

        boolean mRegisteredTimeZoneReceiver = false;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // Taps are accepted so that onTapCommand receives them. The system clock is hidden
            // because the face draws its own.
            setWatchFaceStyle(new WatchFaceStyle.Builder(MyWatchFace.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setAcceptsTapEvents(true)
                    .build());
            Resources resources = MyWatchFace.this.getResources();

            // The cast throws ClassCastException unless the resource decodes to a BitmapDrawable.
            Drawable backgroundRed = resources.getDrawable(R.drawable.bg_rosu, null);
            mBackgroundRedBitmap = ((BitmapDrawable) backgroundRed).getBitmap();

            Drawable backgroundBlue = resources.getDrawable(R.drawable.bg_blue, null);
            mBackgroundBlueBitmap = ((BitmapDrawable) backgroundBlue).getBitmap();

            mBackgroundPaint = new Paint();
            mBackgroundPaint.setColor(resources.getColor(R.color.analog_background));

            //hands for the watch
            mHandHourPaint = new Paint();
            mHandHourPaint.setColor(resources.getColor(R.color.analog_hands));
            mHandHourPaint.setStrokeWidth(hour_stroke_dp);
            mHandHourPaint.setAntiAlias(true);
            mHandHourPaint.setStrokeCap(Paint.Cap.SQUARE);
            mHandMinPaint = new Paint();
            mHandMinPaint.setColor(resources.getColor(R.color.analog_hands));
            mHandMinPaint.setStrokeWidth(min_stroke_dp);
            mHandMinPaint.setAntiAlias(true);
            mHandMinPaint.setStrokeCap(Paint.Cap.SQUARE);
            mHandSecPaint = new Paint();
            mHandSecPaint.setColor(resources.getColor(R.color.analog_hands));
            mHandSecPaint.setStrokeWidth(sec_stroke_dp);
            mHandSecPaint.setAntiAlias(true);
            mHandSecPaint.setStrokeCap(Paint.Cap.SQUARE);
            mPaintCircles = new Paint();
            mPaintCircles.setColor(resources.getColor(R.color.circles));
            mPaintCircles.setStrokeWidth(resources.getDimension(R.dimen.circles));
            mPaintCircles.setAntiAlias(true);
            mPaintCircles.setStyle(Paint.Style.STROKE);

            //counters
            mPaintCountdownBox = new Paint();
            mPaintCountdownBox.setColor(resources.getColor(R.color.countdown_box));
            // Alpha is out of 255: 89 is about 35 % and 125 about 49 %, so the background shows
            // through.
            mPaintCountdownBox.setAlpha(89);
            mPaintCountdownBox.setAntiAlias(true);
            mPaintCountdownBox.setStyle(Paint.Style.FILL);
            mPaintCountdownLine = new Paint();
            mPaintCountdownLine.setColor(resources.getColor(R.color.countdown_box));
            mPaintCountdownLine.setAlpha(125);
            mPaintCountdownLine.setAntiAlias(true);
            mPaintCountdownLine.setStyle(Paint.Style.FILL);
            mPaintCountdownLine.setStrokeCap(Paint.Cap.SQUARE);

            mPaintCountdownTextValue = new Paint();
            mPaintCountdownTextValue.setColor(resources.getColor(R.color.countdown_box));
            mPaintCountdownTextValue.setAntiAlias(true);
            mPaintCountdownTextValue.setTextAlign(Paint.Align.CENTER);
            mPaintCountdownTextValue.setTextSize(countdown_text_value_font_size);
            // A zero-offset shadow draws a soft dark glow around the digits.
            mPaintCountdownTextValue.setShadowLayer(20f, 0, 0, Color.argb(100, 0, 0, 0));

            mPaintCountdownTextInfo = new Paint();
            mPaintCountdownTextInfo.setColor(resources.getColor(R.color.countdown_box));
            mPaintCountdownTextInfo.setAntiAlias(true);
            mPaintCountdownTextInfo.setTextAlign(Paint.Align.CENTER);
            mPaintCountdownTextInfo.setTextSize(countdown_text_info_font_size);
            mPaintCountdownTextInfo.setShadowLayer(5f, 0, 0, Color.argb(100, 0, 0, 0));

            //set the fonts
            Typeface showgttf = Typeface.createFromAsset(getAssets(), "showg.ttf");
            mOnlyPaint = new Paint();
            mOnlyPaint.setColor(resources.getColor(R.color.countdown_box));
            mOnlyPaint.setAntiAlias(true);
            mOnlyPaint.setTextAlign(Paint.Align.CENTER);
            mOnlyPaint.setTextSize(only_text_size);
            mOnlyPaint.setTypeface(showgttf);
            mUntilPaint = new Paint();
            mUntilPaint.setColor(resources.getColor(R.color.countdown_box));
            mUntilPaint.setAntiAlias(true);
            mUntilPaint.setTextAlign(Paint.Align.CENTER);
            mUntilPaint.setTextSize(until_text_size);
            mUntilPaint.setTypeface(showgttf);
            mChristmasPaint = new Paint();
            mChristmasPaint.setColor(resources.getColor(R.color.countdown_box));
            mChristmasPaint.setAntiAlias(true);
            mChristmasPaint.setTextAlign(Paint.Align.CENTER);
            mChristmasPaint.setTextSize(christmas_text_size);
            mChristmasPaint.setTypeface(showgttf);


            mCalendar = Calendar.getInstance();//current time
            // Roll the target over to next year only from the 25th of December onwards.
            // Calendar.MONTH is zero-based and December is the last month, so ">=" matches
            // December only. This is computed when the engine is created, and onDraw moves the
            // target on a year once Christmas midnight passes.
            int christmas_year = mCalendar.get(Calendar.YEAR) + (mCalendar.get(Calendar.MONTH) >= Calendar.DECEMBER && mCalendar.get(Calendar.DAY_OF_MONTH) >= 25 ? 1 : 0);
            christmasCalendar = Calendar.getInstance();
            // Midnight in the default time zone at creation time. The seconds counter in onDraw
            // counts down to this instant.
            christmasCalendar.set(christmas_year, Calendar.DECEMBER, 25, 0, 0, 0);
            mPaintNowTextValue = new Paint();
            mPaintNowTextValue.setColor(resources.getColor(R.color.countdown_box));
            mPaintNowTextValue.setAntiAlias(true);
            mPaintNowTextValue.setTextAlign(Paint.Align.CENTER);
            mPaintNowTextValue.setTextSize(now_text_value_font_size);
            mPaintNowTextValue.setShadowLayer(20f, 0, 0, Color.argb(100, 0, 0, 0));

        }

        @Override
        public void onDestroy() {
            // Drop any queued tick so none arrives after the engine is gone.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            super.onDestroy();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // Act only on an actual change. On low-bit ambient screens, anti-aliasing is switched
            // off while ambient and back on when interactive.
            if (mAmbient != inAmbientMode) {
                mAmbient = inAmbientMode;
                if (mLowBitAmbient) {
                    mHandHourPaint.setAntiAlias(!inAmbientMode);
                    mHandMinPaint.setAntiAlias(!inAmbientMode);
                    mHandSecPaint.setAntiAlias(!inAmbientMode);
                    //add your paints here
                    mPaintCountdownBox.setAntiAlias(!inAmbientMode);
                    mPaintCountdownTextInfo.setAntiAlias(!inAmbientMode);
                    mPaintCountdownTextValue.setAntiAlias(!inAmbientMode);
                    mPaintNowTextValue.setAntiAlias(!inAmbientMode);
                    mPaintCircles.setAntiAlias(!inAmbientMode);
                    mPaintCountdownLine.setAntiAlias(!inAmbientMode);
                    mBackgroundPaint.setAntiAlias(!inAmbientMode);
                    mChristmasPaint.setAntiAlias(!inAmbientMode);
                    mOnlyPaint.setAntiAlias(!inAmbientMode);
                    mUntilPaint.setAntiAlias(!inAmbientMode);
                }
                invalidate();
            }

            /* Check and trigger whether or not timer should be running (only in active mode). */
            updateTimer();
        }

        int general_margin_top = 0;
        int general_margin_left = 0;

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d("ChristmasCountdown", "onSurfaceChanged width: " + width + " height: " + height);
            //make sure we are perfect circles
            int min_dimesion = Math.min(width, height);
            general_margin_top = (height - min_dimesion) / 2;
            general_margin_left = (width - min_dimesion) / 2;
            //start painting
            //for airband, the large margin for round.. must change
            sec_margin = 0;
            // Ring insets as fractions of the square. At 400 px these are 16, 32 and 48, leaving
            // an inner image of 400 - 96 = 304.
            min_margin = (float) ((0.04) * min_dimesion);
            hour_margin = (float) ((0.08) * min_dimesion);
            blue_margin = (float) ((0.12) * min_dimesion);
            blue_dimension = (int) (min_dimesion - blue_margin * 2);
            Log.d("xmas", "blue dimension: " + blue_dimension);
            //custom countdown size according to inner image
            countdown_box_margin = blue_dimension / 40;
            // Four boxes plus three gaps, plus half a box of margin on each side, fill the inner
            // image exactly: 5 * width + 3 * gap = blue_dimension. With 304 and a gap of 7 this
            // gives (304 - 21) / 5 = 56.6.
            countdown_box_width = (blue_dimension - countdown_box_margin * 3) / 5; //minus 3 gaps (between the boxes) and divide by 5 (5 columns)
            // A 2:3 ratio. A width of 56.6 gives a height of 84.9.
            countdown_box_height = countdown_box_width / 2 * 3; //1 to 1.5 ration with width

            //where is the start of the first box element
            countdown_box_margin_left = countdown_box_width / 2;
            // blue_dimension / 2 is integer division. With 304 and a box width of 56.6, the boxes
            // start 152 - 56.6 = 95.4 px below the top of the inner image.
            countdown_box_margin_top = blue_dimension / 2 - countdown_box_width;
            //the line, the text,....
            countdown_line_margin_top = countdown_box_width;
            countdown_line_margin_left = countdown_box_margin; //increment from box
            countdown_line_length = countdown_box_width - countdown_box_margin * 2;
            countdown_text_value_margin_left = countdown_box_width / 2;
            countdown_text_value_margin_top = countdown_box_width - countdown_box_margin * 2; //increment from box
            //
            countdown_text_info_margin_left = countdown_box_width / 2;
            // The label baseline sits one and a half gaps above the bottom of the box.
            countdown_text_info_margin_top = (float) (countdown_box_height - countdown_box_margin * 1.5); //

            //formatting for the now situation
            now_box_margin = countdown_box_margin;
            // The clock boxes are square, with the box height as their side.
            now_box_width = countdown_box_height;
            now_box_height = countdown_box_height;
            // Center the two boxes and their gap on the middle of the inner image. The left edge
            // is half - w - m/2 and the right edge is half + w + m/2.
            now_box_margin_left = blue_dimension / 2 - now_box_width - now_box_margin / 2;
            now_box_margin_top = countdown_box_margin_top;

            now_text_value_margin_left = now_box_width / 2;
            // Places the baseline three and a half gaps above the bottom of the square box.
            now_text_value_margin_top = (float) (now_box_width - now_box_margin * 3.5); //same with text height : now_text_value_font_size;

            //position for the user text
            only_text_margin_top = general_margin_top + blue_margin + countdown_box_margin_top - only_text_size / 2;
            until_text_margin_top = general_margin_top + blue_margin + countdown_box_margin_top + countdown_box_height + until_text_size;
            christmas_text_margin_top = until_text_margin_top + christmas_text_size;
            //the position of the blue image inside, leave a margin
            //custom images (x2)
            if ((mBackgroundRedScaledBitmap == null)
                    || (mBackgroundRedScaledBitmap.getWidth() != width)
                    || (mBackgroundRedScaledBitmap.getHeight() != height)) {
                mBackgroundRedScaledBitmap = Bitmap.createScaledBitmap(mBackgroundRedBitmap,
                        min_dimesion,
                        min_dimesion,
                        true /* filter */);
            }
            if ((mBackgroundBlueScaledBitmap == null)
                    || (mBackgroundBlueScaledBitmap.getWidth() != width)
                    || (mBackgroundBlueScaledBitmap.getHeight() != height)) {
                mBackgroundBlueScaledBitmap = Bitmap.createScaledBitmap(mBackgroundBlueBitmap,
                        blue_dimension,
                        blue_dimension,
                        true /* filter */);
            }
            //custom line width for each layers
            hour_stroke_px = (dipToPixels(getApplicationContext(), hour_stroke_dp));
            min_stroke_px = (dipToPixels(getApplicationContext(), min_stroke_dp));
            sec_stroke_px = (dipToPixels(getApplicationContext(), sec_stroke_dp));
            mHandHourPaint.setStrokeWidth(hour_stroke_px);
            mHandMinPaint.setStrokeWidth(min_stroke_px);
            mHandSecPaint.setStrokeWidth(sec_stroke_px);
            Log.d("xmals", "strokes: " + hour_stroke_px + " " + min_stroke_px + " " + sec_stroke_px);
            super.onSurfaceChanged(holder, format, width, height);
        }

        /**
         * Captures tap event (and tap type). The {@link WatchFaceService#TAP_TYPE_TAP} case can be
         * used for implementing specific logic to handle the gesture.
         */
        @Override
        public void onTapCommand(@TapType int tapType, int x, int y, long eventTime) {
            switch (tapType) {
                case TAP_TYPE_TOUCH:
                    // The user has started touching the screen.
                    break;
                // A cancelled gesture always returns to the countdown view.
                case TAP_TYPE_TOUCH_CANCEL:
                    // The user has started a different gesture or otherwise cancelled the tap.
                    is_tapped = false;
                    invalidate();
                    break;
                case TAP_TYPE_TAP:
                    // The user has completed the tap gesture: toggle between countdown and clock.
                    Log.d("xmas", "TAP_TYPE_TAP");
                    // A completed tap toggles between the countdown and the digital clock.
                    is_tapped = !is_tapped;
                    invalidate();
                    break;
                default:
                    super.onTapCommand(tapType, x, y, eventTime);
                    break;
            }
        }


        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // Refresh the shared calendar every frame, because both views and the date text read
            // it.
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            int width = bounds.width();
            int height = bounds.height();

            // false shows the analog hands with the countdown. true shows the current hour, minute
            // and date.
            if (!is_tapped) {
                // Draw the background.
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mBackgroundPaint);
                // Draw the painting in the middle of the surface...
                canvas.drawBitmap(mBackgroundRedScaledBitmap, 0 + general_margin_left,
                        0 + general_margin_top, null);
                float centerX = width / 2f;
                float centerY = height / 2f;

                float seconds =
                        (mCalendar.get(Calendar.SECOND) + mCalendar.get(Calendar.MILLISECOND) / 1000f);
                // Radians clockwise from 12 o'clock. Below, sin gives x and -cos gives y, because
                // canvas y grows downwards.
                float secRot = seconds / 60f * (float) Math.PI * 2f;
                float minutes = mCalendar.get(Calendar.MINUTE) + seconds / 60f;
                float minRot = minutes / 60f * (float) Math.PI * 2f;
                // Calendar.HOUR is 0 to 11, so noon and midnight both start at 0. For 3:30 this
                // gives (3 + 0.5) / 12 * 2π = 7π/12.
                float hrRot = ((mCalendar.get(Calendar.HOUR) + (minutes / 60f)) / 12f) * ((float) Math.PI * 2f);

                //calcs the lengths from center...
                //but +/- stroke width
                float secLength = Math.min(centerX, centerY) - sec_margin;
                float minLength = Math.min(centerX, centerY) - min_margin;
                float hrLength = Math.min(centerX, centerY) - hour_margin;

                //display each
                if (!mAmbient) {
                    float secX = (float) Math.sin(secRot) * secLength;
                    float secY = (float) -Math.cos(secRot) * secLength;
                    canvas.drawLine(centerX , centerY, centerX + secX, centerY + secY, mHandSecPaint);
                }

                // The SQUARE cap extends half a stroke past the end point, so the hand is
                // shortened by that half stroke (plus 1 px) to end near its ring at minLength.
                float minX = (float) Math.sin(minRot) * (minLength - min_stroke_px/2 +1);
                float minY = (float) -Math.cos(minRot) * (minLength - min_stroke_px/2 +1);
                canvas.drawLine(centerX, centerY, centerX + minX, centerY + minY, mHandMinPaint);

                // Same cap compensation as the minute hand, using the hour stroke width.
                float hrX = (float) Math.sin(hrRot) * (hrLength - hour_stroke_px/2 +1);
                float hrY = (float) -Math.cos(hrRot) * (hrLength - hour_stroke_px/2 +1);
                canvas.drawLine(centerX, centerY, centerX + hrX, centerY + hrY, mHandHourPaint);

                //the background blue
                canvas.drawBitmap(mBackgroundBlueScaledBitmap, 0 + general_margin_left + blue_margin,
                        0 + general_margin_top + blue_margin, null);


                /* Draw rings. */
                if (!mIsRound) {
                    canvas.drawCircle(centerX, centerY, secLength, mPaintCircles);
                }
                canvas.drawCircle(centerX, centerY, minLength, mPaintCircles);
                canvas.drawCircle(centerX, centerY, hrLength, mPaintCircles);

                //split the time left until christmas into days, hours, minutes and seconds
                long sec_now = System.currentTimeMillis() / 1000;
                if (christmasCalendar.getTimeInMillis() / 1000 <= sec_now) {
                    christmasCalendar.add(Calendar.YEAR, 1);
                }
                long sec_christmas = christmasCalendar.getTimeInMillis() / 1000;
                long sec_between = sec_christmas - sec_now;
                int diff_sec = (int) (sec_between % 60);
                int diff_min = (int) ((sec_between - diff_sec) / 60 % 60);
                int diff_hours = (int) ((sec_between - diff_sec - diff_min * 60) / 60 / 60) % 24;
                int diff_days = (int) (sec_between / 60 / 60 / 24);

                String[] countdown_text_value = {diff_days + "", formatTwoDigitNumber(diff_hours), formatTwoDigitNumber(diff_min), formatTwoDigitNumber(diff_sec)};
                //draw the countdown
                float margin_left = 0 + general_margin_left + blue_margin + countdown_box_margin_left;
                float margin_top = 0 + general_margin_top + blue_margin + countdown_box_margin_top;
                // Four boxes, matching the four entries of countdown_infos.
                for (int index = 0; index < countdown_infos.length; index++) {

                    //draw the box first
                    RectF rectF_box = new RectF(margin_left,
                            margin_top,
                            margin_left + countdown_box_width,
                            margin_top + countdown_box_height);
                    // The corner radius is a fixed 10 px and does not scale with the surface.
                    canvas.drawRoundRect(rectF_box, 10, 10, mPaintCountdownBox);
                    //the line under the number
                    canvas.drawLine(margin_left + countdown_line_margin_left, margin_top + countdown_line_margin_top,
                            margin_left + countdown_line_margin_left + countdown_line_length,
                            margin_top + countdown_line_margin_top,
                            mPaintCountdownLine);

                    //draw the number value
                    canvas.drawText(countdown_text_value[index], margin_left + countdown_text_value_margin_left, margin_top + countdown_text_value_margin_top,
                            mPaintCountdownTextValue);
                    //draw the info text about
                    canvas.drawText(countdown_infos[index], margin_left + countdown_text_info_margin_left, margin_top + countdown_text_info_margin_top,
                            mPaintCountdownTextInfo);
                    //move to the right
                    margin_left += countdown_box_margin + countdown_box_width;
                }
                //the "only"
                canvas.drawText("Only", width / 2, only_text_margin_top, mOnlyPaint);
                //the "until"
                canvas.drawText("until", width / 2, until_text_margin_top, mUntilPaint);
                //hte "christmas"
                canvas.drawText("CHRISTMAS", width / 2, christmas_text_margin_top, mChristmasPaint);
            } else {
                //when tapped

                // Draw the background.
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mBackgroundPaint);
                // Draw the painting in the middle of the surface...
                canvas.drawBitmap(mBackgroundRedScaledBitmap, 0 + general_margin_left,
                        0 + general_margin_top, null);
                canvas.drawBitmap(mBackgroundBlueScaledBitmap, 0 + general_margin_left + blue_margin,
                        0 + general_margin_top + blue_margin, null);

                //show the now box (clock)
                int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                //show only 12 hours
                if (hour > 12) {
                    hour = hour - 12;
                } else if (hour == 0) {
                    hour = 12;
                }
                String[] now_text_value = {formatTwoDigitNumber(hour), formatTwoDigitNumber(mCalendar.get(Calendar.MINUTE))};
                //draw the countdown boxers
                float margin_left = 0 + general_margin_left + blue_margin + now_box_margin_left;
                float margin_top = 0 + general_margin_top + blue_margin + now_box_margin_top;
                // Two boxes: the hour and then the minute.
                for (int index = 0; index < now_text_value.length; index++) {
                    //draw the box first
                    RectF rectF_box = new RectF(margin_left,
                            margin_top,
                            margin_left + now_box_width,
                            margin_top + now_box_height);
                    canvas.drawRoundRect(rectF_box, 10, 10, mPaintCountdownBox);
                    //draw the number value
                    canvas.drawText(now_text_value[index], margin_left + now_text_value_margin_left, margin_top + now_text_value_margin_top,
                            mPaintNowTextValue);
                    //move to the right
                    margin_left += now_box_margin + now_box_width;
                }

                //the "now"
                canvas.drawText("Now", width / 2, only_text_margin_top, mOnlyPaint);
                //the date
                canvas.drawText(getDateToDispaly(), width / 2, christmas_text_margin_top, mChristmasPaint);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                registerReceiver();
                // Update time zone in case it changed while we weren't visible.
                mCalendar.setTimeZone(TimeZone.getDefault());
            } else {
                unregisterReceiver();
            }

            // Whether the timer should be running depends on whether we're visible (as well as
            // whether we're in ambient mode), so we may need to start or stop the timer.
            updateTimer();
        }

        private void registerReceiver() {
            // The flag keeps registration single. Unregistering a receiver that is not registered
            // throws IllegalArgumentException.
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            MyWatchFace.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            // Same guard on the way out, so hiding twice is harmless.
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            MyWatchFace.this.unregisterReceiver(mTimeZoneReceiver);
        }

        /**
         * Starts/stops the {@link #mUpdateTimeHandler} timer based on the state of the watch face.
         */
        private void updateTimer() {
            // Clear any pending tick first, so at most one update message is ever queued.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            } else {
                //stop in both cases
                is_tapped = false;
                invalidate();
            }
        }

        /**
         * Returns whether the {@link #mUpdateTimeHandler} timer should be running. The timer should
         * only run when we're visible and in interactive mode.
         */
        private boolean shouldTimerBeRunning() {
            // Per-second ticks run only when the face is visible and interactive. In ambient mode,
            // onTimeTick redraws instead.
            return isVisible() && !isInAmbientMode();
        }

        /**
         * Handle updating the time periodically in interactive mode.
         */
        private void handleUpdateTimeMessage() {
            invalidate();
            if (shouldTimerBeRunning()) {
                long timeMs = System.currentTimeMillis();
                // Wait until the next whole second rather than a full second, so ticks stay
                // aligned to the clock. For example, at ...250 ms the delay is 750 ms.
                long delayMs = INTERACTIVE_UPDATE_RATE_MS
                        - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
            }
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);

            // For non-square display.
            mIsRound = insets.isRound();
        }

        //converts dp to dimension in pixels
        public float dipToPixels(Context context, float dipValue) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Converts using the display density. At density 2.0, 6 dp becomes 12 px.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
        }

        private String getDateToDispaly() {
            String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
            String ret = "";
            ret += mCalendar.get(Calendar.DAY_OF_MONTH) + " ";
            // Calendar.MONTH is zero-based, so it indexes this array directly. January gives
            // months[0].
            ret += months[mCalendar.get(Calendar.MONTH)];
            return ret;
        }

        /**
         * Pads to at least two digits, so 7 gives "07". Values of 100 or more keep all their
         * digits.
         */
        private String formatTwoDigitNumber (int number) {
            return String.format("%02d", number);
        }
    }
}
