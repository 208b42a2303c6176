/*
 * Submits jobs to a ThreadPool and to a JobLimiter and checks result delivery, cancellation and
 * concurrency limits, using latches and counters shared with the jobs. BlockingJob counts how many
 * jobs are running at once and records the peak. It signals when it starts, then polls until it is
 * released or cancelled. Latch waits are bounded by TIMEOUT seconds.
 */
package com.lge.gallery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lge.gallery.util.ThreadPool.Job;
import com.lge.gallery.util.ThreadPool.JobContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The rules the background jobs rest on: results reach the FutureListener, a cancel reaches the
 * job and its waiters, at most two jobs hold the CPU, a JobLimiter keeps to its limit.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {
    /**
     * In seconds; also converted to milliseconds for the polling deadline.
     */
    private static final long TIMEOUT = 10;

    /** A job that runs until released (or cancelled), counting the jobs running at once. */
    private static class BlockingJob implements Job<String> {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * Shared by all jobs of one test; the test reads the peak to check the limit.
         */
        final AtomicInteger running;
        final AtomicInteger maxRunning;

        BlockingJob(AtomicInteger running, AtomicInteger maxRunning) {
            this.running = running;
            this.maxRunning = maxRunning;
        }

        @Override
        public String run(JobContext jc) {
            int now = running.incrementAndGet();
            // Keeps the largest count seen. The update is atomic, so two jobs starting together
            // cannot lose a value.
            maxRunning.accumulateAndGet(now, Math::max);
            started.countDown();
            try {
                // Polls in 10 ms steps, so a cancel is noticed even if release is never counted
                // down. Every way out, an interrupt included, returns "done".
                while (!jc.isCancelled() && !release.await(10, TimeUnit.MILLISECONDS)) {
                    // wait
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            running.decrementAndGet();
            return "done";
        }
    }

    @Test
    public void jobResultReachesListenerAndGet() throws Exception {
        final CountDownLatch delivered = new CountDownLatch(1);
        final Future<?>[] seen = new Future<?>[1];
        // The job returns 6 * 7 = 42, and the listener records which future it was handed.
        Future<Integer> future = new ThreadPool().submit(jc -> 6 * 7, f -> {
            seen[0] = f;
            delivered.countDown();
        });

        assertTrue(delivered.await(TIMEOUT, TimeUnit.SECONDS));
        // The listener receives the same future object that submit returned.
        assertSame(future, seen[0]);
        assertEquals(Integer.valueOf(42), future.get());
        assertTrue(future.isDone());
        assertFalse(future.isCancelled());
    }

    @Test
    public void cancelReachesCancelListenerAndWaiters() throws Exception {
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch cancelHeard = new CountDownLatch(1);
        final CountDownLatch listened = new CountDownLatch(1);
        Future<String> future = new ThreadPool().submit(jc -> {
            // Registered before running is signalled, so the cancel the test issues afterwards
            // finds a listener already in place.
            jc.setCancelListener(cancelHeard::countDown);
            running.countDown();
            // Spins until cancelled, then returns null, so get on the cancelled future is expected
            // to give null as well.
            while (!jc.isCancelled()) {
                Thread.yield();
            }
            return null;
        }, f -> listened.countDown());

        assertTrue(running.await(TIMEOUT, TimeUnit.SECONDS));
        future.cancel();
        assertTrue(cancelHeard.await(TIMEOUT, TimeUnit.SECONDS));
        // Blocks until the job has returned after the cancel.
        future.waitDone();
        assertTrue(future.isDone());
        assertTrue(future.isCancelled());
        assertNull(future.get());
        assertTrue(listened.await(TIMEOUT, TimeUnit.SECONDS));
    }

    @Test
    public void atMostTwoJobsHoldTheCpuAndAWaitingJobCanBeCancelled() throws Exception {
        ThreadPool pool = new ThreadPool();
        AtomicInteger running = new AtomicInteger();
        AtomicInteger max = new AtomicInteger();
        BlockingJob[] jobs = new BlockingJob[3];
        @SuppressWarnings("unchecked")
        Future<String>[] futures = new Future[3];
        for (int i = 0; i < 3; i++) {
            jobs[i] = new BlockingJob(running, max);
            futures[i] = pool.submit(jobs[i]);
        }
        // Waits up to TIMEOUT for two jobs to start, then a further 200 ms during which the third
        // must not start.
        long deadline = System.currentTimeMillis() + TIMEOUT * 1000;
        while (running.get() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        assertEquals(2, running.get());

        // The job left waiting for the CPU: cancelled there, it ends without running.
        int waiting = 0;
        // Finds the job whose started latch was never counted down, which is the one still waiting
        // for the CPU.
        while (jobs[waiting].started.getCount() == 0) {
            waiting++;
        }
        futures[waiting].cancel();
        futures[waiting].waitDone();
        assertNull(futures[waiting].get());
        // Its latch is still at 1, so run was never entered.
        assertEquals(1, jobs[waiting].started.getCount());

        for (int i = 0; i < 3; i++) {
            // Every latch is released, including the cancelled job's. Only the other two are
            // expected to return "done".
            jobs[i].release.countDown();
            if (i != waiting) {
                assertEquals("done", futures[i].get());
            }
        }
        // The peak is exactly two: never more, and both slots were in use at once.
        assertEquals(2, max.get());
    }

    @Test
    public void jobLimiterRunsAtMostItsLimitAndSkipsCancelledJobs() throws Exception {
        // A limit of one running job at a time, on top of a plain pool.
        JobLimiter limiter = new JobLimiter(new ThreadPool(), 1);
        AtomicInteger running = new AtomicInteger();
        AtomicInteger max = new AtomicInteger();
        // Three listener calls are expected: two for finished jobs and one for the cancelled job.
        final CountDownLatch listened = new CountDownLatch(3);
        BlockingJob[] jobs = new BlockingJob[3];
        @SuppressWarnings("unchecked")
        Future<String>[] futures = new Future[3];
        for (int i = 0; i < 3; i++) {
            jobs[i] = new BlockingJob(running, max);
            futures[i] = limiter.submit(jobs[i], f -> listened.countDown());
        }
        assertTrue(jobs[0].started.await(TIMEOUT, TimeUnit.SECONDS));
        // Job 1 is queued behind job 0, so it stays unstarted for the whole 200 ms.
        assertFalse(jobs[1].started.await(200, TimeUnit.MILLISECONDS));

        // A job cancelled while queued is done at once and never runs.
        futures[1].cancel();
        assertTrue(futures[1].isDone());
        assertNull(futures[1].get());

        // Releasing job 0 frees the single slot. It goes to job 2 because job 1 was cancelled.
        jobs[0].release.countDown();
        assertTrue(jobs[2].started.await(TIMEOUT, TimeUnit.SECONDS));
        jobs[2].release.countDown();
        assertEquals("done", futures[2].get());
        assertTrue(listened.await(TIMEOUT, TimeUnit.SECONDS));
        // Job 1 never ran, and no two jobs ever overlapped.
        assertEquals(1, jobs[1].started.getCount());
        assertEquals(1, max.get());
    }
}
