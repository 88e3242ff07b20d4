package com.obnolio.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>{@link BackgroundTask}包含了Java的{@link Future}和{@link Callable}机制，
 * 并且提供了一个处理机制，来避免留下耗时的处理阻塞线程。并且，不再需要自己编写
 * {@link Handler}和{@link Runnable}。</p>
 * <p/>
 * <p>{@link BackgroundTask}在非UI线程中执行工作，然后在UI线程中提供这些工作的结果。
 * 一个{@link BackgroundTask}定义了在子任务中执行的工作，而一个线程和/或一个
 * {@link Handler}是结果传递机制。</p>
 * <p/>
 * <p>一个异步任务由三个步骤组成：
 * <ol>
 * <li>{@link #onPreExecute()}在调用{@link #execute2(Object[])}后被调用，此时任务
 * 还没有被执行。</li>
 * <li>{@link #doInBackground2(Object[])}在{@link #execute2(Object[])}调用后，被
 * 异步的执行。该方法传入所有参数。</li>
 * <li>最终，{@link #doInBackground2(Object[])}将结果传递，该值将被传递到
 * {@link #onPostExecute(Object)}。</li>
 * </ol></p>
 * <p/>
 * <p>模板类型是：
 * <ol>
 * <li>{@code Params}，传入到{@link #doInBackground2(Object[])}方法的参数类型，
 * 并且可以被用于哪些参数传入{@link #execute2(Object[])}。</li>
 * <li>{@code Progress}，{@link #onProgressUpdate(Object[])}方法使用的类型。</li>
 * <li>{@code Result}，{@link #doInBackground2(Object[])}返回的结果类型，以及传递给
 * {@link #onPostExecute(Object)}。</li>
 * </ol></p>
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    public enum Status {
        /**
         * 该任务没有被执行。
         */
        PENDING,

        /**
         * 该任务正在被执行。
         */
        RUNNING,

        /**
         * {@link #onPostExecute(Object)} has finished.
         */
        FINISHED
    }

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    private static class TaskHandler extends Handler {
        public TaskHandler() {
            super();
        }

        public TaskHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message message) {
            TaskMessage result = (TaskMessage) message.obj;
            switch (message.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    //限制线程数
    private static int cpuCount = Runtime.getRuntime().availableProcessors();
    private static int corePoolSize = cpuCount;
    private static int maxPoolSize = Integer.MAX_VALUE;

    private static final BlockingQueue<Runnable> workQueue = new SynchronousQueue<Runnable>();
    public static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 10, TimeUnit.SECONDS, workQueue, threadFactory);

    /**
     * An {@link Executor} that runs tasks on {@link #threadPoolExecutor} while fewer threads
     * than the current limit are active or none of its own tasks is running, and otherwise queues
     * them until one of its running tasks finishes.
     */
    public static final Executor serialExecutor = new SerialExecutor();
    /**
     * Sent when the worker task is completed somehow (either successfully or with a failure).
     */
    private static final int MESSAGE_POST_RESULT = 0x1;

    /**
     * When background thread has updated progress.
     */
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    protected static TaskHandler mainHandler;

    static {
        if(Looper.myLooper() != Looper.getMainLooper()){
            mainHandler=new TaskHandler(Looper.getMainLooper());
        }else {
            mainHandler=new TaskHandler();
        }
    }

    /**
     * The executor used when executing through {@link #execute2(Object[])}.
     * The default value is {@link #threadPoolExecutor}.
     */
    private static volatile Executor defaultExecutor = threadPoolExecutor;

    private volatile Status status = Status.PENDING;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    private TaskCallback callback;

    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        public Result call() throws Exception {
            taskInvoked.set(true);
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            //noinspection unchecked
            return postResult(doInBackground2(params));
        }
    };

    private final FutureTask<Result> future = new FutureTask<Result>(worker) {

        @Override
        protected void done() {
            try {
                Result result = get();
                postResultIfNotInvoked(result);
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                postResultIfNotInvoked(null);
            }
        }
    };

    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = taskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    private Result postResult(Result result) {
        @SuppressWarnings("unchecked")
        android.os.Message message = mainHandler.obtainMessage(MESSAGE_POST_RESULT,
                new TaskMessage<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    /**
     * <p>在任务执行之前，会在UI线程调用该方法。这一步通常用来设置任务，例如，在用户界面
     * 显示进度条。</p>
     */
    protected void onPreExecute() {
    }

    /**
     * <p>{@link #doInBackground2(Object...)}处理完成后，会在UI线程调用本方法。及操作结果
     * 将被传递给该方法。</p>
     *
     * @param result 操作结果将通过本方法传递。
     * @see #onCancelled(Object)
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * <p>收到进度消息时，在UI线程执行该这里的代码。</p>
     *
     * @param values 将被传递进来，进行UI线程更新。
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * <p>允许{@link #doInBackground2(Object...)}能取消格式。在该方法被调用的时候，线程会
     * 在UI线程执行，在{@link #doInBackground2(Object...)}返回之后。当该方法被调用的时候，
     * 将不需要去调用{@link #onPostExecute(Object)}。</p>
     * <p/>
     * <p>默认调用{@link #onCancelled()}。如果需要处理已经取消的操作的结果通常继承改方法。
     * 可以使用{@link #isCancelled()}。</p>
     *
     * @param result 在{@link #doInBackground2(Object...)}中已经处理完的操作结果。
     * @see #onPostExecute(Object)
     * @see #onCancelled()
     * @see #isCancelled()
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }

    /**
     * <p>允许{@link #doInBackground2(Object...)}能取消格式。在该方法被调用的时候，线程会
     * 在UI线程思虑之后，在{@link #doInBackground2(Object...)}返回之后。当该方法被调用的
     * 时候，将不需要去调用{@link #onPostExecute(Object)}。</p>
     *
     * @see #onPostExecute(Object)
     * @see #onCancelled(Object)
     * @see #isCancelled()
     */
    protected void onCancelled() {
    }

    /**
     * 取消操作是正常返回的。如果被取消，调用{@link #onCancelled(Object)}或者
     * {@link #onCancelled(Object)}，而不是{@link #onPostExecute(Object)}。
     *
     * @see #cancel(boolean)
     */
    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * <p>任务取消尽快执行。当调用该方法时，{@link #doInBackground2(Object...)}的返回值，
     * 或者异常，都将被忽略。返回{@code true}。如果不可以取消，返回{@code false}。
     * {@link #onCancelled(Object)}或者{@link #onCancelled()}将在
     * {@link #doInBackground2(Object[])}处理完成，在UI线程执行。默认，
     * {@link #doInBackground2(Object[])}中断操作的线程。这里可以在
     * {@link #doInBackground2(Object[])}中使用{@link #isCancelled()}来检测是否被取消，
     * 如果返回是{@code true}，则返回。</p>
     *
     * @param mayInterruptIfRunning 如果操作没有完成，是否中断执行该操作的线程。
     * @return {@code true}操作正常返回，否则是{@code false}。
     * @see #isCancelled()
     * @see #onCancelled(Object)
     * @see #onCancelled()
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }


    /**
     * <p>使用默认的{@link #defaultExecutor}执行本任务，在这里必须使用{@link #cancel(boolean)}
     * 方法取消的情况下执行{@link #onCancelled(Object)}方法。</p>
     * <p><em>注意：</em>这个方法必须在UI线程中调用。</p>
     *
     * @param params 传进{@link #doInBackground2(Object[])}中的参数。
     * @return 本{@link BackgroundTask}实例。
     * @throws IllegalStateException 如果任务状态是{@link Status#RUNNING}或者{@link Status#FINISHED}。
     * @see #executeOnExecutor(Executor, Object[])
     * @see #cancel(boolean)
     */
    public final BackgroundTask<Params, Progress, Result> execute2(Params... params) {
        return executeOnExecutor(defaultExecutor, params);
    }

    /**
     * <p>使用指定的{@link Executor}执行本任务。允许执行在{@link #onCancelled(Object)}方法，
     * 使用异步线程，在{@link #cancel(boolean)}方法。</p>
     * <p><em>注意：</em>这个方法必须在UI线程中调用。</p>
     *
     * @param exec   指定的exec
     * @param params 传进{@link #doInBackground2(Object[])}中的参数。
     * @return 本{@link BackgroundTask}实例。
     * @throws IllegalStateException 如果任务状态是{@link Status#RUNNING}或者{@link Status#FINISHED}。
     * @see #execute2
     * @see #cancel(boolean)
     */
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                            Params... params) {
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        status = Status.RUNNING;

        onPreExecute();

        worker.params = params;
        exec.execute(future);

        return this;
    }


    /**
     * 默认的线程池={@link #threadPoolExecutor}
     * @param runnable 要执行的任务
     */
    public static void executeRunnable(Runnable runnable) {
        defaultExecutor.execute(runnable);
    }

    /**
     * 这个方法不外部调用。这里执行{@link #onCancelled(Object)}和 {@link #onPostExecute(Object)}，取决与{@link #isCancelled()}是否返回true。
     * @see #onPostExecute(Object)
     * @see #doInBackground2(Object[])
     * @see #isCancelled()
     * @see #cancel(boolean)
     * @see #onCancelled()
     * @param result 后台处理的结果
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
            if (this.callback != null) {
                this.callback.onCancel();
            }
        } else {
            onPostExecute(result);
            if (this.callback != null) {
                this.callback.onComplete();
            }
        }
        status = Status.FINISHED;
    }

    /**
     * 在{@link #onPreExecute()}执行完成后，用该方法初始化后台计算。这里多个参数可以传递。
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     */
    protected abstract Result doInBackground2(Params... params);


    @SuppressWarnings({"unchecked"})
    private static class SerialExecutor implements Executor {

        private static enum QueueOrder {
            LIFO, FIFO
        }

        private static int maxThreads;
        private static int queueLimit;

        private CircularDeque<Runnable> tasks = new CircularDeque<Runnable>(queueLimit);
        private QueueOrder order = QueueOrder.LIFO;
        private int threadCount = BackgroundTask.cpuCount;
        private int running;

        public SerialExecutor() {
            configure(cpuCount);
        }

        private void configure(int threads) {
            this.threadCount = threads;
            maxThreads = threads;
            queueLimit = (threads + 3) * 16;
        }

        public synchronized void execute(final Runnable r) {
            Runnable runnable = new Runnable() {
                public void run() {
                    r.run();
                    scheduleNext();
                }
            };
            int activeCount = threadPoolExecutor.getActiveCount();
            if (activeCount < maxThreads || running == 0) {
                running++;
                threadPoolExecutor.execute(runnable);
            } else {
                // When the queue is full, the oldest queued task is dropped
                if (tasks.size() >= queueLimit) {
                    tasks.removeFirst();
                }
                tasks.add(runnable);

                int cpuCount = Runtime.getRuntime().availableProcessors();
                if (cpuCount != threadCount) {
                    threadCount = cpuCount;
                    configure(cpuCount);
                }
            }
        }

        public synchronized void scheduleNext() {
            Runnable active;
            switch (order) {
                case LIFO:
                    active = tasks.removeLast();
                    break;
                case FIFO:
                    active = tasks.removeFirst();
                    break;
                default:
                    // This should never happen. Fall back to LIFO.
                    active = tasks.removeLast();
                    break;
            }
            if (active != null) {
                threadPoolExecutor.execute(active);
            } else {
                running--;
            }
        }
    }

    private static class TaskMessage<Data> {
        final BackgroundTask task;
        final Data[] data;

        TaskMessage(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }
    public interface TaskCallback {
        public void onCancel();

        public void onComplete();
    }
}
