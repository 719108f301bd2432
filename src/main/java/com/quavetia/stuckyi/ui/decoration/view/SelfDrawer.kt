/*
 * Marker interface with no members, held by both decoration views as an optional selfDrawer.
 */
package com.quavetia.stuckyi.ui.decoration.view

interface SelfDrawer
