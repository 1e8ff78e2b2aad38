/*
 * Debounces tasks by integer id. Each waiting task is a Waiting runnable posted to the main-thread
 * handler and listed in waitingTasks. When it runs, it removes itself, checks the optional
 * fragment, then runs the task on the main thread or on one background worker. The two add methods
 * differ when a task with that id is already waiting: the first cancels it and restarts the delay,
 * while the second keeps the original timer and only swaps in the newest task.
 */
package com.galrero.pbmobile.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按id控制任务频率: 同一id的任务等待期间只执行一次
 */
public class PbFrequencyControlUtils {
    private static PbFrequencyControlUtils instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single thread, so background tasks run one at a time in the order they fire.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Maps an id to its posted Waiting; every access is synchronized on this map.
     */
    private final HashMap<Integer, Waiting> waitingTasks = new HashMap<>();

    public static class MyTask {
        public int id;
        public Runnable runnable;
        public int delay;
        // true: 在主线程执行, false: 在工作线程执行
        public boolean runOnMainThread;

        public MyTask(int id, Runnable runnable, int delay) {
            this(id, runnable, delay, true);
        }

        public MyTask(int id, Runnable runnable, int delay, boolean runOnMainThread) {
            this.id = id;
            this.runnable = runnable;
            this.delay = delay;
            this.runOnMainThread = runOnMainThread;
        }
    }

    private class Waiting implements Runnable {
        MyTask task;
        Fragment fragment;

        @Override
        public void run() {
            synchronized (waitingTasks) {
                // Removes the entry only if it still points to this Waiting, so a newer one under
                // the same id is not dropped.
                if (waitingTasks.get(task.id) == this) {
                    waitingTasks.remove(task.id);
                }
            }
            // Checked after removal, so a skipped run still frees the id for new tasks.
            if (fragment != null && (!fragment.isAdded() || fragment.getActivity() == null)) {
                return;
            }
            if (task.runnable == null) {
                return;
            }
            if (task.runOnMainThread) {
                task.runnable.run();
            } else {
                worker.execute(task.runnable);
            }
        }
    }

    public static synchronized PbFrequencyControlUtils getInstance() {
        if (instance == null) {
            instance = new PbFrequencyControlUtils();
        }
        return instance;
    }

    /**
     * 新任务替换同id正在等待的任务, 并重新计时
     */
    public void addTaskAndReplaceLastOne(MyTask task) {
        if (task == null) {
            return;
        }
        Waiting waiting = new Waiting();
        waiting.task = task;
        synchronized (waitingTasks) {
            // Example with delay 500: adding at 0 and again at 300 cancels the first, and the task
            // runs once at 800.
            Waiting last = waitingTasks.remove(task.id);
            if (last != null) {
                mainHandler.removeCallbacks(last);
            }
            waitingTasks.put(task.id, waiting);
        }
        // Posted outside the lock; a second add for this id that gets the lock in between removes
        // this entry, but it can cancel only after this post is queued.
        mainHandler.postDelayed(waiting, task.delay);
    }

    /**
     * 同上, 执行时fragment已不在界面上则放弃
     */
    public void addSingleTaskInSpecificIntervalWithFragmentLifecycle(MyTask task, Fragment fragment) {
        if (task == null) {
            return;
        }
        synchronized (waitingTasks) {
            Waiting last = waitingTasks.get(task.id);
            if (last != null) {
                // The original timer keeps running: tasks added at 0, 100 and 300 with delay 500
                // run once at 500, using the task and fragment from the last call. The new task's
                // delay is ignored while one is waiting.
                last.task = task;
                last.fragment = fragment;
                return;
            }
            Waiting waiting = new Waiting();
            waiting.task = task;
            waiting.fragment = fragment;
            waitingTasks.put(task.id, waiting);
            mainHandler.postDelayed(waiting, task.delay);
        }
    }

}
