// Stand-in for AndroidVideoCache (com.danikula.videocache, not served): a small disk cache. A video
// cached whole is given as a file:// URL; otherwise the original URL is given (it plays directly)
// and the video is fetched into the cache in the background for the next time.
package com.danikula.videocache;

import android.content.Context;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {
    private final File dir;
    private final Set<String> filling = Collections.synchronizedSet(new HashSet<String>());

    public HttpProxyCacheServer(Context context) {
        dir = new File(context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(final String url) {
        final File file = new File(dir, DigestUtils.md5Hex(url));
        if (file.exists()) return "file://" + file.getAbsolutePath();
        if (filling.add(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fill(url, file);
                }
            }).start();
        }
        return url;
    }

    private void fill(String url, File file) {
        File temp = new File(file.getPath() + ".download");
        try {
            dir.mkdirs();
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[32 * 1024];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            } finally {
                in.close();
                out.close();
            }
            temp.renameTo(file);
        } catch (Exception e) {
            temp.delete();
        } finally {
            filling.remove(url);
        }
    }
}
