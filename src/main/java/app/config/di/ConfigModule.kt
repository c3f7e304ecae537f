package app.config.di

object ConfigModule {
    /**
     * The flags and the mask 3 are passed straight to the module builder.
     */
    val module = k.b.a.d.a.g0(false, false, ConfigModuleDefinition, 3)
}
