package task.scheduling

import app.core.storage.keyvalue.KeyValueRepository

/** The user's consent to data collection, as the SDK keeps it; none is given until it is recorded. */
class PrivacyRepository(private val keyValueRepository: KeyValueRepository) {
    fun setConsentGiven(consentGiven: Boolean) = keyValueRepository.putBoolean("consent_given", consentGiven)

    /**
     * Defaults to false, so there is no consent until setConsentGiven(true) is stored.
     */
    fun hasConsent() = keyValueRepository.getBoolean("consent_given", false)
}
