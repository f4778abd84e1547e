/*
 * Feeds every touch event to a GestureDetector. Its fling callback picks the axis with the larger
 * movement, and calls one of the four abstract swipe methods when both distance and speed pass the
 * thresholds.
 */
package stark.vpn.utilities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Recognises a fling on the view it is set on and reports its main direction.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Distance in pixels and velocity in pixels per second, not scaled by density.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector receive the rest of the gesture
                // and report a fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                // Equal movement on both axes counts as vertical. For example, dx 150, dy -40 and
                // velocityX 300 swipe right, while dx 80 is too short and the fling is not
                // consumed.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) return false;
                    if (dx > 0) onSwipeRight(); else onSwipeLeft();
                } else {
                    if (Math.abs(dy) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY) return false;
                    if (dy > 0) onSwipeDown(); else onSwipeUp();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public abstract void onSwipeRight();

    public abstract void onSwipeLeft();

    public abstract void onSwipeUp();

    public abstract void onSwipeDown();
}
