/*
 * Reports the number it was built with as its count and ignores change notices.
 */
package unnamed

private class TaskModeHolder(private val taskMode: Int) : ItemCallback {
    override fun onChanged() {}
    override fun getCount(): Int {
        return taskMode
    }
}
