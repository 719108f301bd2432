/*
 * Base activity that builds its view binding in onCreate with the constructor-supplied inflate
 * function, makes the binding's root the content view, and disposes the shared Rx subscriptions in
 * onDestroy.
 */
package unnamed

import io.reactivex.disposables.CompositeDisposable
import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import dagger.android.support.DaggerAppCompatActivity

abstract class BaseBindingActivity<B : ViewBinding>(private val inflate: ((LayoutInflater) -> B)) : DaggerAppCompatActivity() {
    /**
     * Set in onCreate; reading it before that throws, as with any lateinit property.
     */
    protected lateinit var binding: B
    val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflate.invoke(layoutInflater)
        setContentView(binding.root)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }
}
