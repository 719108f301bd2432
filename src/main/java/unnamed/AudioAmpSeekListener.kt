/*
 * Drives an audio amplification rate from a seek bar: each progress change shows "N%" and, when
 * the holder has data, sets the rate to progress/100 (150 gives 1.5) and emits that data on
 * favoriteRelay; stopping a drag repeats the update.
 */
package unnamed

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar

class AudioAmpSeekListener(private val view: View, private val holder: AudioItemViewHolder) : TextBubbleSeekBar.ProgressListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        view.findViewById<TextView>(ViewIds.audio_amp_progress_notice).text = "$progress%"
        val data = holder.viewData ?: return
        (holder.viewData as Audible).audio.setAudioAmpRate(progress / 100.0)
        holder.favoriteRelay.onNext(data)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val data = holder.viewData ?: return
        (holder.viewData as Audible).audio.setAudioAmpRate((seekBar?.progress ?: 50) / 100.0)
        holder.favoriteRelay.onNext(data)
    }
}
