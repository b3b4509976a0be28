package com.velbedex.jinri.utils;

import android.text.TextUtils;

import com.velbedex.base.network.b.IoUtils;
import com.velbedex.jinri.startup.SystemUtils;
import com.velbedex.jinri.utils.a.AppHolder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File, asset and serialization helpers. Failures are reported through return values (false,
 * null or an empty string), except for createFile and deserialize.
 */
public class FileUtils {

    // ---- writing
    public static boolean writeBytes(String path, byte[] bytes, boolean append) {
        OutputStream os = null;
        try {
            ensureParentDir(path);
            os = new FileOutputStream(path, append);
            os.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(os);
        }
    }

    public static boolean writeTextFile(String path, String text, boolean append) {
        return writeBytes(path, text.getBytes(), append);
    }

    public static boolean writeFile(String path, String text, boolean append) {
        return writeTextFile(path, text, append);
    }

    /** Appends text to the file at path, followed by a line break when newLine is set. */
    public static boolean appendToFile(String path, String text, boolean newLine) {
        return writeTextFile(path, newLine ? text + "\n" : text, true);
    }

    // ---- reading
    public static byte[] readBytes(File file) {
        return IoUtils.readBytes(file);
    }

    public static byte[] readFileBytes(File file) {
        return readBytes(file);
    }

    /** Text of an asset file, or null if it can't be read. */
    public static String readAssetFile(String name) {
        InputStream in = null;
        try {
            in = AppHolder.getApplication().getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("utf-8");
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static String readFile(String assetName) {
        return readAssetFile(assetName);
    }

    public static String readFileContent(String assetName) {
        return readAssetFile(assetName);
    }

    // ---- serialization (Java serialization as Base64 text)
    public static Object deserialize(String text) throws Exception {
        return IoUtils.deserialize(text);
    }

    public static Object deserializeFromString(String text) throws Exception {
        return deserialize(text);
    }

    public static String serializeMap(Map map) {
        return IoUtils.serialize(map);
    }

    public static String serializeToString(Object object) {
        return IoUtils.serialize(object);
    }

    /** Writes the (Serializable) request object to path. */
    public static boolean saveRequest(Object request, String path) {
        ObjectOutputStream os = null;
        try {
            ensureParentDir(path);
            os = new ObjectOutputStream(new FileOutputStream(path));
            os.writeObject(request);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(os);
        }
    }

    // ---- files and directories
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
    }

    /** Zips the files (flat, by name) into zip; deletes the sources after when deleteSource. */
    public static boolean compressFiles(File[] files, File zip, boolean deleteSource) {
        ZipOutputStream zos = null;
        try {
            ensureParentDir(zip.getPath());
            zos = new ZipOutputStream(new FileOutputStream(zip));
            for (File f : files) zipEntry(zos, f, f.getName());
            zos.close();
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(zos);
        }
        if (deleteSource) for (File f : files) deleteFile(f, false);
        return true;
    }

    /** A folder goes in with everything under it, by paths relative to the folder's parent. */
    private static void zipEntry(ZipOutputStream zos, File f, String name) throws IOException {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) zipEntry(zos, c, name + "/" + c.getName());
            return;
        }
        zos.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(f);
        try {
            copy(in, zos);
        } finally {
            closeQuietly(in);
        }
        zos.closeEntry();
    }

    public static boolean copyAssetToFile(String asset, String dest) {
        try {
            return copyToFile(AppHolder.getApplication().getAssets().open(asset), dest);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(File src, File dest) {
        try {
            return copyToFile(new FileInputStream(src), dest.getPath());
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes in to the file at dest, then closes in. */
    private static boolean copyToFile(InputStream in, String dest) {
        OutputStream out = null;
        try {
            ensureParentDir(dest);
            out = new FileOutputStream(dest);
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Creates the file and its parent directories if missing. */
    public static File createFile(String path) throws IOException {
        File f = new File(path);
        ensureParentDir(path);
        if (!f.exists() && !f.createNewFile()) throw new IOException("can't create " + path);
        return f;
    }

    public static void deleteDir(String path) {
        if (!TextUtils.isEmpty(path)) deleteFile(new File(path), false);
    }

    /**
     * Deletes a file or a directory tree. With renameFirst the path is renamed away at once and
     * removed in the background, so it can be created again right away.
     */
    public static void deleteFile(File file, boolean renameFirst) {
        if (file == null || !file.exists()) return;
        if (renameFirst) {
            SystemUtils.renameForDeletion(file);
            return;
        }
        File[] children = file.listFiles();
        if (children != null) for (File c : children) deleteFile(c, false);
        file.delete();
    }

    public static boolean ensureParentDir(String path) {
        File parent = new File(path).getParentFile();
        return parent == null || mkDirs(parent);
    }

    public static boolean mkDirs(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static File getExternalCacheDir() {
        return AppHolder.getApplication().getExternalCacheDir();
    }

    public static File getInternalCacheDir() {
        return AppHolder.getApplication().getCacheDir();
    }

    /** Extension after the last dot of the file name, or "". */
    public static String getFileExtension(String path) {
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf(File.separatorChar) ? path.substring(dot + 1) : "";
    }

    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    // ---- checks
    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return fileExists(path);
    }

    /** True for an empty path or one that names no existing file. */
    public static boolean isInvalidPath(String path) {
        return !fileExists(path);
    }

    /** True for an existing, non-empty regular file. */
    public static boolean isValidFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile() && new File(path).length() > 0;
    }
}
