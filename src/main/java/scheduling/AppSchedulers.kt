/*
 * Both io() and background() return RxJava's shared Schedulers.io() pool. @JvmStatic lets Java
 * call AppSchedulers.io() without INSTANCE.
 */
package scheduling

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * The schedulers the app's data sources subscribe on.
 */
object AppSchedulers {
    @JvmStatic
    fun io(): Scheduler = Schedulers.io()

    @JvmStatic
    fun background(): Scheduler = Schedulers.io()
}
