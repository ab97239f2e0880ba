/*
 * Runs the progress callback as background work on one of two shared executors, then hands the
 * outcome to the main looper. The complete callback is posted first, and it may run before or
 * after the work, depending on when the main queue runs. The cancelled flag is shared by the
 * caller, worker and main threads. Every posted step checks it, so cancel2 drops whatever has not
 * run yet. catchingErrors controls only the callbacks that run on the main thread.
 */
package core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import core.ui.list.ArgsBuilder;

/**
 * Executa um trabalho fora da thread principal. O callback de conclusão é postado na thread
 * principal antes do trabalho começar, e o de resultado depois que ele termina, com o erro que o
 * trabalho lançou. Requisições não paralelas rodam uma após a outra.
 */
public class AsyncRequest {

    public interface ProgressListener {
        void onProgress(Object sender, ProgressBuilder e);
    }

    public interface CompleteListener {
        void onComplete(Object sender, CompleteOutcome e);
    }

    public interface ResultListener {
        void onResult(Object sender, Outcome e);
    }

    /**
     * This is an inner class, so getPayload returns the enclosing request's payload as it is when
     * the work reads it.
     */
    public class ProgressBuilder {
        public ArgsBuilder getPayload() {
            return payload;
        }
    }

    public class CompleteOutcome {
    }

    /**
     * A null error means the work finished without throwing.
     */
    public class Outcome {
        private Throwable error;

        public Outcome(Throwable error) {
            this.error = error;
        }

        public Throwable getError() {
            return error;
        }

        public boolean hasError() {
            return error != null;
        }
    }

    /**
     * Both executors are static, so every request in the process shares them. The single-thread
     * executor runs non-parallel work one job at a time, in the order it was submitted. Nothing
     * here shuts either one down.
     */
    private static final ExecutorService parallelExecutor = Executors.newCachedThreadPool();
    private static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    private ProgressListener progressCallback;
    private CompleteListener completeCallback;
    private ResultListener resultCallback;
    private ArgsBuilder payload;
    private boolean parallel = true;
    private boolean catchingErrors;
    /**
     * It is volatile because cancel2 writes it on the caller's thread while the worker and main
     * threads read it. If cancel2 comes before execute2, future is still null, but the flag alone
     * makes the work and both callbacks skip.
     */
    private volatile boolean cancelled;
    private Future<?> future;

    public AsyncRequest setProgressCallback(ProgressListener listener) {
        this.progressCallback = listener;
        return this;
    }

    public AsyncRequest setCompleteCallback(CompleteListener listener) {
        this.completeCallback = listener;
        return this;
    }

    public AsyncRequest setResultCallback(ResultListener listener) {
        this.resultCallback = listener;
        return this;
    }

    public AsyncRequest setPayload(ArgsBuilder payload) {
        this.payload = payload;
        return this;
    }

    public AsyncRequest setParallel(boolean parallel) {
        this.parallel = parallel;
        return this;
    }

    /**
     * Com true, um erro lançado pelos callbacks da thread principal é apenas impresso; sem ele, o
     * erro segue na thread principal. O erro do trabalho sempre vai para o Outcome.
     */
    public AsyncRequest setCatchingErrors(boolean catchingErrors) {
        this.catchingErrors = catchingErrors;
        return this;
    }

    public AsyncRequest execute2() {
        // Posting through a main-looper Handler runs the callbacks on the main thread, whatever
        // thread calls execute2.
        final Handler main = new Handler(Looper.getMainLooper());
        if (completeCallback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) return;
                    runCallback(new Runnable() {
                        @Override
                        public void run() {
                            completeCallback.onComplete(AsyncRequest.this, new CompleteOutcome());
                        }
                    });
                }
            });
        }
        future = (parallel ? parallelExecutor : serialExecutor).submit(new Runnable() {
            @Override
            public void run() {
                // Catching Throwable sends even an Error from the work into the Outcome instead of
                // ending the task on the worker.
                Throwable error = null;
                try {
                    if (progressCallback != null && !cancelled) {
                        progressCallback.onProgress(AsyncRequest.this, new ProgressBuilder());
                    }
                } catch (Throwable t) {
                    error = t;
                }
                // An Outcome is built and posted even when there is no progress callback, so the
                // result callback still runs, with a null error.
                final Outcome outcome = new Outcome(error);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read again at delivery, so a cancel that lands after the
                        // work ends but before the main thread runs this still drops the result.
                        if (cancelled || resultCallback == null) return;
                        runCallback(new Runnable() {
                            @Override
                            public void run() {
                                resultCallback.onResult(AsyncRequest.this, outcome);
                            }
                        });
                    }
                });
            }
        });
        return this;
    }

    /**
     * Interrompe o trabalho, se ainda roda, e descarta os callbacks que ainda não rodaram.
     */
    public void cancel2() {
        cancelled = true;
        if (future != null) {
            // cancel(true) interrupts the worker thread; work that ignores the interrupt runs to
            // its end, but its result is discarded by the flag.
            future.cancel(true);
        }
    }

    /**
     * Only RuntimeException is caught. When errors are not being caught, it is rethrown out of the
     * Handler message on the main thread.
     */
    private void runCallback(Runnable callback) {
        try {
            callback.run();
        } catch (RuntimeException e) {
            if (!catchingErrors) throw e;
            e.printStackTrace();
        }
    }

}
