package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs work off the main thread: at once, after a delay, or repeatedly until cancelled. Work that
 * touches views goes to getMainExecutor instead.
 */
public class TaskScheduler {

    private static TaskScheduler instance;
    private static MainExecutor mainExecutor;

    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(2);
    private final Map<Runnable, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();

    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public static synchronized MainExecutor getMainExecutor() {
        if (mainExecutor == null) {
            mainExecutor = new MainExecutor();
        }
        return mainExecutor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Runs the task once after delayMs; cancel(task) stops it before then.
     */
    public void schedule(final Runnable task, long delayMs) {
        tasks.put(task, executor.schedule(new Runnable() {
            @Override
            public void run() {
                tasks.remove(task);
                task.run();
            }
        }, delayMs, TimeUnit.MILLISECONDS));
    }

    /**
     * Runs the task every periodMs, the first time after delayMs, until cancel(task). Scheduling a
     * task that is already running restarts it.
     */
    public void schedule(Runnable task, long periodMs, long delayMs) {
        cancel(task);
        tasks.put(task, executor.scheduleAtFixedRate(task, delayMs, periodMs, TimeUnit.MILLISECONDS));
    }

    /**
     * Stops a scheduled task; a run already in progress finishes.
     */
    public void cancel(Runnable task) {
        ScheduledFuture<?> future = tasks.remove(task);
        if (future != null) {
            future.cancel(false);
        }
    }

    /**
     * Runs tasks on the main thread.
     */
    public static class MainExecutor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void execute(Runnable task) {
            handler.post(task);
        }

        public void executeDelayed(Runnable task, long delayMs) {
            handler.postDelayed(task, delayMs);
        }
    }
}
