/*
 * Groups stack items by their id, keeping at most one item per stackId in each group, with the
 * most recently added item last.
 */
package com.quavetia.stuckyi.stack

//stackItem을 hashCode가 아닌 StackItem의 id로 접근하기 위한 wrapper
class StackItemIndex<T : StackItem> {
    private val itemsById = mutableMapOf<Int, MutableList<T>>()

    fun add2(data: T) {
        if(itemsById[data.id] == null) {
            itemsById[data.id] = mutableListOf()
        }
        // Drops any earlier item from the same stack, so re-adding replaces it; null stackIds
        // count as equal.
        itemsById[data.id]!!.removeAll { it.stackId == data.stackId }
        itemsById[data.id]!!.add(data)
    }

    fun addAll(dataList: List<T>) {
        dataList.forEach { add2(it) }
    }

    fun getItems(id: Int): MutableList<T>? {
        return itemsById[id]
    }

    fun getLastOrCreate(id: Int, create: (() -> T?)?): T? {
        // The created item is returned but not stored.
        return (itemsById[id]?.lastOrNull() ?: create?.invoke())
    }

    fun removeByStackId(stackId: Long, id: Int?) {
        // A null id clears that stack from every group.
        if(id == null) {
            itemsById.values.forEach { it.removeAll { it.stackId == stackId } }
            return
        }

        itemsById[id]?.removeAll { it.stackId == stackId }
    }
}
