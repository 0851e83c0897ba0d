/*
 * Narrows the cursor row builder for compact detail screens: header, show-more description and
 * schedule styles get their own row types, and every other style falls through to the base class
 * mapping.
 */
package app.listing;

import app.adapter.DetailsItem;

import app.content.DataObject;
import app.content.DetailsDisplayQuery;

import app.detail.DetailModuleContract;

import app.adapter.CardHost;

import app.fragments.DateRangeRow;
import app.fragments.DescriptionSection;
import app.fragments.ItemSection;

public class CompactRowBuilder extends CursorRowBuilder {

    public CompactRowBuilder(DataObject item, CardHost host, DetailModuleContract registry) {
        super(item, host, registry);
    }

    @Override
    protected DetailsItem createRowOfType(DetailsDisplayQuery.DetailStyleType type) {
        switch (type) {
            case HEADER:
                // Bypasses createHeaderRow, so only HEADER changes here; HEADER_CENTERED_TITLE
                // still reaches the base header row.
                return new ItemSection(cursor, environment, item);

            case DESCRIPTION_SHOW_MORE:
                return new DescriptionSection(cursor, environment, item);

            case SCHEDULE:
                return new DateRangeRow(cursor, environment, item);
        }
        return super.createRowOfType(type);
    }
}
