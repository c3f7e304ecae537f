/*
 * Keeps the decrypted API secrets in memory and fills that cache on first use by decrypting the
 * encrypted string stored under "sdk_secret" in the key-value repository. storeSecrets saves a new
 * encrypted string only when it differs from the stored one, and it also updates the cache. After
 * either path succeeds, getApiSecrets returns the cached value without decrypting again.
 */
package task.scheduling

import app.core.storage.keyvalue.KeyValueRepository
import task.Secrets
import k.c.a.c.config.ApiSecrets

/**
 * Not thread safe.
 */
class ApiSecretStore(
    private val keyValueRepository: KeyValueRepository,
    private val secrets: Secrets
) {

    /**
     * Stays null until a decrypt or store yields non-null secrets, and it is never set back to
     * null.
     */
    private var cachedSecrets: ApiSecrets? = null

    fun getApiSecrets(): ApiSecrets? {
        if (cachedSecrets != null) {
            return cachedSecrets
        }
        val encryptedApiSecrets = getStoredSecret()
        if (encryptedApiSecrets != null) {
            val result = secrets.decrypt(encryptedApiSecrets)
            // If decryption gives no secrets, the cache stays empty, so the next call reads and
            // decrypts the stored string again.
            if (result.apiSecrets != null) {
                cachedSecrets = result.apiSecrets
            }
        }
        return cachedSecrets
    }

    fun getStoredSecret(): String? {
        return keyValueRepository.getString("sdk_secret", null)
    }

    fun storeSecrets(result: Secrets.DecryptionResult) {
        val encryptedApiSecrets = result.encryptedApiSecrets
        // Both values must be present, otherwise nothing is written and the cache keeps its old
        // value.
        if (encryptedApiSecrets != null && result.apiSecrets != null) {
            if (getStoredSecret() != encryptedApiSecrets) {
                keyValueRepository.putString(
                    "sdk_secret",
                    encryptedApiSecrets
                )
            }
            cachedSecrets = result.apiSecrets
        }
    }
}
