/*
 * Each create call gives a new NetworkClient, which holds no state.
 */
package app.sdk.init.network

class NetworkFactory {
    fun create() = NetworkClient()
}
