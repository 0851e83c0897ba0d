/*
 * Looks up app components through getComponent and screens through getModule on a ProductCore.
 * Each lookup comes in several forms: by Class, by KClass, by reified type, and as a top-level
 * function whose product defaults to the ProductCore.getInstance() singleton. The "2" variants
 * reach the same call through another overload.
 */
package app.extensions

import app.component.AppComponent
import feature.Screen
import com.pritelor.core.model.ProductCore
import kotlin.reflect.KClass

/**
 * Default product for the top-level reified helpers.
 */
fun getEventBaseApplication(): ProductCore {
    return ProductCore.getInstance()
}

fun <T : AppComponent> ProductCore.getAppComponent(clazz: Class<T>): T {
    return getComponent(clazz)
}

fun <T : AppComponent> ProductCore.getAppComponent(kclass: KClass<T>): T {
    return getComponent(kclass.java)
}

/**
 * Reified T is fixed at the call site, so getAppComponent<Foo>() passes Foo::class.java.
 */
inline fun <reified T : AppComponent> ProductCore.getAppComponent(): T {
    return getComponent(T::class.java)
}

/**
 * The top-level function would compile to the same JVM signature as the KClass extension, so it
 * needs its own JvmName.
 */
@JvmName("getAppComponentOf")
fun <T : AppComponent> getAppComponent(product: ProductCore, kclass: KClass<T>): T {
    return product.getComponent(kclass.java)
}

fun <T : AppComponent> ProductCore.getAppComponent2(kclass: KClass<T>): T {
    // Delegates to the Class overload.
    return getAppComponent(kclass.java)
}

@JvmName("getAppComponent2Of")
fun <T : AppComponent> getAppComponent2(product: ProductCore, kclass: KClass<T>): T {
    // Goes through the KClass extension and then the Class one.
    return product.getAppComponent(kclass)
}

@JvmName("getAppComponentReified")
inline fun <reified T : AppComponent> getAppComponent(product: ProductCore = getEventBaseApplication()): T {
    return product.getComponent(T::class.java)
}

@JvmName("getAppComponent2Reified")
inline fun <reified T : AppComponent> getAppComponent2(product: ProductCore = getEventBaseApplication()): T {
    return product.getAppComponent(T::class.java)
}

/**
 * Screens resolve through getModule, not getComponent.
 */
fun <T : Screen> ProductCore.getScreenComponent(clazz: Class<T>): T {
    return getModule(clazz)
}

inline fun <reified T : Screen> ProductCore.getScreenComponent(): T {
    return getModule(T::class.java)
}

fun <T : Screen> getScreenComponent(product: ProductCore, kclass: KClass<T>): T {
    return product.getModule(kclass.java)
}

fun <T : Screen> ProductCore.getScreenComponent2(kclass: KClass<T>): T {
    // Delegates to the Class overload.
    return getScreenComponent(kclass.java)
}

@JvmName("getScreenComponent2Of")
fun <T : Screen> getScreenComponent2(product: ProductCore, kclass: KClass<T>): T {
    return product.getModule(kclass.java)
}

@JvmName("getScreenComponentReified")
inline fun <reified T : Screen> getScreenComponent(product: ProductCore = getEventBaseApplication()): T {
    return product.getModule(T::class.java)
}

@JvmName("getScreenComponent2Reified")
inline fun <reified T : Screen> getScreenComponent2(product: ProductCore = getEventBaseApplication()): T {
    return product.getModule(T::class.java)
}

inline fun <reified T : AppComponent> ProductCore.getAppComponent2(): T {
    return getAppComponent(T::class.java)
}

inline fun <reified T : Screen> ProductCore.getScreenComponent2(): T {
    return getModule(T::class.java)
}

/**
 * product[SomeComponent::class]: the registered app component of that class.
 */
operator fun <T : AppComponent> ProductCore.get(kclass: KClass<T>): T {
    return getComponent(kclass.java)
}
