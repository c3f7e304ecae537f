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

    /** At the app's start: applies the consent the user gave before. */
    fun init() = applyStoredConsent()

    fun onConsentGiven() = grantConsent()
}
