/*
 * Gives font matching a FontFileEntry's weight and italic flag; any other item fails its cast.
 */
package fontstyle

import fontcompat.FontStyleExtractor
import fontres.FontFileEntry

// Reads the style of a font family's entry for TaggedDelegate.selectBestMatch.
class EntryStyleReader(private val outer: Any, private val tag: Int) : FontStyleExtractor {
    override fun weightOf(item: Any?) = (item as FontFileEntry).weight

    override fun isItalic(item: Any?) = (item as FontFileEntry).italic
}
