package app.network.ui

/** The kind of connection the phone uses for data. */
enum class NetworkConnectionType { NONE, WIFI, MOBILE }
