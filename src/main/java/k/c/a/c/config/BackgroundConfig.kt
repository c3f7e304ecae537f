package k.c.a.c.config

/** How the cell list is refreshed on Android 10+: 0 not at all, 1 on the executor, 2 on the calling thread. */
data class BackgroundConfig(val cellInfoUpdateMode: Int)
