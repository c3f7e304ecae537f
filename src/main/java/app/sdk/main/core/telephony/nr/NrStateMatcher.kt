package app.sdk.main.core.telephony.nr

/** Finds the NR (5G) state in the text of a ServiceState with the config's pattern. */
class NrStateMatcher {
    /** The platform's NR states, in the order of their values. */
    enum class NrState { NONE, RESTRICTED, NOT_RESTRICTED, CONNECTED }

    /** The ordinal of the state the pattern's first group names, or null when nothing matches. */
    fun matchNrState(nrStateString: String?, nrStateRegex: String?): Int? {
        if (nrStateString == null || nrStateRegex.isNullOrEmpty()) return null
        // Group 1 must match the enum name exactly, so "CONNECTED" gives 3. A pattern without a
        // group gives null, and an invalid pattern throws.
        val name = Regex(nrStateRegex).find(nrStateString)?.groupValues?.getOrNull(1) ?: return null
        return NrState.values().firstOrNull { it.name == name }?.ordinal
    }
}
