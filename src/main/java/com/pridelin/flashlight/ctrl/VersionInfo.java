/*
 * Holds parsed update details: download URL, version name and force flag.
 */
package com.pridelin.flashlight.ctrl;

public class VersionInfo {
    public boolean forceUpdate;
    public String url;
    public String versionName;

    public VersionInfo() {
        this.forceUpdate = false;
    }
}
