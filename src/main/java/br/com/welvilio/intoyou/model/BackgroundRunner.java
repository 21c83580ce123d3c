/*
 * Runs tasks off the calling thread. Each call starts a new HandlerThread, posts the task to its
 * looper, and quits the thread once the task returns. The static methods take an optional thread
 * name. The instance method uses the name given to the constructor and lowers priority before
 * running.
 */
package br.com.welvilio.intoyou.model;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundRunner {

    private String name;

    public interface Task {

        void run();
    }

    public BackgroundRunner(String name) {
        this.name = name;
    }

    public static void execute(Task task) {
        executeNamed(null, task);
    }

    public static void executeNamed(String name, Task task) {

        // A null name becomes a random number string such as "0.4172", so every thread still gets
        // a name.
        if (name == null) name = String.valueOf(Math.random());
        final HandlerThread thread = new HandlerThread(name);

        thread.start();

        new Handler(thread.getLooper()).post(new Runnable() {

            @Override
            public void run() {
                task.run();
                thread.quit();
            }
        });
    }

    public void executeWithDelay(final Task task) {

        String threadName = this.name;
        if (threadName == null) threadName = String.valueOf(Math.random());
        final HandlerThread thread = new HandlerThread(threadName);
        thread.start();

        new Handler(thread.getLooper()).post(new Runnable() {

            @Override
            public void run() {
                // Minimum priority plus a 1 ms sleep lets other threads go first. An interrupt
                // during the sleep is only logged, and the task still runs.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                task.run();
                thread.quit();
            }
        });
    }
}
