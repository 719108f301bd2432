/*
 * Channel sender base whose poll always reports offer success and which supplies no
 * undelivered-element handler by default.
 */
package unnamed

abstract class AbstractSender<E> : CancellableCont(), MessageChannel<E> {

    override fun poll(): BracketedSymbol = ChannelSentinels.OFFER_SUCCESS

    open fun onUndeliveredElement(element: E): ((Throwable) -> Unit)? = null

    abstract fun completeResume(resumption: Resumption<*>)

}
