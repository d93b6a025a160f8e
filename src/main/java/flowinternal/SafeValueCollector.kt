/*
 * Wraps a FlowCollector and checks each emit before forwarding it. An emit fails if release was
 * called or if it comes from a coroutine with a different Job.
 */
package flowinternal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector

/** Passes emits to collector, only from the coroutine that collects and only until released. */
class SafeValueCollector(private val collector: FlowCollector<Any?>, private val context: CoroutineContext) : FlowCollector<Any?> {

    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Flow collector was released: emit after collect returned" }
        // Compares the emitting coroutine's Job with the Job in the context given at construction;
        // a mismatch throws IllegalStateException.
        check(currentCoroutineContext()[Job] === context[Job]) { "Flow invariant is violated: emit from another coroutine" }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
