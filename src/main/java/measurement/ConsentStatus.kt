/*
 * Consent states and their parse from one character: '0' denies, '1' grants, and anything else
 * stays uninitialized.
 */
package measurement

enum class ConsentStatus {
    UNINITIALIZED,
    DENIED,
    GRANTED,
}

object ConsentCodes {
    @JvmStatic
    fun fromChar(c: Char) = when (c) {
        '0' -> ConsentStatus.DENIED
        '1' -> ConsentStatus.GRANTED
        else -> ConsentStatus.UNINITIALIZED
    }
}
