/*
 * Turns the seek bar's progress into the panel's base speed in half steps and refreshes the speed
 * text.
 */
package app.speed;

import android.widget.SeekBar;

public final class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SpeedPanel target;

    public SpeedSeekListener(SpeedPanel panel) {
        this.target = panel;
    }

    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        // Progress 0 and 1 both give 0.5, and 4 gives 2.0, so the base speed never drops below
        // 0.5.
        target.baseSpeed = Math.max(0.5f, progress * 0.5f);
        target.updateSpeedText();
    }
    @Override
    public final void onStartTrackingTouch(SeekBar sb) {}
    @Override
    public final void onStopTrackingTouch(SeekBar sb) {}
}
