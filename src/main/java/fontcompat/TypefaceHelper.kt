/*
 * Shares one typeface builder and an LRU cache of at most 16 typefaces keyed by cacheKey.
 */
package fontcompat

import android.content.res.Resources
import android.graphics.Typeface
import android.util.LruCache
import app.delegate.TaggedDelegate

object TypefaceHelper {
    // Tag 2: its map records each created typeface's native handle with its font family.
    @JvmField
    val impl = TaggedDelegate(2)

    @JvmField
    val typefaceCache = LruCache<String, Typeface>(16)

    /**
     * For example, package "app", path "bi", cookie 0, id 3 and style 3 give "app-bi-0-3-3"; null
     * resources give a "null" prefix.
     */
    @JvmStatic
    fun cacheKey(resources: Resources?, id: Int, path: String?, cookie: Int, style: Int) =
        "${resources?.getResourcePackageName(id)}-$path-$cookie-$id-$style"
}
