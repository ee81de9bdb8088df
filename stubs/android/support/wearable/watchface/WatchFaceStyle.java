/*
 * Stand-in for the Wear OS watch-face library's WatchFaceStyle, which no registry here serves.
 * Written from MyWatchFace's calls alone. This host shows no notification cards, so the peek mode
 * and background visibility are taken and not kept.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    public static final int PEEK_MODE_SHORT = 1;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

    private final boolean mShowSystemUiTime;
    private final boolean mAcceptsTapEvents;

    private WatchFaceStyle(boolean showSystemUiTime, boolean acceptsTapEvents) {
        mShowSystemUiTime = showSystemUiTime;
        mAcceptsTapEvents = acceptsTapEvents;
    }

    public boolean getShowSystemUiTime() {
        return mShowSystemUiTime;
    }

    public boolean getAcceptsTapEvents() {
        return mAcceptsTapEvents;
    }

    public static class Builder {
        private boolean mShowSystemUiTime;
        private boolean mAcceptsTapEvents;

        /**
         * The service is ignored here; the library's builder keeps the service's component in the
         * style it builds.
         */
        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int peekMode) {
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            mShowSystemUiTime = showSystemUiTime;
            return this;
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            mAcceptsTapEvents = acceptsTapEvents;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(mShowSystemUiTime, mAcceptsTapEvents);
        }
    }
}
