package app.core.status

/** Makes the collector of the 5G fields the platform hides; DeviceInfoJob takes it, nothing calls it yet. */
class FiveGFieldDataCollectorFactory

/** Makes the collector of the LTE fields read by reflection; DeviceInfoJob takes it, nothing calls it yet. */
class LteReflectionCollectorFactory
