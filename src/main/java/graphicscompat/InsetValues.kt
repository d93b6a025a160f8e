/*
 * Left, top, right and bottom inset values; NONE holds four zeros.
 */
package graphicscompat

data class InsetValues(val left: Int, val top: Int, val right: Int, val bottom: Int) {

    companion object {

        @JvmField
        val NONE = InsetValues(0, 0, 0, 0)
    }
}
