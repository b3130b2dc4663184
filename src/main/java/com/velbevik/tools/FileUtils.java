package com.velbevik.tools;

import com.velbevik.dao.model.DownloadState;
import com.velbevik.dao.services.LocationTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** File reading, writing, copying and deleting; failures are logged and reported as false/null. */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean mkdirs(final String dir) {
        final File d = new File(dir);
        return d.isDirectory() || d.mkdirs();
    }

    /** Last path segment of a URL or path, without its query ("" for null). */
    public static String getFileName(final String url) {
        if (url == null) {
            return "";
        }
        String s = url;
        final int q = s.indexOf('?');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        return s.substring(s.lastIndexOf('/') + 1);
    }

    /** Size of a file, or of all files under a directory; 0 when missing. */
    public static long size(final File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        final File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                total += size(c);
            }
        }
        return total;
    }

    public static boolean deleteRecursively(final File f) {
        if (f == null || !f.exists()) {
            return false;
        }
        final File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursively(c);
            }
        }
        return f.delete();
    }

    public static String readStream(final InputStream in) throws IOException {
        try (InputStream is = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(is, out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** Text of a file, or null when it can't be read. */
    public static String readText(final String path) {
        try {
            return readStream(new FileInputStream(path));
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes text to a file, creating its folder; false on failure. */
    public static boolean writeText(final String path, final String text) {
        try {
            final File f = new File(path);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(f)) {
                out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }

    /** Copies a stream into a file (closing the stream); with {@code overwrite} false an existing file is kept. */
    public static boolean copyToFile(final InputStream in, final String path, final boolean overwrite) {
        final File f = new File(path);
        try (InputStream is = in) {
            if (f.exists() && !overwrite) {
                return true;
            }
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(f)) {
                copyStream(is, out);
            }
            return true;
        } catch (Exception e) {
            ErrorLogger.log(e, false);
            return false;
        }
    }

    /** Copies a file, or a directory's content into {@code dest}. */
    public static void copy(final File src, final File dest) {
        if (src == null || !src.exists()) {
            return;
        }
        if (src.isDirectory()) {
            dest.mkdirs();
            final File[] children = src.listFiles();
            if (children != null) {
                for (File c : children) {
                    copy(c, new File(dest, c.getName()));
                }
            }
            return;
        }
        try {
            copyToFile(new FileInputStream(src), dest.getPath(), true);
        } catch (IOException e) {
            ErrorLogger.log(e, false);
        }
    }

    /** Writes a response body to a file. */
    public static void writeResponse(final Response response, final String path) throws IOException {
        final ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("no body: " + response.code());
        }
        final File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(f)) {
            copyStream(in, out);
        }
    }

    /**
     * Finishes a downloaded file: a .zip or a routing database (r_db, a zip of the route files) is
     * extracted into its folder (progress {entries, done}) and removed; other files are left as they are.
     */
    public static void processFile(final String path, final LocationTask progress, final DownloadState state) throws IOException {
        final File zip = new File(path);
        if (!(zip.getName().toLowerCase().endsWith(".zip") || zip.getName().equals("r_db")) || !zip.isFile()) {
            return;
        }
        final File dir = zip.getParentFile();
        final String base = (dir == null ? new File(".") : dir).getCanonicalPath() + File.separator;
        int done = 0;
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                final File out = new File(dir, e.getName());
                final String target = out.getCanonicalPath();
                if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
                    throw new IOException("zip entry outside target folder: " + e.getName());
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        copyStream(zin, os);
                    }
                }
                done++;
                if (progress != null) {
                    progress.onProgress(new double[]{done, done}, null, state);
                }
            }
        }
        zip.delete();
    }

    private static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
