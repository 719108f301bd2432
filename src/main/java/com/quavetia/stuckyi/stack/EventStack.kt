/*
 * Holds one stack's ordered list of StackItem entries, tagged with an id and an EditorLabel, and
 * merges another stack's entries into it. mergeFrom pairs entries through StackItem.matches: a
 * matched empty entry deletes the local one, a matched non-empty one takes its place, and
 * unmatched incoming entries go to the end. equals and hashCode compare id, label and items
 * together.
 */
package com.quavetia.stuckyi.stack

class EventStack(
    val stackId: Long,
    var type: EditorLabel = EditorLabel.EmptyLabel,
    val items: MutableList<StackItem> = mutableListOf()
) {
    fun addItem(item: StackItem): Boolean {
        return items.add(item)
    }

    fun addItems(items: List<StackItem>): Boolean {
        return this.items.addAll(items)
    }

    fun mergeFrom(other: EventStack) {
        val unusedItems = other.items.toMutableList()

        val iter = items.iterator()
        while (iter.hasNext()) {
            val item = iter.next()
            // Only the first matching incoming entry is used; e.g. local [Trim 5] merged with
            // incoming [Trim 5 (trim=null), Trim 7] drops Trim 5 and appends Trim 7.
            val other = other.items.firstOrNull { item.matches(it) } ?: continue

            unusedItems.remove(other)

            if (other.isEmpty()) {
                // Removing through the iterator keeps the loop valid while the list shrinks.
                iter.remove()
            } else {
                val index = items.indexOf(item)
                items[index] = other
            }
        }

        items.addAll(unusedItems)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventStack) return false

        if(stackId != other.stackId) {
            return false
        }

        if (type != other.type) return false
        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        var result = stackId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }

    override fun toString(): String {
        return "EventStack(stackId=$stackId, type=$type, items=$items)"
    }
}
