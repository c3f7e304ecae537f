package app.dependency

/** The versions of the optional libraries the app ships with; null for one that is absent. */
class DependencyVersion {
    /**
     * Null when the class or field is missing, or when loading it fails to link.
     */
    fun exoPlayerVersion(): String? = try {
        Class.forName("com.google.android.exoplayer2.ExoPlayerLibraryInfo").getField("VERSION").get(null) as? String
    } catch (e: ReflectiveOperationException) {
        null
    } catch (e: LinkageError) {
        null
    }
}
