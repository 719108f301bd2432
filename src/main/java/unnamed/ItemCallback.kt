/*
 * Reports an item count and receives a change notification.
 */
package unnamed

interface ItemCallback {
    fun getCount(): Int

    fun onChanged()
}
