package app.network

/**
 * An interceptor that an EventBase API client carries for its requests.
 */
interface ApiRequestInterceptor
