/*
 * Declares an empty class with no members or behavior.
 */
package com.quavetia.stuckyi.common.component.util

class EmptyUtils
