package threading;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

/**
 * Factory helpers for executors.
 */
public abstract class ExecutorFactory {

    /**
     * Wraps the provided executor in a {@link SerialExecutor}.
     *
     * @param executor executor used to execute queued tasks
     * @return the wrapping executor
     */
    public static Executor serialize(Executor executor) {
        // Each call returns a new wrapper, so tasks are ordered only among those submitted through
        // the same returned executor.
        return new SerialExecutor(executor);
    }
}
