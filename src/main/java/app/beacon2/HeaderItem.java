/*
 * Holds the text of one section header row in the diagnostics list.
 */
package app.beacon2;

class HeaderItem {
    public final String title;

    HeaderItem(String title) {
        this.title = title;
    }
}
