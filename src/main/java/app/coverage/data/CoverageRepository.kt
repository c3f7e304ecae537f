package app.coverage.data

import app.coverage.di.TileUrlFactoryHolder
import java.io.InputStream

/**
 * Holds what the tile requests are built from and reads the tile images the service returns.
 */
class CoverageRepository(
    val tileUrlFactoryHolder: TileUrlFactoryHolder
) {
    /**
     * Reads the stream to its end but leaves closing it to the caller.
     */
    fun readTile(inputStream: InputStream): ByteArray = inputStream.readBytes()
}
