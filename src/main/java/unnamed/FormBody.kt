/*
 * Builds a form-encoded request body from name/value pairs collected by Builder, which passes each
 * through u56's c with a fixed encode set. All three overrides rely on the media type constant and
 * writeOrCountBytes: b returns the media type, a runs writeOrCountBytes into a scratch buffer to
 * get a byte count, and g writes the same bytes to the sink. Because length and body come from one
 * code path, they match.
 */
package unnamed

import java.nio.charset.Charset
import okio.BufferedSink
import okhttp3.RequestBody
import okhttp3.MediaType

/** An encoded request body. */
class FormBody(
    encodedNames: List<String>,
    encodedValues: List<String>
) : RequestBody() {
    private val encodedNames: List<String> =
            encodedNames.N()
    private val encodedValues: List<String> =
            encodedValues.N()

    override fun b(): MediaType? {
        return FORM_MEDIA_TYPE
    }

    override fun a(): Long {
        return writeOrCountBytes(null, true)
    }

    override fun g(sink: BufferedSink) {
        writeOrCountBytes(sink, false)
    }

    /** Either writes this request to `sink` or measures its content length.  */
    private fun writeOrCountBytes(
        sink: BufferedSink?,
        countBytes: Boolean
    ): Long {
        var byteCount = 0L

        val buffer: d96
        if (countBytes) {
            buffer = d96()
        } else {
            // The non-counting path requires a sink; g always supplies one, and this branch
            // returns a byteCount of 0.
            buffer = sink!!.a()
        }

        // Names and values are paired by index. For example, names [a, b] with values [1, 2] give
        // "a=1&b=2"; the i > 0 check keeps a leading "&" off.
        for (i in 0 until encodedNames.size) {
            if (i > 0) buffer.t0('&'.toInt())
            buffer.A0(encodedNames[i])
            buffer.t0('='.toInt())
            buffer.A0(encodedValues[i])
        }

        // Only the counting path reads the scratch buffer's size, then hands the buffer to c.
        if (countBytes) {
            byteCount = buffer.size
            buffer.c()
        }

        return byteCount
    }

    /**
     * The charset, null by default, is passed to every encode call made by add and addWithPlus.
     */
    class Builder @JvmOverloads constructor(private val charset: Charset? = null) {
        private val names: MutableList<String> = ArrayList()
        private val values: MutableList<String> = ArrayList()

        fun add(name: String, value: String): Builder {
            names.add(
                with(u56) { name.c(encodeSet = " \"':;<=>@[]^`{}|/\\?#&!\$(),~", plusIsSpace = true, charset = charset) }
            )
            values.add(
                with(u56) { value.c(encodeSet = " \"':;<=>@[]^`{}|/\\?#&!\$(),~", plusIsSpace = true, charset = charset) }
            )
            return this
        }

        /**
         * This differs from add only by passing alreadyEncoded = true.
         */
        fun addWithPlus(name: String, value: String): Builder {
            names.add(
                with(u56) { name.c(encodeSet = " \"':;<=>@[]^`{}|/\\?#&!\$(),~", alreadyEncoded = true, plusIsSpace = true, charset = charset) }
            )
            values.add(
                with(u56) { value.c(encodeSet = " \"':;<=>@[]^`{}|/\\?#&!\$(),~", alreadyEncoded = true, plusIsSpace = true, charset = charset) }
            )
            return this
        }

        fun build(): FormBody {
            return FormBody(names, values)
        }
    }

    companion object {
        private val FORM_MEDIA_TYPE = with(MediaType) { "application/x-www-form-urlencoded".a() }
    }
}
