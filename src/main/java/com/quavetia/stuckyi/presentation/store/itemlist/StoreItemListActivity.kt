/*
 * Full-screen activity that hosts either the favorites editor or a store item page, chosen from
 * intent extras written by start. onCreate decodes the extras, adds the matching fragment through
 * a provider, and subscribes to finish events on the event bus. The subscription is held until
 * onDestroy. Screens slide in from the bottom and slide out downward.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

import android.content.Context
import io.reactivex.rxkotlin.addTo
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.activity_store_list.*
import unnamed.EventFinishStoreItemList
import unnamed.FullscreenActivity
import unnamed.EventBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class StoreItemListActivity : FullscreenActivity() {

  private val disposables = CompositeDisposable()

  companion object {

    private const val keyFromHome = "keyFromHome"
    private const val keyViewType = "keyViewType"
    private const val keyType = "keyType"
    private const val keyFrom = "keyFrom"

    fun start(context: Context, fromHome: Boolean, viewType: ViewType = ViewType.FAVORITE, type: StoreItemType? = null, from: String? = null) {
      val intent = Intent(context, StoreItemListActivity::class.java)
      // SINGLE_TOP reuses an instance already at the top of the task instead of stacking a second
      // one.
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
      intent.putExtra(keyFromHome, fromHome)
      // Enums travel as ordinals, so onCreate must index the same enum arrays; reordering either
      // enum changes what the stored numbers mean.
      intent.putExtra(keyViewType, viewType.ordinal)
      if (type != null) { intent.putExtra(keyType, type.ordinal) }
      if (from != null) { intent.putExtra(keyFrom, from) }

      context.startActivity(intent)
    }

    enum class ViewType { FAVORITE, STORE_FROM_PROJECT }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_store_list)

    val fromHome = intent.getBooleanExtra(keyFromHome, false)
    // A missing extra falls back to index 0, which is FAVORITE.
    val viewType = ViewType.values()[intent.getIntExtra(keyViewType, 0)]
    // getOrNull turns a missing type extra, read as -1, into null, meaning no type was given.
    val type = StoreItemType.values().getOrNull(intent.getIntExtra(keyType, -1))
    val from = intent.getStringExtra(keyFrom)

    // Enter transition: this screen slides up from the bottom while the previous one fades out.
    overridePendingTransition(R.anim.slide_from_bottom_200, R.anim.fade_out_200)

    // 노치 대응
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // On API 28 and later, the cutout view resizes from the window's cutout mode whenever insets
      // arrive; the insets are returned unconsumed so other handling still sees them.
      cutoutView.setOnApplyWindowInsetsListener { _, insets ->
        cutoutView.updateCutoutHeight(window.attributes.layoutInDisplayCutoutMode)
        insets
      }
    }

    // 1. 적용된 클래스에 따라 다른 View를 보여준다.
    when (viewType) {
      ViewType.FAVORITE ->
        addFragment(R.id.fragment_area, "EditFavoriteFragment",
          FavoriteFragmentProvider(fromHome, type)
        )
      ViewType.STORE_FROM_PROJECT -> {
        addFragment(R.id.fragment_area, "StoreItemPageFragment",
          StoreItemPageFragmentProvider(from, type)
        )
      }
    }

    // 2. 오직 해당 ViewType에 대한 이벤트인 경우에만 창을 제거한다.
    val disposable = EventBus
      .observe(EventFinishStoreItemList::class.java)
      .filter { viewType == it.viewType }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ finish() }, Throwable::printStackTrace)
    // Added to the composite so that onDestroy stops the subscription and finish is not called
    // after the activity is destroyed.
    disposable.addTo(disposables)
  }

  override fun onDestroy() {
    super.onDestroy()

    disposables.dispose()
  }

  override fun onPause() {
    super.onPause()

    // The downward exit animation applies only when the activity is actually finishing, not on an
    // ordinary pause.
    if (isFinishing) {
      overridePendingTransition(0, R.anim.slide_to_bottom_200)
    }
  }

  override fun onResume() {
    super.onResume()

    // Reapplied on every resume so full-screen mode holds again after the activity returns to the
    // foreground.
    installInsetsListener(window)
    hideSystemBars(window)
  }
}
