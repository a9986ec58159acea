/*
 * Helpers that write a stream or raw resource into a temporary file in the cache folder, build a
 * state holder, and close streams while ignoring IOException.
 */
package helpers

import android.content.Context
import android.content.res.Resources
import flow.StateHolderImpl
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream

object CommonHelpers {
    @JvmStatic
    fun <T> stateHolderOf(initial: T) = StateHolderImpl(initial)

    // A new empty file in the app's cache folder, or null when none can be made.
    @JvmStatic
    fun getTempFile(context: Context): File? = try {
        // With a null suffix the file gets the default ".tmp" ending after the ".font" prefix.
        File.createTempFile(".font", null, context.cacheDir)
    } catch (e: IOException) {
        null
    }

    @JvmStatic
    fun copyToFile(file: File, input: InputStream?): Boolean {
        // A null stream counts as a failure, so callers can pass the result of a failed open
        // straight in.
        if (input == null) return false
        return try {
            // use closes the output file even when copying throws; the input stays open for its
            // owner to close.
            file.outputStream().use { input.copyTo(it) }
            true
        } catch (e: IOException) {
            false
        }
    }

    @JvmStatic
    fun copyResourceToFile(file: File, resources: Resources?, id: Int): Boolean {
        var input: InputStream? = null
        try {
            // Null resources throw NullPointerException here, and a missing resource's
            // NotFoundException is not an IOException, so it reaches the caller.
            input = resources!!.openRawResource(id)
            return copyToFile(file, input)
        } finally {
            // Runs on every path, including a failed open; a null input is skipped.
            closeQuietly(input)
        }
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }
}
