package app.core

/** Hears the user's consent to data collection change. */
interface ConsentListener {
    /**
     * Both callbacks report a change; neither one carries the consent state itself.
     */
    fun onConsentGranted()
    fun onConsentRevoked()
}
