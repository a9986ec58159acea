/*
 * Holders for an auth token, an app object, and code settings with an optional language.
 */
package auth

import adssupport.SettingsBuilder

class TokenResult(@JvmField val token: String?)

class AppHolder(private val app: Any) {
    fun getApp() = app
}

class CodeSettings(@JvmField val builder: SettingsBuilder) {
    @JvmField
    var languageCode: String? = null
}
