package k.c.a.c.config

/** The SDK's decoded API credentials. Nothing in the tree reads their fields, and nothing decodes them (see task.Secrets). */
class ApiSecrets
