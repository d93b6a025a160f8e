package location

import tasks.CompletionListener
import tasks.TaskImpl
import tasks.TaskSource

/**
 * One class for small roles: kind 3 is a completion listener that fails target's TaskSource when
 * the inner task fails; kind 13 holds a message port in value.
 */
class SharedAdapter(kind: Int, @JvmField val target: Any? = null) : CompletionListener {

    @JvmField
    var value: Any? = null

    override fun onComplete(task: TaskImpl) {
        val error = task.exception()
        if (error != null) {
            (target as TaskSource).task.setException(error)
        }
    }
}
