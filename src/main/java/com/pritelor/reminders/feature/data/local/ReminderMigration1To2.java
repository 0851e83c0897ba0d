package com.pritelor.reminders.feature.data.local;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.migration.Migration;

/**
 * Migration from schema version 1 to version 2; it runs no statements.
 */
class ReminderMigration1To2 extends Migration {
  /**
   * This step moves the schema from version 1 to version 2; with no statements, version 1 data is
   * kept unchanged.
   */
  public ReminderMigration1To2() {
    super(1, 2);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
  }
}
