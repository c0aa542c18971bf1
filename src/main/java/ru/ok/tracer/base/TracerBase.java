/*
 * Declares a single public static int resource id that is not final.
 */
package ru.ok.tracer.base;

public abstract class TracerBase {

    public static int resourceId = 2131951653;
}
