/*
 * A font family made of raw-resource font files, each with its own weight and italic flag.
 */
package fontres

class FontFamilyEntry(@JvmField val entries: Array<FontFileEntry>)

// One font file of a family, stored as a raw resource.
class FontFileEntry(@JvmField val fileName: String?, @JvmField val weight: Int, @JvmField val italic: Boolean, @JvmField val resourceId: Int)
