/*
 * Keeps a deque of entries, a stored capacity and the process start time, and hands out copies of
 * the entries. On API 24 and later the start time comes from the platform; on older versions the
 * current elapsed realtime is used instead.
 */
package ru.ok.tracer.lite.crash.report;

import android.os.Build;
import android.os.SystemClock;

import java.util.List;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;

public final class CrashReportBuffer {

    private final ArrayDeque entries;
    private final int capacity;
    private final long processStartTime;
    
    public CrashReportBuffer(int capacity) {
        this.capacity = capacity;
        // Both branches read the elapsed-realtime clock, so the fallback value marks when this
        // buffer was created, not when the process started.
        this.processStartTime = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N?android.os.Process.getStartElapsedRealtime():SystemClock.elapsedRealtime();
        this.entries = new ArrayDeque();
    }

    public final List snapshot() {
        // Holds the entries lock while toList copies them.
        synchronized(entries) {
            return CollectionsKt.toList(entries);
        }
    }
}
