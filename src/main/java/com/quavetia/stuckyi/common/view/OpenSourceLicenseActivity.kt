/*
 * Shows the open-source license text in a full-screen activity. The text comes from an asset file
 * chosen by BuildFlavor.isChina. It is read on the io scheduler and set on the main thread. The
 * back button closes the screen with a slide-out animation. Both subscriptions go into one
 * CompositeDisposable, which is disposed in onDestroy.
 */
package com.quavetia.stuckyi.common.view

import android.os.Bundle
import com.fendezo.vitacn.R
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.android.synthetic.main.activity_opensource_license.*
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.BuildFlavor
import io.reactivex.disposables.CompositeDisposable
import unnamed.DisposableUtils
import unnamed.FullscreenActivity
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import com.jakewharton.rxbinding3.view.clicks

class OpenSourceLicenseActivity : FullscreenActivity() {

  private val licenseAssetPath: String =
      if (BuildFlavor.isChina) "text/opensource_license_cn.txt" else "text/opensource_license.txt"

  private val disposables = CompositeDisposable()

  override fun finish() {
    super.finish()
    // Called after super.finish() so that this exit animation replaces the default one.
    overridePendingTransition(0, R.anim.slide_to_right_200)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_opensource_license)
    overridePendingTransition(R.anim.slide_from_right_200, R.anim.fade_out_200)
    header_title.text = getString(R.string.open_source_license_btn)

    // A read failure is only printed, so the text view stays unchanged.
    readLicenseText()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showLicenseText, Throwable::printStackTrace)
        .let { DisposableUtils.addDisposable(it, disposables) }

    // take(1) means only the first tap calls finish. Later taps cannot run it again.
    back_btn.clicks()
        .take(1)
        .subscribe(this::closeOnBackClick, this::ignoreError)
        .let { DisposableUtils.addDisposable(it, disposables) }
  }

  override fun onDestroy() {
    super.onDestroy()
    disposables.dispose()
  }

  private fun closeOnBackClick(@Suppress("UNUSED_PARAMETER") x: Unit) {
    finish()
  }

  private fun ignoreError(@Suppress("UNUSED_PARAMETER") throwable: Throwable) {
    // do nothing
  }

  /**
   * Appends each line followed by "\n", so a non-empty result always ends in a newline. On any
   * exception the stack trace is printed and an empty string is returned instead of an error.
   */
  private fun readLicenseText(): Single<String> {
    return Single.fromCallable<String> {
      var buff: BufferedReader? = null
      try {
        val sb = java.lang.StringBuilder()

        buff = BufferedReader(InputStreamReader(assets.open(licenseAssetPath), "UTF-8"))
        var line: String? = null
        do {
          line = buff.readLine()
          if (line == null) {
            break
          }
          sb.append(line).append("\n")
        } while (true)

        return@fromCallable sb.toString()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        // Closes the reader on both success and failure. Errors from close are swallowed.
        try {
          buff?.close()
        } catch (e: java.lang.Exception) {
        }

      }

      return@fromCallable ""
    }
  }

  private fun showLicenseText(text: String) {
    tv.text = text
  }

}
