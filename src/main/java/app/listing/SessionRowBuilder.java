/*
 * Adapts row building for session details, with editable linked rows, a name edit header and no
 * notes row.
 */
package app.listing;

import app.adapter.DetailsItem;

import app.content.DataObject;
import app.content.DetailsDisplayQuery;

import app.detail.DetailModuleContract;

import app.fragments.EditableDataExtensionSection;
import app.fragments.EmptySection;
import app.fragments.NameEditSection;

import app.adapter.CardHost;

public class SessionRowBuilder extends CursorRowBuilder {

    public SessionRowBuilder(DataObject item, CardHost host, DetailModuleContract registry) {
        super(item, host, registry);
    }

    @Override
    protected DetailsItem createTypedRow() {
        // Column 7 flags an editable row; any nonzero value skips the presenter lookup and link
        // handling of the base class.
        boolean isEditable = cursor.getInt(7) != 0;
        return isEditable ? new EditableDataExtensionSection(cursor, environment, item) : super.createTypedRow();
    }

    @Override
    protected NameEditSection createHeaderRow() {
        return new NameEditSection(cursor, environment, item);
    }

    @Override
    protected DetailsItem createRowOfType(DetailsDisplayQuery.DetailStyleType type) {
        // NOTES gives an empty section here instead of the base rating row.
        if (DetailsDisplayQuery.DetailStyleType.NOTES.equals(type)) {
            return new EmptySection();
        } else {
            return super.createRowOfType(type);
        }
    }
}
