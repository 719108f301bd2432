/*
 * Selectable item with editable start and end times and a fixed layer.
 */
package unnamed

interface TimedSelectableItem: SelectableItem {
    var startTime: Long
    var endTime: Long
    val layer: Int

    companion object
}
