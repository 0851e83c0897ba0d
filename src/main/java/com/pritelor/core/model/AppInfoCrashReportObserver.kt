/*
 * Copies each AppInfo that the provider emits into the crash reporter as custom keys, so crash
 * reports carry the app code, event, cluster group, eventbase URI and version details. The
 * subscription runs on the computation scheduler, and stream errors are ignored.
 */
package com.pritelor.core.model

import android.annotation.SuppressLint
import app.component.ComponentInitializer
import crashreport.CrashReporter
import io.reactivex.schedulers.Schedulers

class AppInfoCrashReportObserver(private val crashReportManager: CrashReporter) : ComponentInitializer<AppInfoProvider>() {

    @SuppressLint("CheckResult")
    override fun initialize(appInfoProvider: AppInfoProvider) {
        appInfoProvider.getAppInfoStream()
            .subscribeOn(Schedulers.computation())
            .subscribe(::reportAppInfo) { _ ->
                // Do nothing
            }
    }

    private fun reportAppInfo(appInfo: AppInfo) {
        crashReportManager.apply {
            setCustomKey("app_code", appInfo.appCode)
            // When the event code or cluster group is null, recordEvent is called with the key
            // name instead of setting a key, so the missing value still leaves a trace.
            appInfo.eventCode?.let {
                setCustomKey("event_code", it)
            } ?: run {
                recordEvent("event_code")
            }
            appInfo.clusterGroup?.let {
                setCustomKey("cluster_group", it)
            } ?: run {
                recordEvent("cluster_group")
            }
            setCustomKey("eventbase_uri", appInfo.eventbaseUri)
            setCustomKey("schedule_database_version", appInfo.scheduleDatabaseVersion)
            setCustomKey("product_version", appInfo.productVersion)
        }
    }
}
