/*
 * Takes one analytics event with its app id, origin and parameters.
 */
package measurement

import android.os.Bundle

interface EventLogger {
    fun logAnalyticsEvent(app_id: String?, origin: String?, params: Bundle?)
}
