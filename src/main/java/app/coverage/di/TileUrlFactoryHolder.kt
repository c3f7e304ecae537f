/*
 * Holds the ClientInfoRepository whose base params NetworkTileProvider puts into every tile URL.
 */
package app.coverage.di

import app.coverage.data.ClientInfoRepository

class TileUrlFactoryHolder(
    val clientInfoRepository: ClientInfoRepository
)
