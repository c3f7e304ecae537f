package app.consent

/** The app's side of the user's consent to the measurement SDK. */
interface ConsentHandler {
    fun enableSdk()

    fun applyStoredConsent()

    fun getSdkKey(): String?

    fun revokeConsent()

    fun grantConsent()

    /** At the app's start: applies the consent stored earlier. */
    fun init() = applyStoredConsent()

    fun onConsentGiven() = grantConsent()
}
