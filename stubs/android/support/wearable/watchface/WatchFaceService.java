/*
 * Stand-in for the Wear OS watch-face library's WatchFaceService, which no registry here serves.
 * Written from MyWatchFace's calls alone. The host (Wear OS, or the WatchFaceHost start) calls the
 * engine's callbacks; this class keeps what the face reads back.
 */
package android.support.wearable.watchface;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class WatchFaceService extends WallpaperService {

    /** Key of the host's properties bundle: true when the ambient screen has few bits a pixel. */
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    /** The wearer has started touching the screen. */
    public static final int TAP_TYPE_TOUCH = 0;
    /** The touch turned into another gesture or was cancelled. */
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    /** The wearer completed a tap. */
    public static final int TAP_TYPE_TAP = 2;

    /** One of the TAP_TYPE_ values. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TapType {
    }

    public class Engine extends WallpaperService.Engine {
        private SurfaceHolder mHolder;
        private WatchFaceStyle mWatchFaceStyle;
        private boolean mInAmbientMode;
        private boolean mVisible;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mHolder = holder;
        }

        /** The holder that the host gave onCreate. */
        public SurfaceHolder getHolder() {
            return mHolder;
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            mWatchFaceStyle = watchFaceStyle;
        }

        /** The style the face set, which tells the host whether it wants taps. */
        public WatchFaceStyle getWatchFaceStyle() {
            return mWatchFaceStyle;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            // Here the flag changes only if the face's override calls super, whereas the library
            // sets its own ambient state before invoking this callback.
            mInAmbientMode = inAmbientMode;
        }

        public final boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mVisible = visible;
        }

        /**
         * The visibility the host last gave. WallpaperService.Engine's own flag is set only by a
         * system attach, which does not happen here.
         */
        @Override
        public boolean isVisible() {
            return mVisible;
        }

        public void onTapCommand(@TapType int tapType, int x, int y, long eventTime) {
        }
    }
}
