// Stand-in for androidx.work.ListenableWorker (WorkManager is not served on Maven Central): only the members
// that the project calls. Whoever runs the work (the host, or a test) builds the worker and calls startWork().
package androidx.work;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class ListenableWorker {
    private final WorkerParameters workerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.workerParams = workerParams;
    }

    public final Data getInputData() {
        return workerParams.getInputData();
    }

    public abstract ListenableFuture<Result> startWork();

    /** The outcome of a run; only success is used. */
    public abstract static class Result {
        Result() {
        }

        public static Result success() {
            return new Success();
        }

        public static final class Success extends Result {
            @Override
            public String toString() {
                return "Success";
            }
        }
    }
}
