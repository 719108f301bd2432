/*
 * Marker interface with no members, so implementations supply nothing.
 */
package com.quavetia.stuckyi.ui.decoration.view

interface DecorationSource {

}
