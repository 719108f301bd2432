/*
 * Abstract base that takes everything from JobDisposableHandle and adds nothing.
 */
package unnamed

internal abstract class AbstractTask : JobDisposableHandle() {

}
