/*
 * Tests the await extension on tasks from TaskSource, and the flow that HandlerDispatcher builds
 * from a block run against the collector. await must resume with the result, the exception or a
 * cancellation. The flow must rerun for each collect and refuse emits from other coroutines or
 * after it has ended.
 */
package tasks

import app.web.HandlerDispatcher
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TasksAndFlowsTest {

    private fun awaitBriefly(task: TaskImpl) = runBlocking { withTimeout(1000) { task.await() } }

    @Test
    fun awaitResumesWithTheTaskOutcome() = runBlocking {
        val source = TaskSource()
        val waiting = async { source.task.await() }
        // On runBlocking's single thread, yield lets the async block start and suspend in await
        // before the result is set.
        yield()
        source.task.setResult("done")
        assertEquals("done", waiting.await())

        // Completed before await: the listener queued afterwards still runs.
        val failed = TaskSource().task.apply { setException(IOException("lost")) }
        assertEquals("lost", assertThrows(IOException::class.java) { awaitBriefly(failed) }.message)
        val canceled = TaskSource().task.apply { cancel() }
        // TimeoutCancellationException is itself a CancellationException, so this rules out the 1
        // s timeout as the cause.
        assertFalse(assertThrows(CancellationException::class.java) { awaitBriefly(canceled) } is TimeoutCancellationException)
        Unit
    }

    @Test
    fun flowDeliversItsValuesOncePerCollect() = runBlocking {
        var runs = 0
        val values = HandlerDispatcher {
            runs++
            emit(1)
            emit("two")
        }
        assertEquals(listOf(1, "two"), values.toList())
        assertEquals(listOf(1, "two"), values.toList())
        // The block reruns for each collect, so runs reaches two.
        assertEquals(2, runs)
    }

    @Test
    fun flowRefusesForeignAndLateEmits() = runBlocking {
        val foreign = HandlerDispatcher { coroutineScope { launch { emit(1) } } }
        assertThrows(IllegalStateException::class.java) { runBlocking { foreign.collect {} } }

        var leaked: FlowCollector<Any?>? = null
        val throwing = HandlerDispatcher {
            leaked = this
            throw IOException()
        }
        assertThrows(IOException::class.java) { runBlocking { throwing.collect {} } }
        assertThrows(IllegalStateException::class.java) { runBlocking { leaked!!.emit(1) } }
        // JUnit needs a void test method; without this line the runBlocking value would be the
        // Throwable from assertThrows.
        Unit
    }
}
