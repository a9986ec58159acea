package appcheck

// An App Check token; with an error, the token is a placeholder.
class TokenResponse(@JvmField val token: String, @JvmField val error: Exception?)
