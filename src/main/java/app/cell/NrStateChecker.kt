/*
 * Holds an NR state matcher and the config repository, and declares no behaviour.
 */
package app.cell

import app.sdk.main.core.telephony.nr.NrStateMatcher
import task.scheduling.ConfigRepository

class NrStateChecker(
        private val nrStateRegexMatcher: NrStateMatcher,
        private val configRepository: ConfigRepository
)
