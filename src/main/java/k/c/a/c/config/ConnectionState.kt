package k.c.a.c.config

enum class ConnectionState { CONNECTED, DISCONNECTED }
