/*
 * Exposes the flow and channel operators as one-line functions that pass the receiver as the first
 * argument to helper objects or top-level functions, where the actual logic lives. Because each
 * wrapper only forwards, its behaviour on empty flows, cancellation or errors is whatever the
 * helper does. The file-wide opt-in is required by the @BuilderInference parameters, which let the
 * output type be inferred from what a lambda emits.
 */
@file:OptIn(ExperimentalTypeInference::class)

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.experimental.ExperimentalTypeInference
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

public fun <T> Flow2<T>.take(count: Int): Flow2<T> = FlowTake.take(this, count)

/**
 * The lambda runs with a ValueConsumer receiver, so for each upstream value it emits through that
 * consumer rather than returning a result.
 */
public fun <T, R> Flow2<T>.transform(@BuilderInference transform: suspend ValueConsumer<R>.(value: T) -> Unit): Flow2<R> =
    FlowBuilders.createChannelFlow(this, transform)

/**
 * Bridges to the kotlinx.coroutines Flow type; asStateFlow below does the same for StateFlow.
 */
public fun <T> SuspendingSender<T>.asSharedFlow(): Flow<T> {
    return createAdaptedSource(this)
}

public fun <T> ValueState<T>.asStateFlow(): StateFlow<T> {
    return createAdaptedTarget(this)
}

// capacity -2 means buffered with the default capacity
public fun <T> Flow2<T>.buffer(capacity: Int = -2, onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND): Flow2<T> =
    buffered(this, capacity, onBufferOverflow)

public fun <T> channelFlow(@BuilderInference block: suspend SharedChannel<T>.() -> Unit): Flow2<T> =
    FlowBuilders3.channelFlow(block)

public fun <T> Flow2<T>.catchError(
    block: suspend ValueConsumer<T>.(safeError: Throwable) -> Unit
): Flow2<T> = FlowCatch.catchErrors(this, block)

public suspend fun <T> Flow2<T>.collectCatching(collector: ValueConsumer<T>): Throwable? =
    FlowCatch.collectCatching(this, collector)

public suspend fun Flow2<*>.consumeAll() {
    awaitCompletion(this)
}

public suspend fun <T> Flow2<T>.collectLatest(action: suspend (value: T) -> Unit) {
    return collectWith(this, action)
}

public fun <T1, T2, R> Flow2<T1>.combine(
    flow: Flow2<T2>,
    transform: suspend (a: T1, b: T2) -> R
): Flow2<R> = FlowCombine.combine(this, flow, transform)

public fun <T1, T2, T3, R> Flow2<T1>.combine3(
    flow: Flow2<T2>,
    flow3: Flow2<T3>,
    @BuilderInference transform: suspend (T1, T2, T3) -> R,
): Flow2<R> = FlowCombine.combine3(this, flow, flow3, transform)

public fun <T1, T2, T3, T4, T5, R> Flow2<T1>.combine5(
    flow: Flow2<T2>,
    flow3: Flow2<T3>,
    flow4: Flow2<T4>,
    flow5: Flow2<T5>,
    transform: suspend (T1, T2, T3, T4, T5) -> R
) : Flow2<R> = FlowCombine.combine5(this, flow, flow3, flow4, flow5, transform)

/**
 * A call with an argument cannot reach this extension again, so it resolves to a separate
 * one-parameter conflate; flowOnView relies on the same rule.
 */
public fun <T> Flow2<T>.conflate(): Flow2<T> = conflate(this)

public fun <T> Flow2<T>.drop(count: Int): Flow2<T> = FlowTake.drop(this, count)

public suspend fun <T> ValueConsumer<T>.emitAll(channel: ReceiveChannel<T>) = collect(this, channel)

public fun ValueConsumer<*>.finish(): Unit = throwFailure(this)

/**
 * periodMillis defaults to delayMillis, so one value sets both unless a period is given.
 */
public fun CoroutineContextHolder.ticker(
    delayMillis: Long,
    periodMillis: Long = delayMillis
): ReceiveChannel<Unit> = FlowTicker.ticker(this, delayMillis, periodMillis)

public fun <T> flow(@BuilderInference block: suspend ValueConsumer<T>.() -> Unit): Flow2<T> =
    FlowBuilders3.callbackFlow(block)

/**
 * The extension combine above compiles to a static method with the same JVM parameters, so this
 * one needs a different JVM name to avoid a clash.
 */
@JvmName("flowCombine")
public fun <T1, T2, R> combine(
    flow: Flow2<T1>,
    other: Flow2<T2>,
    block: suspend (T1, T2) -> R
): Flow2<R> = FlowCombine.flowCombine(flow, other, block)

public fun <T> Flow2<T>.flowOnView(context: CoroutineContext): Flow2<T> = flowOn(this, context)

public fun <T> Flow2<T>.launchInView(scope: CoroutineContextHolder): Job =
    launchCollect(this, scope)

public fun <T, R> Flow2<T>.mapFlow(@BuilderInference transform: suspend (T) -> R): Flow2<R> =
        FlowBuilders.transformFlow(this, transform)

public fun <T> Flow2<T>.onEachFlow(action: suspend (T) -> Unit): Flow2<T> =
        FlowOnEach.onEach(this, action)

public fun <T> Flow2<T>.onEachFlows(action: suspend (ValueConsumer<T>) -> Unit): Flow2<T> =
        wrapFlow(this, action)

public fun <T> Flow2<T>.wDebounce(timeoutMillis: Long): Flow2<T> =
    FlowTicker.debounce(this, timeoutMillis)
