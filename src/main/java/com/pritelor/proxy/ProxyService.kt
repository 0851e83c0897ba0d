package com.pritelor.proxy

import components.AppComponent

/**
 * Marker type used as the registry key for the proxy component.
 */
interface ProxyService: AppComponent
