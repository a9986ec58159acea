/*
 * Holders for an auth session, a token-and-session result, and a config fetch failure.
 */
package authflow

class AuthRequest(@JvmField val session: String?)

class TokenBundle {
    @JvmField
    var token: String? = null

    @JvmField
    var session: String? = null
}

class ConfigFetchException(message: String) : Exception(message)
