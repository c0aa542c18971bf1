package ru.ok.tracer.lite.crash.report;

import android.os.Build;
import android.os.SystemClock;

import java.util.List;

import kotlin.collections.i;
import kotlin.collections.r;

public final class CrashReportBuffer {

    private final i entries;
    private final int capacity;
    private final long processStartTime;
    
    public CrashReportBuffer(int capacity) {
        this.capacity = capacity;
        // getStartElapsedRealtime needs API 24. Older releases take the time at construction
        // instead, which uses the same elapsedRealtime clock.
        this.processStartTime = Build.VERSION.SDK_INT >= 24?android.os.Process.getStartElapsedRealtime():SystemClock.elapsedRealtime();
        this.entries = new i();
    }

    public final List snapshot() {
        // Holds the entries lock while r.K0 reads them.
        synchronized(entries) {
            return r.K0(entries);
        }
    }
}
