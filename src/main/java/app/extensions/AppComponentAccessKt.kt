package app.extensions

import app.component.AppComponent
import app.screen.Screen
import com.pritelor.core.model.ProductCore
import kotlin.reflect.KClass

fun getEventBaseApplication(): ProductCore {
    return ProductCore.getInstance()
}

/**
 * Accepts a Kotlin KClass and forwards its Java class to getAppComponent.
 */
fun <T : AppComponent> ProductCore.getAppComponent2(kclass: KClass<T>): T {
    return getAppComponent(kclass.java)
}

fun <T : Screen> ProductCore.getScreenComponent2(kclass: KClass<T>): T {
    return getScreenComponent(kclass.java)
}
