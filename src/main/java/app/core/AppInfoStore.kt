/*
 * Keeps the latest event config from the app info stream as a JSON object and answers setting
 * lookups by searching it for a key. The stream is subscribed when the store is built. Each new
 * event is parsed, cached in a BehaviorSubject, and clears the attendee sync instances and cache
 * prefs.
 */
package app.core

import app.content.CachePrefs
import app.extensions.parseJsonOrEmpty
import app.sync.AttendeeSyncManager
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import org.json.JSONObject
import io.reactivex.subjects.BehaviorSubject
import settings.SettingSource

/**
 * 管理应用程序信息的店铺。
 */
open class AppInfoStore(appInfoProvider: AppInfoProvider) {
    private val infoSubject = appInfoProvider.getAppInfoStream()
        // 只有关键内容更改时才发出。
        .distinctUntilChanged(::hasSameKey)
        .map(::parseAppInfo)
        .doOnNext(::onInfoChanged)
        .subscribeWith(BehaviorSubject.create<JSONObject>())

    private companion object {
        // Compares events with ==, so an update whose event equals the last one is dropped and
        // triggers no refresh.
        fun hasSameKey(old: AppInfo, updated: AppInfo) = old.event == updated.event

        // A missing event or missing config gives an empty object, which lookup treats as nothing
        // found.
        fun parseAppInfo(appInfo: AppInfo): JSONObject = appInfo.event?.configJson?.parseJsonOrEmpty() ?: JSONObject()
    }


    /**
     * Searches depth first: each key is matched, then its object value is searched before the next
     * key, so a nested match under an earlier key wins. Values inside arrays are not searched, and
     * a match returns the value's toString.
     */
    private fun findKey(obj: JSONObject, keyToFind: String): SettingSource.Result<String> {
        obj.keys().forEach { key ->
            val nestedObj = obj[key]
            // 检查当前键名是否匹配。
            if (key == keyToFind) {
                return SettingSource.Result(
                    key,
                    "app_database",
                    nestedObj.toString(),
                    true,
                )
            }
            // 递归检查子对象。
            if (nestedObj is JSONObject) {
                val nestedResult = findKey(nestedObj, keyToFind)
                // Return the result if a nested key is found.
                if (nestedResult.foundResult) {
                    return nestedResult
                }
            }
        }
        // 如果没有找到，则返回没有结果的结果。
        return SettingSource.Result(keyToFind, "app_database", null, false)
    }

    /**
     * 在 JSON 中查找与 [keyToFind] 匹配的字符串。
     */
    open fun lookup(keyToFind: String): SettingSource.Result<String> = infoSubject.value
        // 确保 [infoSubject] 中的 JSON 对象不为空。
        ?.takeIf { it.length() != 0 }
        ?.let { obj -> findKey(obj, keyToFind) }
        ?: SettingSource.Result(keyToFind, "app_database", null, false)

    /**
     * 重置任何会话缓存。
     */
    open fun refresh() {
        AttendeeSyncManager.clearInstances()
        CachePrefs.getInstance().clear()
    }

    private fun onInfoChanged(info: JSONObject) {
        refresh()
    }
}
