/*
 * Memberless DecorationSource that both decoration views here use as their default source.
 */
package com.quavetia.stuckyi.ui.decoration.view

class EmptyDecorationSource : DecorationSource {}
