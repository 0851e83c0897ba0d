/*
 * Holds the app's global context and product object and hands out stores built from them. Each
 * read of appInfoStore builds a new store, and each read of database opens the encrypted database
 * again through the helper.
 */
package app.core

import android.content.Context
import app.event.EventStore
import app.extensions.getAppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore

/**
 * 一个保存应用全局对象的组件。
 */
class AppComponent(
    val context: Context,
    private val product: ProductCore,
    private val databaseHelper: AppDatabaseHelper = AppDatabaseHelper(context),
) :
    app.component.AppComponent {

    override fun initialize() {
    }

    /**
     * 管理应用信息 JSON 的店铺。
     */
    val appInfoStore: AppInfoStore
        get() = AppInfoStore(product.getAppComponent(AppInfoProvider::class))

    /**
     * 基于应用数据库的事件存储。
     */
    val database: EventStore
        get() = EventStore(databaseHelper.openDatabase())
}
