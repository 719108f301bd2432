package com.quavetia.stuckyi.ui.decoration.view

/**
 * A decoration host whose content is edited in place: its item view offers the edit button
 * instead of the animation button.
 */
interface EditableDecoration
