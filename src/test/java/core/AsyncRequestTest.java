/*
 * Checks AsyncRequest end to end: which thread each callback runs on, that an error from the work
 * reaches the Outcome, that serial requests keep their order, that cancel interrupts running work
 * and drops its result, and that main-thread callback errors are either printed or rethrown.
 */
package core;

import static org.junit.Assert.*;

import android.os.Looper;

import com.example.app.Host;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.ui.list.ArgsBuilder;

@RunWith(RobolectricTestRunner.class)
public class AsyncRequestTest {

    /**
     * StringBuffer is used because both worker and main threads append to it.
     */
    private final StringBuffer events = new StringBuffer();

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void workRunsInBackgroundAndItsErrorReachesTheResult() throws Exception {
        final AsyncRequest.Outcome[] outcome = new AsyncRequest.Outcome[1];
        final IllegalStateException failure = new IllegalStateException("falhou");
        new AsyncRequest()
                .setPayload(new ArgsBuilder().putValue("valor", 42))
                .setCompleteCallback((sender, e) -> events.append("complete "))
                .setProgressCallback((sender, e) -> {
                    // The work runs on a worker thread and reads the payload value 42 through the
                    // ProgressBuilder.
                    events.append(Looper.myLooper() == Looper.getMainLooper() ? "main " : "fundo ");
                    events.append(e.getPayload().getColumn("valor").getValue()).append(' ');
                    throw failure;
                })
                .setResultCallback((sender, e) -> {
                    outcome[0] = e;
                    events.append(Looper.myLooper() == Looper.getMainLooper() ? "main" : "fundo");
                })
                .execute2();
        Host.waitFor(() -> outcome[0] != null);
        // Either order is accepted because the complete callback only runs when waitFor idles the
        // main looper, which can happen after the worker has already appended.
        assertTrue(events.toString().matches("(complete fundo 42|fundo 42 complete) main"));
        assertTrue(outcome[0].hasError());
        assertSame(failure, outcome[0].getError());
    }

    @Test
    public void serialOrderCancelAndCaughtErrors() throws Exception {
        // The first serial job sleeps 100 ms, yet 'b' still comes after 'a' because the serial
        // executor has one thread.
        new AsyncRequest().setParallel(false).setProgressCallback((sender, e) -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            events.append('a');
        }).execute2();
        new AsyncRequest().setParallel(false).setProgressCallback((sender, e) -> events.append('b')).execute2();

        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        // This request is parallel by default, so it runs beside the serial queue.
        AsyncRequest cancelled = new AsyncRequest().setProgressCallback((sender, e) -> {
            started.countDown();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException interrupted) {
                events.append('i');
            }
            finished.countDown();
        }).setResultCallback((sender, e) -> events.append('r')).execute2();
        // The test waits for the work to start so the cancel interrupts the sleep. A cancel before
        // the start would skip the work, and finished would never count down.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        cancelled.cancel2();
        assertTrue(finished.await(5, TimeUnit.SECONDS));

        final boolean[] caught = new boolean[1];
        new AsyncRequest().setCatchingErrors(true).setResultCallback((sender, e) -> {
            caught[0] = true;
            throw new IllegalStateException("no resultado");
        }).execute2();
        Host.waitFor(() -> caught[0] && events.indexOf("b") > 0);
        // a e b em ordem; o cancelado foi interrompido e não entregou resultado
        assertEquals("ab", events.toString().replace("i", ""));
        assertTrue(events.indexOf("i") >= 0);

        new AsyncRequest().setResultCallback((sender, e) -> {
            throw new IllegalStateException("no resultado");
        }).execute2();
        // Without catchingErrors, the callback's exception escapes while waitFor idles the looper.
        // So waitFor throws IllegalStateException rather than its own assertion failure.
        assertThrows(IllegalStateException.class, () -> Host.waitFor(() -> false));
    }

}
