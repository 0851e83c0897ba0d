/*
 * Marker interface that adds nothing to AppComponent; it keys the proxy service component.
 */
package com.pritelor.proxy

import app.component.AppComponent

interface ProxyService: AppComponent
