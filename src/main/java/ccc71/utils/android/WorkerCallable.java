/*
 * Callable base that carries the argument array the task sets before the callable runs.
 */
package ccc71.utils.android;

import java.util.concurrent.Callable;

abstract class WorkerCallable implements Callable {

    Object args[];

    WorkerCallable() {
    }

}
