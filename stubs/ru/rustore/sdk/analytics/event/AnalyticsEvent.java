// Stand-in for the old store SDK's analytics event base; not served by any registry.
package ru.rustore.sdk.analytics.event;

public abstract class AnalyticsEvent {
    public abstract String getName();
}
