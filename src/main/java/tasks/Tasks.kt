/*
 * A one-shot task. TaskSource owns a TaskImpl, and the first call to setResult, setException or
 * cancel decides the outcome. Completion listeners wait in a queue as entries bound to an executor
 * and are drained after completion, either by the completing call or by flushIfComplete. await
 * queues a listener built from the continuation, runs it inline, and flushes at once in case the
 * task had already completed.
 */
package tasks

import android.os.Handler
import android.os.Looper
import app.web.HandlerDispatcher
import java.util.concurrent.Executor
import kotlinx.coroutines.suspendCancellableCoroutine

class TaskSource {

    @JvmField
    val task = TaskImpl()
}

interface CompletionListener {

    fun onComplete(task: TaskImpl)
}

class ListenerEntry(private val executor: Executor, private val listener: CompletionListener) {

    fun run(task: TaskImpl) {
        executor.execute { listener.onComplete(task) }
    }
}

object TaskThreads {

    /** Runs listeners on the main looper. */
    @JvmField
    val main = Executor { Handler(Looper.getMainLooper()).post(it) }
}

/** A task that completes once, with a result, an exception or cancellation; later completions are ignored. */
class TaskImpl {

    private var complete = false
    private var value: Any? = null
    private var error: Exception? = null

    @JvmField
    var canceled = false

    @JvmField
    val listenerQueue = ListenerQueue()

    fun setResult(result: Any?) = complete { value = result }

    fun setException(exception: Exception) = complete { error = exception }

    fun cancel() = complete { canceled = true }

    @Synchronized
    fun exception(): Exception? = error

    @Synchronized
    fun result(): Any? = value

    /** Runs the queued listeners, once the task is complete. */
    fun flushIfComplete() {
        if (synchronized(this) { complete }) {
            listenerQueue.flush(this)
        }
    }

    /**
     * The value and the flag are set together under the lock, so only the first completion is
     * recorded and later ones return false. The flush runs outside the lock, so listeners can read
     * the task.
     */
    private inline fun complete(set: () -> Unit): Boolean {
        synchronized(this) {
            if (complete) {
                return false
            }
            set()
            complete = true
        }
        listenerQueue.flush(this)
        return true
    }

    class ListenerQueue {

        private val entries = ArrayDeque<ListenerEntry>()

        fun enqueue(entry: ListenerEntry) {
            synchronized(entries) { entries.addLast(entry) }
        }

        fun flush(task: TaskImpl) {
            while (true) {
                // Each entry is taken out of the deque under its lock before it runs, so an entry
                // runs once even when two threads flush together.
                val entry = synchronized(entries) { entries.removeFirstOrNull() } ?: return
                entry.run(task)
            }
        }
    }
}

/** Suspends until the task completes: returns its result, throws its exception, or cancels. */
suspend fun TaskImpl.await(): Any? = suspendCancellableCoroutine { continuation ->
    listenerQueue.enqueue(ListenerEntry(Runnable::run, HandlerDispatcher(9, continuation)))
    flushIfComplete()
}
