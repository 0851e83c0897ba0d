/*
 * From API 33 (Tiramisu) on, it uses the PackageInfoFlags overload, and below that the int
 * overload. NameNotFoundException passes through to the caller.
 */
package app.extensions

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

@Suppress(names = ["DEPRECATION"])
@Throws(PackageManager.NameNotFoundException::class)
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        getPackageInfo(packageName, flags)
    }
}
