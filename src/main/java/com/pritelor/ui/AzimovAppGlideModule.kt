/*
 * Glide module that sends Glide's URL image loads through a custom OkHttp client.
 * registerComponents builds the client with certificate pinning, app headers from the
 * AppInfoProvider component and HTTPS upgrade. It then replaces the GlideUrl-to-InputStream loader
 * with an OkHttp loader factory. Manifest parsing is turned off, so Glide modules declared in the
 * manifest are ignored.
 */
package com.pritelor.ui

import android.annotation.SuppressLint
import android.content.Context
import app.extensions.getEventBaseApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.pritelor.core.model.AppInfoProvider
import http.interceptors.ApiClient
import java.io.InputStream

@GlideModule
class AzimovAppGlideModule : AppGlideModule() {

    @SuppressLint("CheckResult")
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val eventBaseApplication = getEventBaseApplication()
        val appHeaders = eventBaseApplication
            .getComponent(AppInfoProvider::class.java)
        val okHttpClient = ApiClient.Builder()
            .withCertificatePinning()
            .withAppHeaders(appHeaders)
            .withHttpsUpgrade()
            .build()

        glide.registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(okHttpClient))
    }

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
