package com.azhon.appupdate.config;

import androidx.core.content.FileProvider;

/**
 * Stand-in for the update library's own file provider (the library is not served): hands the
 * downloaded APK to the installer under the authority "<package>.appupdate.fileProvider", with the
 * paths of res/xml/appupdate_file_paths.
 */
public class AppUpdateFileProvider extends FileProvider {
}
