package unnamed

import kotlin.Unit

/**
 * A no-op handler: every index change, including null, is dropped.
 */
internal object IndexChangeIgnorer : Function1<Int?, Unit> {
    override fun invoke(index: Int?) {
        //인덱스 변경 무시
    }
}
