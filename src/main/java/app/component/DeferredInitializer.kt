package app.component

/**
 * A setup step that ProductCore holds back until the terms of service are accepted
 * (ProductCore.startSyncIfNeeded).
 */
abstract class DeferredInitializer<T : Component> : ComponentInitializer<T>()
