package com.quavetia.stuckyi.presentation.viewmodel

import unnamed.Subject

/**
 * Each call passes Unit to subject.d, with no caching or deduplication.
 */
internal class SubjectEmitter(
    private val subject: Subject<Unit>,
) : () -> Unit {
    override fun invoke() {
        subject.d(Unit)
    }
}
