/*
 * get posts a task that stores the call's value or throwable in fields and counts down a latch,
 * then blocks on the latch before returning the value or rethrowing. The count-down happens-before
 * await returns, so fields written on the poster's thread are visible to the caller without
 * further locking.
 */
package tv.caldalin.framework;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Runs a call on the poster's thread and hands its value back to the calling thread, which waits
 * for it. An exception thrown by the call is thrown again to the caller. The caller must not be on
 * the poster's thread itself, or it would wait for a call that can only run after it.
 */
class SyncCall<T>
{
    /**
     * Queues a task on its thread; false when the task cannot run there (handler::post fits).
     */
    interface Poster
    {
        boolean post(Runnable task);
    }

    private final Callable<T> call;
    private T result;
    private Throwable failure;

    SyncCall(Callable<T> call)
    {
        this.call = call;
    }

    T get(Poster poster)
    {
        CountDownLatch done = new CountDownLatch(1);
        boolean posted = poster.post(() -> {
            try {
                result = call.call();
            }
            catch (Throwable t) {
                failure = t;
            }
            finally {
                done.countDown();
            }
        });
        // A refused post is reported at once; otherwise the latch would never open and the caller
        // would wait forever.
        if (!posted) {
            throw new IllegalStateException("The poster's thread takes no more calls");
        }

        // An interrupt does not end the wait; it is remembered, and the thread's flag is set again
        // afterwards so the caller can still see it.
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            }
            catch (InterruptedException e) {
                // The call is running or queued already; its value is still waited for.
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        if (failure instanceof RuntimeException) {
            throw (RuntimeException) failure;
        }
        if (failure instanceof Error) {
            throw (Error) failure;
        }
        // Checked exceptions are wrapped, since get declares none; runtime exceptions and errors
        // pass through as they are.
        if (failure != null) {
            throw new RuntimeException(failure);
        }
        return result;
    }
}
