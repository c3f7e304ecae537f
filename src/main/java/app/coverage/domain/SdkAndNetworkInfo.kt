package app.coverage.domain

/**
 * The SDK and network facts of the coverage map. The SDK's telephony and connectivity wrappers
 * (see SdkAndNetworkFactory) join it when the SDK's code is in the build.
 */
class SdkAndNetworkInfo
