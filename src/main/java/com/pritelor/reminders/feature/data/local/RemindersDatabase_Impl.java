/*
 * Room database implementation for a `reminders` table whose rows are a text id, a type and a
 * status. getReminderDao lazily creates one shared DAO. createOpenHelper wires a RoomOpenHelper
 * delegate at schema version 2. That delegate creates the tables, records the identity hash,
 * validates the live schema against the expected columns and forwards create, open and
 * destructive-migration events to registered callbacks. clearAllTables empties the table inside a
 * transaction. The auto-migration list supplies the 1-to-2 migration, which runs no statements.
 */
package com.pritelor.reminders.feature.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import app.reminders.local.ReminderDao;
import app.reminders.local.ReminderDaoImpl;

public final class RemindersDatabase_Impl extends RemindersDatabase {

  /**
   * Volatile so that the unlocked read in getReminderDao sees a fully constructed DAO published by
   * another thread.
   */
  private volatile ReminderDao _reminderDao;

  @Override
  public ReminderDao getReminderDao() {
    // Fast path that skips the lock once the DAO exists.
    if (_reminderDao != null) {
      return _reminderDao;
    }
    synchronized (this) {
      // Checked again under the lock so that two threads racing past the first check still create
      // only one DAO.
      if (_reminderDao == null) {
        _reminderDao = new ReminderDaoImpl(this);
      }
      return _reminderDao;
    }
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, because the delete below is blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction, and endTransaction sits in finally, so a failing DELETE
      // rolls back and never leaves the transaction open.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `reminders`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    // Only `reminders` is tracked. The maps are empty because there are no shadow tables and no
    // views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "reminders");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 2 is the schema version. The two hash strings passed after the delegate are compared
    // with the hash stored in room_master_table when the database opens.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `reminders` "
            + "(`id` TEXT NOT NULL, `type` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash, so later opens can detect a schema that does not match
        // this code.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fde9d01d62a7d5ba671da28bd4843ac3')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `reminders`");
        // Guards against no callback list being set. Each registered callback is told that its
        // data was dropped.
        if (RemindersDatabase_Impl.this.mCallbacks != null) {
          int _size = RemindersDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RemindersDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (RemindersDatabase_Impl.this.mCallbacks != null) {
          int _size = RemindersDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RemindersDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database is stored and the invalidation tracker is initialised before user callbacks
        // run, so those callbacks already see a usable database.
        RemindersDatabase_Impl.this.mDatabase = db;
        RemindersDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (RemindersDatabase_Impl.this.mCallbacks != null) {
          int _size = RemindersDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RemindersDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // Runs after migrations to remove FTS sync triggers.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsReminders =
            new HashMap<String, TableInfo.Column>(3);
        // All three columns are TEXT NOT NULL. Only id has primary-key position 1; 0 on type and
        // status marks them as outside the key.
        _columnsReminders.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsReminders.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsReminders.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReminders =
            new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReminders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReminders = new TableInfo("reminders", _columnsReminders, _foreignKeysReminders, _indicesReminders);
        // Reads the schema actually on disk. The equality below compares columns, foreign keys and
        // indices, so any added, removed or retyped column fails validation.
        final TableInfo _existingReminders = TableInfo.read(db, "reminders");
        if (!_infoReminders.equals(_existingReminders)) {
          // The failure message carries both the expected and the found table descriptions for
          // diagnosis.
          return new RoomOpenHelper.ValidationResult(false, "reminders(com.pritelor.reminders.feature.data.local.ReminderEntity).\n"
              + " Expected:\n" + _infoReminders + "\n"
              + " Found:\n" + _existingReminders);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fde9d01d62a7d5ba671da28bd4843ac3", "a4e61b21e05510dc8ccf3bc2d911d8fa");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig =
        SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
    // Maps the DAO class to the type converters its implementation declares it needs.
    map.put(ReminderDao.class, ReminderDaoImpl.getRequiredConverters());
    return map;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Each call builds a new list holding only the 1-to-2 migration. The spec map argument is not
    // consulted.
    return Arrays.asList(new ReminderMigration1To2());
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet =
        new HashSet<>();
    // Empty, because no auto-migration spec class is required.
    return _autoMigrationSpecsSet;
  }
}
