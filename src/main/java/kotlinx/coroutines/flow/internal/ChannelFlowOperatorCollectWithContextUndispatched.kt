package kotlinx.coroutines.flow.internal

import k.a.p2.d as FlowCollector
import k.a.p2.h2.b as ChannelFlowOperator

// Hands the collector straight to the operator's flowCollect (library method d)
suspend fun <T> FlowCollector<T>.collectWithContextUndispatched(operator: ChannelFlowOperator<*, T>) {
    // Called directly, so collection runs in the caller's coroutine with no redispatch.
    operator.d(this)
}
