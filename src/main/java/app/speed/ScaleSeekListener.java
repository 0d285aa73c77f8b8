/*
 * Turns the seek bar's progress into a fractional speed offset on the panel, kept between 0.0 and
 * 0.99, and refreshes its speed text.
 */
package app.speed;

import android.widget.SeekBar;

public final class ScaleSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SpeedPanel target;

    public ScaleSeekListener(SpeedPanel panel) {
        this.target = panel;
    }

    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        // Progress 37 gives 0.37, and 150 is capped at 0.99, so the offset never reaches a whole
        // step.
        target.fineOffset = Math.max(0.0f, Math.min(progress / 100.0f, 0.99f));
        target.updateSpeedText();
    }
    @Override
    public final void onStartTrackingTouch(SeekBar sb) {}
    @Override
    public final void onStopTrackingTouch(SeekBar sb) {}
}
