/*
 * Keeps every cached resource as files directly under one root directory, named from its resource
 * id. Complete writes go to a fresh temp file that commit renames onto the content file; partial
 * downloads are written to a ctmp file, with a conf file holding its length. getEntries and remove
 * serve eviction, and purgeUnexpectedResources deletes files no known suffix accounts for.
 */
package com.velbedex.fresco.cache.disk;

import com.velbedex.fresco.binaryresource.BinaryResource;
import com.velbedex.fresco.binaryresource.FileBinaryResource;
import com.velbedex.fresco.binaryresource.XFileBinaryResource;
import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.cache.common.WriterCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

/**
 * One directory of files named by resource id: "id.cnt" committed content, "id.tmp-*" a write in
 * progress, "id.ctmp" + "id.conf" a partial download and its byte count.
 */
public class DefaultDiskStorage implements DiskStorage {
    private static final String CONTENT = ".cnt", TEMP = ".tmp", CTEMP = ".ctmp", CONF = ".conf";
    private final File mRoot;

    public DefaultDiskStorage(File root) {
        mRoot = root;
    }

    private File dir() throws IOException {
        // mkdirs can fail because another thread created the directory meanwhile, so existence is
        // checked again before failing.
        if (!mRoot.exists() && !mRoot.mkdirs() && !mRoot.exists()) {
            throw new IOException("cannot create " + mRoot);
        }
        return mRoot;
    }

    @Override
    public File getContentFile(String resourceId) {
        return new File(mRoot, resourceId + CONTENT);
    }

    @Override
    public BinaryResource getResource(String resourceId, CacheKey key) {
        File file = getContentFile(resourceId);
        if (!file.exists()) return null;
        // Touching the file marks it as recently used, since the default eviction order follows
        // last-modified time.
        file.setLastModified(System.currentTimeMillis());
        return new FileBinaryResource(file);
    }

    @Override
    public FileBinaryResource createTemporary(String resourceId, CacheKey key) throws IOException {
        // The name is the resource id, a dot, a random part from File.createTempFile, then .tmp,
        // e.g. abc.12345.tmp.
        return new FileBinaryResource(File.createTempFile(resourceId + ".", TEMP, dir()));
    }

    @Override
    public FileBinaryResource getTmpAndConf(String resourceId, CacheKey key) throws IOException {
        return XFileBinaryResource.createOrNull(new File(dir(), resourceId + CTEMP),
                new File(mRoot, resourceId + CONF));
    }

    @Override
    public void updateResource(String resourceId, FileBinaryResource resource, WriterCallback callback,
                               CacheKey key, boolean isTmp) throws IOException {
        // FileOutputStream truncates, so each write replaces the file's earlier content.
        File target = isTmp ? ((XFileBinaryResource) resource).getmTemp() : resource.getFile();
        try (OutputStream os = new FileOutputStream(target)) {
            callback.write(os);
        }
        if (isTmp) {
            try (OutputStream os = new FileOutputStream(((XFileBinaryResource) resource).getmConf())) {
                // The conf holds the temp file's length as decimal text, e.g. "4096" after 4096
                // bytes were written.
                os.write(String.valueOf(target.length()).getBytes());
            }
        }
    }

    @Override
    public BinaryResource commit(String resourceId, FileBinaryResource temporary, CacheKey key) throws IOException {
        File target = getContentFile(resourceId);
        if (target.exists()) target.delete();
        // A failed rename throws and leaves the temporary in place for the caller to delete.
        if (!temporary.getFile().renameTo(target)) throw new IOException("rename failed: " + target);
        return new FileBinaryResource(target);
    }

    @Override
    public Collection<Entry> getEntries() {
        ArrayList<Entry> entries = new ArrayList<>();
        File[] files = mRoot.listFiles();
        if (files != null) {
            for (final File f : files) {
                final String name = f.getName();
                // In-progress writes are skipped: names containing .tmp are left out unless they
                // end in .ctmp, so content, ctmp and conf files are listed.
                if (name.contains(TEMP) && !name.endsWith(CTEMP)) continue;
                entries.add(new FileEntry(f));
            }
        }
        return entries;
    }

    @Override
    public long remove(Entry entry) {
        File f = ((FileEntry) entry).mFile;
        long size = f.length();
        // The size is read before deleting; -1 means nothing was deleted, including when the file
        // did not exist.
        return f.delete() ? size : -1;
    }

    @Override
    public long remove(String resourceId) {
        // Only the content file is removed; a ctmp or conf file of the same id stays.
        File f = getContentFile(resourceId);
        long size = f.length();
        return f.delete() ? size : -1;
    }

    @Override
    public void purgeUnexpectedResources() {
        File[] files = mRoot.listFiles();
        if (files == null) return;
        for (File f : files) {
            String n = f.getName();
            // Subdirectories and files with none of the four suffixes are deleted; File.delete
            // fails on a non-empty directory.
            if (f.isDirectory() || !(n.endsWith(CONTENT) || n.endsWith(TEMP) || n.endsWith(CTEMP) || n.endsWith(CONF))) f.delete();
        }
    }

    @Override
    public void clearAll() {
        File[] files = mRoot.listFiles();
        if (files == null) return;
        for (File f : files) f.delete();
    }

    private static class FileEntry implements Entry {
        final File mFile;

        FileEntry(File file) {
            mFile = file;
        }

        @Override
        public long getTimestamp() {
            return mFile.lastModified();
        }

        @Override
        public long getSize() {
            return mFile.length();
        }

        @Override
        public boolean isConf() {
            return mFile.getName().endsWith(CONF);
        }

        @Override
        public boolean isContinueTemp() {
            return mFile.getName().endsWith(CTEMP);
        }
    }
}
