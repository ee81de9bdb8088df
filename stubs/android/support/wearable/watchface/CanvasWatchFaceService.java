/*
 * Stand-in for the Wear OS watch-face library's CanvasWatchFaceService, which no registry here
 * serves. Written from MyWatchFace's calls alone: its engine draws a frame on the holder's canvas.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WatchFaceService.Engine {

        /** Draws a frame now. There is none while the holder gives no canvas (no surface yet). */
        public void invalidate() {
            // Draws at once here, whereas the library's invalidate only schedules onDraw for a
            // later frame.
            SurfaceHolder holder = getHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, holder.getSurfaceFrame());
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }
    }
}
