/*
 * Ties a pulse to visibility: becoming VISIBLE starts an endless fade, and any other visibility
 * clears it.
 */
package stark.vpn.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A region marker of the main screen: it pulses while it is visible.
 */
public class AnimatedImageView extends AppCompatImageView {

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each VISIBLE call restarts from full opacity. The fade to 0.3 takes 800 ms and then
        // reverses, so one full pulse lasts 1.6 s.
        if (visibility == VISIBLE) {
            Animation pulse = new AlphaAnimation(1f, 0.3f);
            pulse.setDuration(800);
            pulse.setRepeatMode(Animation.REVERSE);
            pulse.setRepeatCount(Animation.INFINITE);
            startAnimation(pulse);
        } else {
            clearAnimation();
        }
    }
}
