/*
 * Lists the two scopes, MY and ALL, that a text filter can take.
 */
package com.quavetia.stuckyi.presentation.editor.text.data

enum class TextFilterScope {
    MY,
    ALL
}
