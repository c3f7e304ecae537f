/*
 * Coarse network generations, plus IWLAN (cellular service carried over Wi-Fi) and UNKNOWN.
 */
package app.sdk.main.common.network

enum class NetworkType { FIVE_G, FOUR_G, IWLAN, THREE_G, TWO_G, UNKNOWN }
