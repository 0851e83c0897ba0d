/*
 * Adds a typed bind step to DataObject's cursor loading. A subclass's ModelLoader implements
 * bindCursor for Entity2, and the DataObject override casts and forwards to it. Passing a
 * DataObject that is not an Entity2 therefore throws ClassCastException.
 */
package app.content;

import android.database.Cursor;

import net.sqlcipher.SQLException;

/**
 * A DataObject of the event database whose cached fields a {@link ModelLoader} fills from the first
 * row of one query.
 */
public abstract class Entity2 extends DataObject {

    protected Entity2() {
    }

    public Entity2(long serial) {
        super(serial);
    }

    protected abstract static class ModelLoader extends CursorLoader {
        protected ModelLoader(String sqlQuery) {
            super(sqlQuery);
        }

        protected abstract void bindCursor(Entity2 obj, Cursor cursor) throws SQLException;

        @Override
        protected void bindCursor(DataObject obj, Cursor cursor) throws SQLException {
            bindCursor((Entity2) obj, cursor);
        }
    }
}
