package app.coverage.domain

import android.content.Context

/**
 * Holds the application context for the coverage classes that need one.
 */
class AppContext(val context: Context)
