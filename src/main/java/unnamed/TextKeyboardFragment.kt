package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.quavetia.stuckyi.common.component.util.KeyboardUtils
import com.quavetia.stuckyi.presentation.viewmodel.DecorationChangeType
import com.quavetia.stuckyi.presentation.viewmodel.DecorationTextState
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/**
 * The keyboard page of the text editor: an edit field holding the text of the item in edit
 * ([TextEditorViewModel.currentTextItem]) and a button that clears it. Each change goes to the
 * decoration layer as a TEXT_CHANGED state. A text holding [forbiddenWord] is not applied (the
 * input limit is shown instead); from the TTS tab the page reports the end of the edit when it goes.
 */
class TextKeyboardFragment : DaggerFragment() {

    @Inject
    lateinit var editorTextViewModel: TextEditorViewModel

    private var _binding: TextKeyboardBinding? = null

    private val binding: TextKeyboardBinding
        get() = _binding!!

    private val disposables = CompositeDisposable()

    private val isFromTtsTab: Boolean
        get() = arguments?.getBoolean(EXTRA_IS_FROM_TTS_TAB, false) ?: false

    private val forbiddenWord: String?
        get() = arguments?.getString(EXTRA_FORBIDDEN_WORD)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = TextKeyboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        editorTextViewModel.currentTextItem?.let {
            binding.editText.setText(it.text)
            binding.editText.setSelection(binding.editText.length())
        }

        binding.editText.textChanges()
            .skipInitialValue()
            .subscribe({ applyText(it.toString()) }, Throwable::printStackTrace)
            .addTo(disposables)

        binding.deleteLayout.clicks()
            .subscribe({ binding.editText.text?.clear() }, Throwable::printStackTrace)
            .addTo(disposables)

        binding.editText.backPressListener = { KeyboardUtils.hideKeyboard(binding.editText) }

        // The editor opened to type at once (focusKeyBoard): the field takes the soft keyboard.
        if ((parentFragment as? TextEditorFragment)?.focusKeyBoard == true) {
            binding.editText.post { _binding?.let { KeyboardUtils.showKeyboard(requireContext(), it.editText) } }
        }
    }

    private fun applyText(text: String) {
        val item = editorTextViewModel.currentTextItem ?: return
        val word = forbiddenWord
        val refused = !word.isNullOrEmpty() && text.contains(word)
        editorTextViewModel.postInputLimitState(refused)
        if (refused) return
        item.text = text
        editorTextViewModel.textStyleEvent.onNext(DecorationTextState(item, DecorationChangeType.TEXT_CHANGED))
    }

    override fun onDestroyView() {
        disposables.clear()
        _binding?.let { KeyboardUtils.hideKeyboard(it.editText) }
        if (isFromTtsTab) {
            editorTextViewModel.postEndEditTtsText()
        }
        _binding = null
        super.onDestroyView()
    }

    companion object {
        private const val EXTRA_IS_FROM_TTS_TAB = "isFromTtsTab"
        private const val EXTRA_FORBIDDEN_WORD = "forbiddenWord"

        fun newInstance(isFromTtsTab: Boolean, forbiddenWord: String?): TextKeyboardFragment {
            return TextKeyboardFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(EXTRA_IS_FROM_TTS_TAB, isFromTtsTab)
                    putString(EXTRA_FORBIDDEN_WORD, forbiddenWord)
                }
            }
        }
    }
}
