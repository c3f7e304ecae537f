package app.consent

/**
 * The user's consent to the background measurement SDK.
 */
interface ConsentHandler {
    fun enableSdk()
    fun applyStoredConsent()
    fun getSdkKey(): String?
    fun revokeConsent()
    fun grantConsent()

    /** At the app's start: the SDK runs the user's own tests; background collection follows the consent given before. */
    fun init() {
        // The SDK is enabled before the stored consent is applied to it.
        enableSdk()
        applyStoredConsent()
    }

    /**
     * Giving consent only grants it; init is not run again.
     */
    fun onConsentGiven() = grantConsent()
}
