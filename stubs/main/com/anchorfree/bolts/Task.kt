package com.anchorfree.bolts

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/**
 * Stand-in under the name the library uses for the Bolts task executors: hands on to bolts.Task
 * of the served com.parse.bolts:bolts-tasks.
 */
object Task {
    @JvmField
    val UI_THREAD_EXECUTOR: Executor = bolts.Task.UI_THREAD_EXECUTOR

    @JvmField
    val BACKGROUND_EXECUTOR: ExecutorService = bolts.Task.BACKGROUND_EXECUTOR
}
