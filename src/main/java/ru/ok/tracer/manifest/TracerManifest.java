/*
 * Exposes the build type, device and app ids, endpoint, version name and an enabled flag.
 */
package ru.ok.tracer.manifest;

public interface TracerManifest {
    String getBuildType();
    String getDeviceId();
    String getEndpoint();
    String getAppId();
    boolean isEnabled();
    String getVersionName();
}
