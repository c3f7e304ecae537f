package task

import k.c.a.c.config.ApiSecrets

/**
 * Decodes the SDK key that the app hands over. The key is hidden on purpose and its decoding is not
 * part of this code: decrypt() keeps the encrypted text and yields no secrets, so every gate on the
 * decoded secrets stays closed.
 */
class Secrets {
    /**
     * apiSecrets is always null, and the input comes back unchanged as encryptedApiSecrets.
     */
    fun decrypt(encryptedApiSecrets: String) = DecryptionResult(null, encryptedApiSecrets)

    class DecryptionResult(val apiSecrets: ApiSecrets?, val encryptedApiSecrets: String?)
}
