package unnamed

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.fendezo.vitacn.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * Renames a sound extracted from a video (the rename button of the sound list's more menu). The
 * name field starts with the sound's title; OK stores the new title and the sound lists load
 * again, close leaves the name as it was. It is shown in the sound picker's fragment area and
 * works on the picker's view model.
 */
class SoundEditorFragment : Fragment(), BackPressHandler {
    companion object {
        const val TAG = "SoundEditorFragment"

        private const val KEY_FILE_KEY = "fileKey"

        fun newInstance(fileKey: String): SoundEditorFragment = SoundEditorFragment().apply {
            arguments = Bundle().apply { putString(KEY_FILE_KEY, fileKey) }
        }
    }

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.activity_project_rename, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fileKey = arguments?.getString(KEY_FILE_KEY)
        val audioViewModel = (parentFragment as? AudioSelectFragment)?.audioViewModel
        if (fileKey == null || audioViewModel == null) {
            close()
            return
        }
        val editText = view.findViewById<EditText>(R.id.editText)
        editText.inputType = InputType.TYPE_CLASS_TEXT

        audioViewModel.audioRepository.soundInfoDao.getExtractSoundInfo(fileKey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ info ->
                editText.setText(info.title.orEmpty())
                view.findViewById<View>(R.id.okButton).setOnClickListener {
                    val title = editText.text.toString().trim()
                    if (title.isNotEmpty() && title != info.title) {
                        info.title = title
                        audioViewModel.saveExtractedSound(info)
                    }
                    close()
                }
            }, {
                it.printStackTrace()
                close()
            })
            .addTo(disposables)

        view.findViewById<View>(R.id.closeButton).setOnClickListener { close() }
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        close()
        return false
    }

    private fun close() {
        parentFragmentManager.popBackStack()
    }
}
