/*
 * Holds one document's listing data. The name, id and size are fixed at construction, while the
 * url is filled in later with setUrl, so getUrl returns null until then. getTitle and getSubtitle
 * give the row's two texts from the name and the size.
 */
package app.content;

/**
 * A document of a session as the documents service lists it: file name, id, display size and the
 * url it is fetched from.
 */
public class DocumentInfo {
    private final String name;
    private final String id;
    private final String size;
    private String url;

    public DocumentInfo(String name, String id, String size) {
        this.name = name;
        this.id = id;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The row title: the file name. */
    public String getTitle() {
        return name;
    }

    /** The row subtitle: the display size. */
    public String getSubtitle() {
        return size;
    }
}
