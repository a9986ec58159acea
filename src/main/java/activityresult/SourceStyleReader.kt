/*
 * Gives font matching a FontSource's weight and italic flag; an item that is not a FontSource
 * fails its cast.
 */
package activityresult

import fontcompat.FontStyleExtractor
import fontprovider.FontSource

// Reads the style of a FontSource for TaggedDelegate.selectBestMatch.
class SourceStyleReader(private val outer: Any, private val tag: Int) : FontStyleExtractor {
    override fun weightOf(item: Any?) = (item as FontSource).weight

    override fun isItalic(item: Any?) = (item as FontSource).italic
}
