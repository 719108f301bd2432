/*
 * Keeps, per project, the ids of audio takes already taken, both in memory and through the DAO.
 * loadHistory has to run first. It reads on the io scheduler, then either adopts the stored list
 * or, on error, starts an empty history for the project. Until a load finishes, history is null
 * and addTakenAudio does nothing. Each add copies the list onto the history object and saves it on
 * the io scheduler.
 */
package unnamed

import com.quavetia.stuckyi.data.local.AudioTakeHistoryDao
import com.quavetia.stuckyi.data.local.model.AudioTakeHistory
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class TakeHistoryManager @Inject constructor(private val audioTakeHistoryDao: AudioTakeHistoryDao) {
    private var history: AudioTakeHistory? = null
    private var takenAudioList: MutableList<Int> = mutableListOf()

    fun addTakenAudio(takeId: Int) {
        history?.let {
            takenAudioList.add(takeId)
            // A copy is stored, so later additions to the mutable list do not change the object
            // being saved.
            it.takenAudioList = takenAudioList.toList()
            saveHistory(it)
        }
    }

    /**
     * Checks memory only, so it answers false for every id until a load has finished.
     */
    fun containsTakenAudio(takeId: Int) = takenAudioList.contains(takeId)

    fun loadHistory(projectId: String) {
        audioTakeHistoryDao.getAudioTakeHistory(projectId)
            .subscribeOn(Schedulers.io())
            .doOnError { resetHistory(projectId, it) }
            .doOnSuccess { onHistoryLoaded(it) }
            .subscribe({ }, { })
    }

    private fun resetHistory(projectId: String, throwable: Throwable) {
        history = AudioTakeHistory().also {
            it.projectId = projectId
            takenAudioList = mutableListOf()
            it.takenAudioList = takenAudioList.toList()
        }
    }

    private fun onHistoryLoaded(audioTakeHistory: AudioTakeHistory?) {
        history = audioTakeHistory
        // A stored history without a list gets an empty one, so later adds and saves always have a
        // list.
        if (audioTakeHistory!!.takenAudioList == null) {
            takenAudioList = mutableListOf()
            history!!.takenAudioList = takenAudioList.toList()
        } else {
            takenAudioList = audioTakeHistory.takenAudioList!!.toMutableList()
        }
    }

    private fun saveHistory(audioTakeHistory: AudioTakeHistory) {
        Maybe.fromCallable { persistHistory(audioTakeHistory) }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    private fun persistHistory(audioTakeHistory: AudioTakeHistory) {
        audioTakeHistoryDao.saveAudioTakeHistory(audioTakeHistory)
    }
}
