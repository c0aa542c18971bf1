/*
 * Defines an analytics event with a shared INSTANCE whose getName returns the constant event name
 * paySheetLoad.
 */
package ru.rustore.sdk.billingclient.analytics;

import ru.rustore.sdk.analytics.event.AnalyticsEvent;

public final class PaySheetLoadEvent extends AnalyticsEvent {

    public static final PaySheetLoadEvent INSTANCE = new PaySheetLoadEvent();
    public static final String eventName = "paySheetLoad";

    @Override
    public final String getName() {
        return eventName;
    }
}
