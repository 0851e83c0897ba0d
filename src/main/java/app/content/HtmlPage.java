/*
 * Loads a page's name and HTML from the page table lazily. The constructor picks the loader once:
 * if a page_image table exists, the loader joins it and replaces each image placeholder in the
 * HTML with the image data. Static helpers manage an html_pages folder in the app cache, where
 * getHtmlFile gives each page its own file named by serial.
 */
package app.content;

import android.database.Cursor;
import android.text.TextUtils;

import app.util.FileUtils;
import app.util.SqliteDB;

import com.selbero.azimov.Controller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;

public class HtmlPage extends DataObject {

    private String html;

    public HtmlPage(long serial) {
        super(serial);

        // The check is made once per instance, when the object is built, and decides which of the
        // two loaders hydrate2 will use.
        if (SqliteDB.tableExistsCached(ModelDatabase.getDatabaseWrapper(), "page_image")) {
            loader = loaderWithImages;
        }
        else {
            // no page_image table, so load the page without images
            loader = loaderWithoutImages;
        }
    }

    public static File getHtmlDir() {
        String sdPath = Controller.getAppContext().getCacheDir().toString() + File.separator;
        File folder = new File(sdPath, "html_pages");

        // The result of mkdirs is not checked, so the folder that is returned may still be
        // missing.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        return folder;
    }

    public String getHtml() {

        ensureHydrated();
        return html;
    }

    public static void clearHtmlCache() {
        FileUtils.delete(getHtmlDir());
    }

    @Override
    public String getTableName() {
        return "page";
    }

    /**
     * This only builds the path, for example html_pages/12.html for serial 12; it does not create
     * the file.
     */
    public File getHtmlFile() {
        return new File(getHtmlDir(), getSerial() + ".html");
    }

    private class PageImage {
        private int imageSerial;
        private String imageData;

        public PageImage(int imageSerial, String imageData) {
            this.imageSerial = imageSerial;
            this.imageData= imageData;
        }

        /**
         * Image serial 7 gives the placeholder "{:page_img_7:}".
         */
        private String getPlaceholder() {
            return "{:page_img_" + this.imageSerial + ":}";
        }

        public String applyTo(String html) {
            // A null image leaves its placeholder in the HTML unchanged.
            if (this.imageData != null) {
                return html.replace(getPlaceholder(), this.imageData);
            }
            else {
                return html;
            }
        }
    }

    private final CursorLoader loaderWithoutImages = new CursorLoader("SELECT name, content FROM page WHERE page.serial = ?1 ") {
        @Override
        protected void bindCursor(DataObject obj, Cursor c) throws SQLException {
            HtmlPage p = (HtmlPage) obj;

            p.name = SqliteDB.getStringOrDefault(c, 0, null);
            p.html = SqliteDB.getStringOrDefault(c, 1, null);
        }
    };

    /**
     * Because of the LEFT JOIN, a page with no images still returns one row, with null image
     * columns.
     */
    private final CursorLoader loaderWithImages = new CursorLoader("SELECT name, content, page_image.serial, page_image.image FROM page LEFT JOIN page_image ON page.serial=page_image.page_serial where page.serial = ?1 ") {

        private final int serialColumn = 2;
        private final int imageColumn = 3;

        @Override
        protected void bindCursor(DataObject obj, Cursor c) throws SQLException {
            HtmlPage p = (HtmlPage) obj;

            p.name = SqliteDB.getStringOrDefault(c, 0, null);
            p.html = SqliteDB.getStringOrDefault(c, 1, null);

            // The first row is read before the loop, and the loop then moves through the remaining
            // rows. Each row repeats the same name and content, and only the image columns differ.
            int pageImageSerial = c.getInt(serialColumn);
            String pageImageData = c.getString(imageColumn);
            List<PageImage> pageImages = new ArrayList<PageImage>();
            pageImages.add(new PageImage(pageImageSerial, pageImageData));

            while (c.moveToNext()) {
                pageImageSerial = c.getInt(serialColumn);
                pageImageData = c.getString(imageColumn);

                pageImages.add(new PageImage(pageImageSerial, pageImageData));
            }

            // Empty or null HTML is left alone, and the images read from the rows are dropped.
            if (!TextUtils.isEmpty(p.html)) {
                for (PageImage i: pageImages) {
                    // The input comes from HtmlPage.this.html, the page that owns this loader.
                    // hydrate2 passes that same page as p, so each replacement builds on the
                    // result of the one before.
                    p.html = i.applyTo(HtmlPage.this.html);
                }
            }
        }
    };

    /**
     * Field initializers run after super(serial) and before the constructor body, so the
     * constructor's choice replaces this null.
     */
    private DataObject.CursorLoader loader = null;

    @Override
    protected final void hydrate2() {
        loader.loadObject(this);
    }
}
