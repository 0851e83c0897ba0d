package app.adapter;

/** The venue type of each page of a pager (app.adapter2.VenuePagerAdapter). */
public interface PageTypeProvider {
    int getVenueType(int position);
}
