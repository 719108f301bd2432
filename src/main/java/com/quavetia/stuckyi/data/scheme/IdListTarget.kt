package com.quavetia.stuckyi.data.scheme

interface IdListTarget {
    val ids: List<Long>
    val selected: Boolean?
}
