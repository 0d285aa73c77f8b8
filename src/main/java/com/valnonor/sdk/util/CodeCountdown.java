package com.valnonor.sdk.util;

import android.os.CountDownTimer;
import android.widget.Button;

/** Disables the send-code button for 60 seconds, counting down on its label. */
public class CodeCountdown extends CountDownTimer {
    private final Button button;
    private final CharSequence label;

    public CodeCountdown(Button button) {
        super(60000, 1000);
        this.button = button;
        this.label = button.getText();
        button.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(label);
        button.setEnabled(true);
    }
}
