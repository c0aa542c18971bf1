// Stand-in for androidx.work.WorkerParameters (WorkManager is not served on Maven Central): it carries the
// input data only.
package androidx.work;

public final class WorkerParameters {
    private final Data inputData;

    public WorkerParameters(Data inputData) {
        this.inputData = inputData;
    }

    public Data getInputData() {
        return inputData;
    }
}
