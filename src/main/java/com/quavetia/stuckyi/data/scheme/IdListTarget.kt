/*
 * Declares a nullable list of content ids and a nullable fromStore flag.
 */
package com.quavetia.stuckyi.data.scheme

interface IdListTarget {
    val contentIdList: List<Long>?
    val fromStore: Boolean?
}
