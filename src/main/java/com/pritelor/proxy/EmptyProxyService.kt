package com.pritelor.proxy

class EmptyProxyService : ProxyService {
    override fun onClose() {
        // no-op
    }
}
