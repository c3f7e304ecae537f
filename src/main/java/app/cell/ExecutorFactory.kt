/*
 * Pairs a regular executor with a direct executor for callback delivery.
 */
package app.cell

import java.util.concurrent.Executor
import app.sdk.main.core.executor.DirectExecutor

class ExecutorFactory(val executor: Executor,
                      val directExecutor: DirectExecutor)
