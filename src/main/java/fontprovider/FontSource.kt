/*
 * A font file's location, with the weight and italic flag used for matching.
 */
package fontprovider

import android.net.Uri

class FontSource(@JvmField val uri: Uri, @JvmField val weight: Int, @JvmField val italic: Boolean)
