package app.component

/**
 * A process-wide component: ProductCore registers it under its class and calls [initialize] once
 * at startup.
 */
interface AppComponent : Component
