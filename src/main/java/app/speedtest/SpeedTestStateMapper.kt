package app.speedtest

import org.koin.dsl.module

/**
 * The speed test's bindings.
 */
object SpeedTestStateMapper {
    val module = module {
    }
}
