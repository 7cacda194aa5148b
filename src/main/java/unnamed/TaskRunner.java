/*
 * An Executor that hands each task to the wrapped ExecutorService.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class TaskRunner implements Executor {
    private final ExecutorService service;

    public TaskRunner(ExecutorService service) {
        this.service = service;
    }

    @Override
    public void execute(Runnable task) {
        service.execute(task);
    }
}
