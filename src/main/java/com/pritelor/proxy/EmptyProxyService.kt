/*
 * A ProxyService with nothing to release, registered by ProxyConfig as the ProxyService component.
 */
package com.pritelor.proxy

class EmptyProxyService : ProxyService {
    override fun dispose() {
        // no-op
    }
}
