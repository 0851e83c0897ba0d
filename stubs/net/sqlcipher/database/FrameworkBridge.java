// Stand-in for SQLCipher for Android (net.sqlcipher): see ../SQLException.kt. Reaches androidx's
// framework wrappers (Kotlin-internal, so made from Java) to give the SupportSQLite* views.
package net.sqlcipher.database;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteStatement;

final class FrameworkBridge {
    private FrameworkBridge() {
    }

    static SupportSQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase database) {
        return new FrameworkSQLiteDatabase(database);
    }

    static SupportSQLiteStatement wrap(android.database.sqlite.SQLiteStatement statement) {
        return new FrameworkSQLiteStatement(statement);
    }
}
