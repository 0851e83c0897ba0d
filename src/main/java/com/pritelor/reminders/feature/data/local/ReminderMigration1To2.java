package com.pritelor.reminders.feature.data.local;

import androidx.sqlite.db.SupportSQLiteDatabase;

import o3.b_2;

/**
 * Migration from schema version 1 to version 2; it runs no statements.
 */
class ReminderMigration1To2 extends b_2 {
  /**
   * This step moves the schema from version 1 to version 2; with no statements, version 1 data is
   * kept unchanged.
   */
  public ReminderMigration1To2() {
    super(1, 2);
  }

  @Override
  public void a(SupportSQLiteDatabase db) {
  }
}
