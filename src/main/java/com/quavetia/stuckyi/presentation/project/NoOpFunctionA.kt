package com.quavetia.stuckyi.presentation.project

/**
 * Representation of a function that takes no argument and returns no values.
 */
val NoOpFunctionA: () -> Unit = {}
