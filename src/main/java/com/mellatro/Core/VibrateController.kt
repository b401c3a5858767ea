package com.mellatro.Core

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

class VibrateController(context: Context) {
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    // Vibrates one second on, one second off, until stopped
    fun vibrate() {
        vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 1000, 1000), 0))
    }

    fun stopVibration() {
        vibrator.cancel()
    }
}
