package app.config.mapper

/**
 * Mapper of the Firebase config, bound in ConfigModule and handed to CoverageConfigMapper.
 */
class FirebaseConfigMapper
