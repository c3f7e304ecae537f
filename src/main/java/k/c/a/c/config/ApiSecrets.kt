package k.c.a.c.config

/** The SDK's decoded API credentials; the upload reports the key. Nothing decodes them (see task.Secrets). */
class ApiSecrets(val apiKey: String)
