/*
 * Reads a font item's weight and italic flag for font matching.
 */
package fontcompat

interface FontStyleExtractor {
    fun weightOf(item: Any?): Int

    fun isItalic(item: Any?): Boolean
}
