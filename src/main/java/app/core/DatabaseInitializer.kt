/*
 * Prepares the app component by loading SQLCipher's native libraries with its context.
 */
package app.core

import app.component.ComponentInitializer
import net.sqlcipher.database.SQLiteDatabase

open class DatabaseInitializer : ComponentInitializer<AppComponent>() {
    override fun initialize(component: AppComponent) {
        // 在使用数据库之前加载 SQLCipher 的本地库。
        SQLiteDatabase.loadLibs(component.context)
    }
}
