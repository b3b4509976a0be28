/*
 * Answers requests whose URL matches a registered path with JSON read from a local file, and
 * passes all other requests down the OkHttp chain. intercept asks matchesCachedUrl, which records
 * the winning path in matchedUrl, then reads the file named after that path from cacheDir or from
 * the default cache directory. Found content comes back after a random delay, as a 504 for a share
 * of calls set by failPercent; when no content is found, the request goes to the real network.
 */
package com.velbedex.base.network.http.cache;

import com.velbedex.base.network.NetworkConfig;
import com.velbedex.base.network.b.CodecUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CacheInterceptor implements Interceptor {

    public static final String CACHE_DIR = "/sdcard/Android/data/" + NetworkConfig.appPackage + "/cache/";
    private String matchedUrl;
    private int failPercent;
    private String cacheDir;
    private ArrayList<String> cachedUrls = new ArrayList<>();

    /**
     * failPercent is compared against a random value from 0 to 99, so 0 never fails and 100 or
     * more always yields 504.
     */
    public CacheInterceptor(int failPercent, String cacheDir) {
        this.failPercent = failPercent;
        this.cacheDir = cacheDir;
    }

    public CacheInterceptor() {
        this(0, CACHE_DIR);
    }

    /**
     * Rejects duplicates and any path that contains, or is contained in, one already registered;
     * with "api/list" present, both "api/list/detail" and "list" are dropped.
     */
    public void addCachedUrl(String url) {
        if (cachedUrls == null || cachedUrls.contains(url) || !isNonOverlapping(url)) {
            return;
        }

        cachedUrls.add(url);
    }

    private boolean isNonOverlapping(String url) {
        for (String existingUrl : cachedUrls) {
            if (url == null || existingUrl.contains(url) || url.contains(existingUrl)) {
                return false;
            }
        }

        return true;
    }

    public synchronized boolean matchesCachedUrl(String url) {
        if (url == null || cachedUrls.size() == 0) {
            return false;
        }

        for (String cachedUrl : cachedUrls) {
            // Only the part before the first dot of the registered path is compared, so
            // "api/list.json" matches through the prefix "api/list".
            if (url.contains(stripExtension(cachedUrl))) {

                String matchUrl = stripExtension(cachedUrl);
                try {
                    // The character right after the first occurrence must be '?' or '/': for
                    // ".../api/listing" it is 'i' and the entry is skipped, while for
                    // ".../api/list" the index runs past the end, the exception is swallowed and
                    // the entry counts as a match.
                    if ('?' == url.charAt(url.indexOf(matchUrl) + matchUrl.length())) {

                    } else if ('/' == url.charAt(url.indexOf(matchUrl) + matchUrl.length())) {

                    } else {
                        continue;
                    }

                } catch (Exception e) {
                    // ignore
                }

                this.matchedUrl = cachedUrl;
                return true;
            }
        }

        return false;
    }

    private String stripExtension(String urlStr) {
        String assetName;
        if (urlStr == null) {
            assetName = "";
        } else if (urlStr.contains(".")) {
            assetName = urlStr.substring(0, urlStr.indexOf("."));

        } else {
            assetName = urlStr;
        }
        return assetName;
    }

    private Response proceed(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Response res;
        String url = chain.request().url() != null ? chain.request().url().toString() : null;
        boolean cached;
        String matched;
        // The match result and matchedUrl are read under one lock, so a concurrent call cannot
        // replace the recorded path between the two reads.
        synchronized (this) {
            cached = url == null || matchesCachedUrl(url);
            matched = matchedUrl;
        }
        if (cached) {

            // Adds the trailing separator once and keeps it in the field, so later calls skip this
            // step.
            if (cacheDir != null && !cacheDir.endsWith("/")) {
                cacheDir += "/";
            }

            String allCaches = "";
            for (String string : cachedUrls) {
                allCaches += string + "  ";
            }
            // Turns the registered URL into a single file name, e.g. "api/list.json" becomes
            // "api_list.json". This overwrites the local copy only.
            matched = matched.replaceAll("/", "_");

            String contents = CacheLookup.readText(cacheDir + matched);
            if (CodecUtils.isEmpty(contents)) {
                // The second lookup scans CACHE_DIR, not cacheDir, for any file whose name
                // contains the flattened path.
                contents = CacheLookup.findCachedFile(matched);
            }

            if (CodecUtils.isEmpty(contents)) {
                res = proceed(chain);
            } else {

                try {
                    // Delays the canned reply by 500 to 1999 ms, since the absolute remainder lies
                    // between 0 and 1499.
                    Thread.sleep(Math.abs(new Random().nextInt() % 1500) + 500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Boolean serverFault = Math.abs(new Random().nextInt() % 100) < failPercent;
                int code;
                if (serverFault) {
                    code = 504;
                } else {
                    code = 200;
                }

                res = new Response.Builder()
                        .code(code)
                        .message(contents)
                        .request(chain.request())
                        .protocol(Protocol.HTTP_1_0)
                        .body(ResponseBody.create(MediaType.parse("application/json"), contents))
                        .header("content-type", "application/json")
                        .build();

            }

        } else {

            res = proceed(chain);
        }

        return res;
    }
}
