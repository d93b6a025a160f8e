/*
 * Throws IllegalArgumentException with the given message when the condition is false.
 */
package common

object Checks {

    @JvmStatic
    fun requireArgument(message: String, condition: Boolean) {
        if (!condition) {
            throw IllegalArgumentException(message)
        }
    }
}
