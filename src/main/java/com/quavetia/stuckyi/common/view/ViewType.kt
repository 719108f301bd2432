/*
 * Two kinds of entry, VALUE and ADD, used to tag each IndexData.
 */
package com.quavetia.stuckyi.common.view

enum class ViewType {
    VALUE,
    ADD;
}
