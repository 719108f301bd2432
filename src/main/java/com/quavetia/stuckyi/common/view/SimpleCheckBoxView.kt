/*
 * Builds a titled list of checkboxes from IndexData items, keyed by each item's text. Given an
 * index in integer, populate makes that item exclusive. Checking it unchecks every other box, and
 * checking any other box unchecks it. getCheckedKeys reads the checked texts back. bindLifecycle
 * detaches listeners and empties the map when the owner is destroyed.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.layout_simple_checkbox.view.*
import unnamed.DensityUtils

class SimpleCheckBoxView(
  context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyle) {

  constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0, 0)

  private var items: List<IndexData>? = null

  /**
   * Keyed by item text. With duplicate texts, the later box replaces the earlier one in the map,
   * although both stay in the container.
   */
  private val checkBoxes = mutableMapOf<String, CheckBox>()
  private val textSize: Float = 15f

  init {
    LayoutInflater.from(context).inflate(R.layout.layout_simple_checkbox, this)
  }

  /**
   * The ON_ANY handler receives every event but acts only on ON_DESTROY.
   */
  fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
    lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
      @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
      fun onAny(@Suppress("UNUSED_PARAMETER") source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
          Lifecycle.Event.ON_DESTROY -> {
            clearCheckBoxes()
          }
          else -> Unit
        }
      }
    })
  }

  /**
   * Keys come back in insertion order, since mutableMapOf keeps it. Returns null rather than an
   * empty list when nothing is checked.
   */
  fun getCheckedKeys(): List<String>? {
    val ret = checkBoxes.filter {
      it.value.isChecked
    }.keys.toList()

    return if (ret.isEmpty()) null else ret
  }

  /**
   * Views stay in the container. Only the listeners and the map entries are dropped.
   */
  fun clearCheckBoxes() {
    checkBoxes.values.forEach {
      it.setOnCheckedChangeListener(null)
    }
    checkBoxes.clear()
  }

  /**
   * Items with null text are skipped. Without integer, no listeners are set. Views are appended,
   * so a second call adds boxes next to the existing ones.
   */
  fun populate(
    titleStr: String,
    itemIndexDatas: List<IndexData>,
    checkInitialValue: (IndexData) -> Boolean,
    integer: Int? = null
  ) {

    items = itemIndexDatas

    title.text = titleStr

    itemIndexDatas.forEachIndexed { index, viewItem ->
      viewItem.text?.let { text ->
        val checkBox = CheckBox(context).apply {
          layoutParams = ConstraintLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              DensityUtils.dpToPxInt(20f)
          )
          this.text = viewItem.text ?: ""
          // Initial state is set before any listener is attached, so it triggers no unchecking.
          this.isChecked = checkInitialValue(viewItem)
        }
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        if (integer != null) {
          if (index == integer) {
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
              onItemCheckedUncheckOthers(buttonView, isChecked)
            }
          } else {
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
              onItemCheckedUncheckDefault(itemIndexDatas, integer, buttonView, isChecked)
            }
          }
        }

        checkbox_container.addView(checkBox)
        checkBoxes[text] = checkBox
      }
    }
    // If the exclusive item starts checked, the others are cleared. Example: items A, B, C with
    // integer 0, and A and C checked; C gets unchecked. Unchecking passes false to C's listener,
    // so nothing further happens.
    integer?.let {
      itemIndexDatas[it].let { viewItem ->
        viewItem.text?.let { text ->
          checkBoxes[text]?.let {
            if (it.isChecked) it else null
          }
        }
      }?.text?.toString()?.let {
        uncheckOthers(it)
      }
    }
  }

  /**
   * Setting isChecked fires the listeners. They act only on true, so unchecking does not cascade.
   */
  private fun uncheckOthers(s: String) {
    checkBoxes.filterNot {
      it.key == s
    }.forEach {
      it.value.isChecked = false
    }
  }

  private fun onItemCheckedUncheckOthers(
    button: CompoundButton,
    checked: Boolean
  ) {
    if (checked) {
      uncheckOthers(button.text.toString())
    }
  }

  /**
   * Clears the exclusive item, found by its text, whenever another box becomes checked.
   */
  private fun onItemCheckedUncheckDefault(
    itemIndexDatas: List<IndexData>,
    integer: Int,
    @Suppress("UNUSED_PARAMETER") button: CompoundButton,
    checked: Boolean
  ) {
    if (checked) {
      itemIndexDatas[integer].let { viewItem ->
        viewItem.text?.let { text ->
          checkBoxes[text]?.isChecked = false
        }
      }
    }
  }

}
