/*
 * Shows a title and an image, and forwards image taps to the public imageClick subject. setup sets
 * the title and subscribes the image's click stream straight into that subject on the main thread,
 * passing only the first tap in each 100 ms window. bindLifecycle arranges for dispose to run when
 * the owner reaches ON_DESTROY.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.quavetia.stuckyi.ViewIds
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class SimpleImageView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
    defStyleRes: Int
) : ConstraintLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0, 0)

    private val disposables = CompositeDisposable()

    /**
     * A PublishSubject, so each subscriber receives only the taps made after it subscribes. Each
     * tap arrives as Unit.
     */
    val imageClick: Subject<Unit> = PublishSubject.create()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_simple_image_view, this)
    }

    fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
            fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> dispose()
                    else -> {}
                }
            }
        })
    }

    fun dispose() {
        disposables.dispose()
    }

    fun setup(titleStr: String) {
        findViewById<TextView>(ViewIds.title).text = titleStr

        // throttleFirst keeps the first tap in each 100 ms window: taps at 0, 50 and 120 ms emit
        // at 0 and 120. Each call to setup adds another subscription, so after two calls every tap
        // reaches imageClick twice.
        findViewById<ImageView>(ViewIds.image).clicks()
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(imageClick)
    }

}
