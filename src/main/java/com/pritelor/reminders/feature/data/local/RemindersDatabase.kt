/*
 * Room database that stores reminder Event rows and exposes them through ReminderDao. One instance
 * is built on first request and cached for the whole process.
 */
package com.pritelor.reminders.feature.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.reminders.local.Event
import app.reminders.local.ReminderDao

@Database(entities = [Event::class], version = 1)
abstract class RemindersDatabase : RoomDatabase() {
    abstract fun getReminderDao(): ReminderDao

    companion object {
        @Volatile
        private var instance: RemindersDatabase? = null

        /**
         * Returns the volatile instance when it is already set. Otherwise it builds the database
         * named reminders_db while holding the companion's lock and caches it.
         */
        fun getDatabase(context: Context): RemindersDatabase =
            instance ?: synchronized(this) {
                Room.databaseBuilder(
                    context,
                    RemindersDatabase::class.java,
                    "reminders_db"
                ).build().also { instance = it}
            }
    }
}
