/*
 * DynamicDrawableSpan base that stores a scale value for subclasses to read and leaves typeface
 * creation to them. Its drawable falls back to a shared black ColorDrawable.
 */
package unnamed

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan

/**
 * 스팬에서 이 클래스를 상속받아서 폰트파일의 데이터를 처리해야 한다.<br>
 */
abstract class PlaceholderSpan : DynamicDrawableSpan() {

    companion object {
        /**
         * Created once, on first use, and shared by every instance.
         */
        private val defaultDrawable: Drawable by lazy { ColorDrawable(Color.BLACK) }
    }

    /**
     * Zero is the value resetScale restores.
     */
    private var scale: Float = 0F

    /**
     * Scale 변경
     */
    fun setScale(scale: Float) {
        this.scale = scale
    }

    /**
     * Scale 초기화
     */
    fun resetScale() {
        this.scale = 0F
    }

    protected fun getScale() = scale

    override fun getDrawable(): Drawable {
        return Drawable.createFromPath("") ?: defaultDrawable
    }

    abstract fun createTypeface(fontName: String): Typeface?
}
