/*
 * Runs each task on a shared cached pool that reuses idle threads or starts new ones.
 */
package com.alrevio.motutv1.Utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadRunner {
    private static Executor pool = Executors.newCachedThreadPool();

    public static void run(Runnable task) {
        pool.execute(task);
    }
}
