/*
 * Helpers for file-system work: deleting a tree, extracting a zip stream into a folder with
 * per-entry progress, copying a stream to a file, and making sure a directory exists. Each method
 * is static and stands alone; unzip and writeStream close the output streams they open.
 */
package app.util;

import app.adapter.ProgressListener;
import io.sentry.instrumentation.file.SentryFileOutputStream;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {

    /**
     * Children are deleted depth-first, so each directory is empty before it is removed itself; a
     * null listFiles result (not a directory, or unreadable) is skipped.
     */
    public static void delete(File deleteFile) {
        if (deleteFile.isDirectory()) {
            File[] fileList = deleteFile.listFiles();
            if (fileList != null) {
                for (File aFileList : fileList) {
                    delete(aFileList);
                }
            }
        }

        // rename first, then delete under the new name
        final File renamed = new File(deleteFile.getAbsolutePath() + System.currentTimeMillis());

        // The new name is the absolute path with the current time in milliseconds appended, e.g.
        // /cache/a becomes /cache/a12345.
        deleteFile.renameTo(renamed);

        renamed.delete();
    }

    /**
     * Progress is reported once per entry, directories included, and only when a listener is given
     * and itemCount is positive; with itemCount 10 the first entry reports (1, 10).
     */
    public static void unzip(InputStream inputStream, File destination, long itemCount, ProgressListener listener) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
        ZipEntry zipEntry;
        destination.mkdirs();
        boolean firstItem = true;

        long loaded = 0;
        while ((zipEntry = zis.getNextEntry()) != null) {
            if(listener != null && itemCount > 0) {
                listener.onRangeChanged(++loaded, itemCount);
            }

            File file = new File(destination, zipEntry.getName());
            // entries must stay inside the destination folder
            String destinationPath = destination.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Canonical paths resolve ".." and links, so an entry named ../x resolves outside
            // destination and is rejected; adding the separator stops a sibling such as /data/out2
            // from matching /data/out.
            if (!filePath.equals(destinationPath) && !filePath.startsWith(destinationPath + File.separator)) {
                throw new SecurityException("Unsafe zip file detected");
            }

            if (zipEntry.isDirectory()) {
                file.mkdirs();
                if (firstItem) {
                    firstItem = false;
                }
                continue;
            }

            BufferedOutputStream outputStream = new BufferedOutputStream(SentryFileOutputStream.Factory.create(new FileOutputStream(file),file));

            try {
                byte[] bytes = new byte[2048];
                int length;
                // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                // copies exactly one entry.
                while ((length = zis.read(bytes, 0, bytes.length)) >= 0) {
                    outputStream.write(bytes, 0, length);
                }
            } finally {
                outputStream.flush();
                outputStream.close();
            }
        }
    }

    public static void writeStream(final InputStream inputStream, final File out) throws IOException {
        try (BufferedSource source = Okio.buffer(Okio.source(inputStream));
             final BufferedSink sink = Okio.buffer(Okio.sink(out))) {
            sink.writeAll(source);
        }
    }

    /**
     * Returns false for null; otherwise true when the path already exists or mkdirs creates it
     * with any missing parents.
     */
    public static boolean ensureDirectory(final File directory) {
        if (directory == null) {
            return false;
        }
        return directory.exists() || directory.mkdirs();
    }
}
