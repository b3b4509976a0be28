/*
 * Runs one HTTP request over HttpURLConnection as a template. execute checks the request, then
 * makes one or two attempts. Each attempt opens a connection and lets the subclass set the verb
 * and body. It then reads the status and headers, and reads the body only on 200 or 206. The steps
 * share per-attempt instance fields (connection, requestWriter, response, resolvedIp,
 * dnsResolved), so an engine handles one request at a time. DNS picks are written into the URL and
 * later reported to HttpDnsManager as success or failure. Exceptions from any step become HttpCode
 * results instead of propagating.
 */
package com.velbedex.base.network.http.engine;

import android.net.Uri;
import android.os.Build;

import com.velbedex.base.network.NetworkConfig;
import com.velbedex.base.network.NetworkContext;
import com.velbedex.base.network.chuck.http.ChuckInterceptor;
import com.velbedex.base.network.http.cache.CacheInterceptor;
import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.connection.HttpConnectionFactory;
import com.velbedex.base.network.http.connection.HttpConnections;
import com.velbedex.base.network.http.dns.HttpDnsManager;
import com.velbedex.base.network.http.dns.IpItem;
import com.velbedex.base.network.http.model.BufferPool;
import com.velbedex.base.network.http.model.GrowableBuffer;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.HttpResult;
import com.velbedex.base.network.http.request.BaseHttpRequest;
import com.velbedex.base.network.a.ProgressListener;
import com.velbedex.base.network.b.AppInfo2;
import com.velbedex.base.network.b.CodecUtils;
import com.velbedex.base.network.b.IoUtils;
import com.velbedex.base.network.b.LogHelper;
import com.velbedex.base.network.b.SettingsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Interceptor;

/**
 * HttpUrl连接引擎抽象类
 */
public abstract class HttpEngine {

    private static boolean initialized = false;

    /**
     * Replaced by prepareConnection on every attempt. configureMethod and writeRequestBody rely on
     * it being set before they run.
     */
    protected HttpURLConnection connection;
    /**
     * Wraps the current connection. It is told about the body (onData), completion (onComplete)
     * and IO errors (onError), and it supplies the response InputStream.
     */
    protected HttpConnections.ResponseStream requestWriter;
    protected InputStream inputStream;
    protected BaseHttpRequest request;
    protected String tag = "http";
    /**
     * Stays -1 until readResponseHeaders reads the status line.
     */
    protected int responseCode = -1;
    /**
     * A new HttpResult per attempt; its code is what the retry loop checks.
     */
    protected HttpResult response;

    /**
     * true关闭系统代理,使用自定义的方式连接,
     * false使用系统设置的代理进行连接
     */
    private boolean ignoreProxy = true;
    // 服务器标志，只对特定Host有效
    private boolean isLegacyHost;
    // 解析后的IP信息
    private IpItem resolvedIp;
    // DNS轮询的Host
    protected String host;
    // true表示当前网络使用代理
    private boolean isOnline;
    // true表示是否作了DNS解析
    private boolean dnsResolved;
    // 用于HTTP协议重试的次数
    private int retryCount;
    // 下载进度监听器
    private ProgressListener progressListener;
    // 如果请求结果需要HTTPS转HTTP时设置
    private boolean forceHttp = false;
    // 请求结果
    protected HttpCode resultCode;
    // 请求是否gzip压缩数据
    private boolean gzipAccepted = true;
    // 取消下载标志
    private static final Map<String, AtomicBoolean> cancelFlags = Collections.synchronizedMap(new HashMap<String, AtomicBoolean>());
    // DNS访问策略，默认走第一个
    private int dnsStrategy = 0;

    static {
        // Runs once at class load, so the keep-alive property is set before any engine opens a
        // connection.
        checkKeepAliveSupport();
    }

    /**
     * initTag is called from the constructor, so a subclass override runs before that subclass's
     * own field initializers and should only assign tag.
     */
    HttpEngine(BaseHttpRequest baseRequest) {
        request = baseRequest;

        initTag();
    }

    protected abstract void initTag();

    public String getUrl() {
        return request.getUrl();
    }

    private static void checkKeepAliveSupport() {
        // Build.VERSION.SDK is a string and is parsed to an int. Below API 8, keep-alive is turned
        // off for every HttpURLConnection in the process.
        int api = Integer.parseInt(Build.VERSION.SDK);
        if (api < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    public static void clearCancelFlags() {
        cancelFlags.clear();
    }

    protected abstract void configureMethod() throws Exception;

    /**
     * Default for verbs without a payload: requestWriter is told there is no body (null), and
     * nothing is written to the connection.
     */
    protected void writeRequestBody() throws IOException {
        if (requestWriter != null) {
            requestWriter.onData((byte[]) null);
        }
    }

    public HttpResult execute() {
        resolveHost();

        return executeRequest();
    }

    private HttpResult executeRequest() {
        // isRetry gives two attempts, otherwise one. For example, with retry on, a failed first
        // attempt leaves retryCount at 1, and the second attempt runs with retries true.
        retryCount = request.isRetry() ? 2 : 1;

        HttpResult result = new HttpResult();

        // Stamped once per execute, so every attempt carries the same executeTimestamp value.
        addExecuteTimestamp(request.getUrlParams());

        // A non-OK code from the request's own check skips the network and becomes the result
        // code.
        HttpCode errorCode = request.execute();
        if (HttpCode.STATUS_OK == errorCode) {
            int times = 0;
            // Stops at the first STATUS_OK or on cancel. If the request is cancelled before the
            // first attempt, the empty HttpResult created above is returned.
            while (retryCount > 0 && !request.isCancelled()) {
                result = attemptRequest(times > 0 ? true : false);
                if (null != result && HttpCode.STATUS_OK == result.getCode()) {
                    break;
                }

                times++;
                retryCount--;
            }

            if (null != result && HttpCode.STATUS_OK != result.getCode()) {
                return result;
            }

            return result;
        } else {
            result.setCode(errorCode);

            return result;
        }
    }

    private void resolveHost() {
        // The host is read from the current URL each time, because encodeUrl on a retry can change
        // the URL.
        host = Uri.parse(request.getUrl()).getHost();
    }

    private HttpResult attemptRequest(boolean retries) {
        // Retries re-encode the URL unless the request skips params.
        if (retries && !request.isSkipParams()) {
            request.encodeUrl();
        }

        response = new HttpResult();

        resolveHost();
        checkLegacyHost();

        try {
            bindDnsManager();
            // The order matters. Headers must be set before writeRequestBody opens the output
            // stream, because HttpURLConnection rejects request properties once connected. The
            // status is read only after the body is sent.
            prepareConnection();
            configureMethod();
            setRequestHeaders();
            writeRequestBody();
            readResponseHeaders();

            // Only 200 and 206 count as a good DNS pick; any other status marks the picked IP as
            // failed.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                commitDnsRecord();
            } else {
                rollbackDnsRecord();
            }

            if (response.getCode() == HttpCode.STATUS_OK) {
                readResponseBody();
            }

            afterRequest();
        } catch (Throwable e) {
            // Any Throwable, including a ClassCastException from a subclass body cast, becomes a
            // result code instead of being thrown.
            handleError(e);
        } finally {
            // Runs on success, failure and cancel alike, so the response stream never stays open
            // between attempts.
            closeInputStream();
        }

        return response;
    }

    public static void addExecuteTimestamp(Map<String, String> params) {
        if (null != params) {
            params.put("executeTimestamp", "" + System.currentTimeMillis());
        }
    }

    private void checkLegacyHost() {
        // Case-insensitive match against one fixed host. The flag only matters in openConnection,
        // together with forceHttp.
        isLegacyHost = "www.legacy-host.example".equalsIgnoreCase(host);
    }

    private void bindDnsManager() {
        request.tag = HttpDnsManager.getNetworkId();
    }

    private void afterRequest() {

    }

    /**
     * 错误处理
     *
     * @param e
     */
    public void handleError(Throwable e) {
        // Marks the DNS pick failed whenever one was made. An exception after a 200 therefore
        // still counts against the IP.
        rollbackDnsRecord();

        // UnknownHostException and SocketTimeoutException are IOException subclasses, so they must
        // be tested before the general IOException branch.
        if (e instanceof UnknownHostException) {
            resultCode = HttpCode.ERROR_UNKNOWN_HOST;
        } else if (e instanceof SocketTimeoutException) {
            resultCode = HttpCode.ERROR_NET_TIMEOUT;
        } else if (e instanceof IOException) {
            InputStream islocal = null;
            if (requestWriter != null) {
                requestWriter.onError((IOException) e);
            }
            try {
                // Draining and closing the error stream lets HttpURLConnection reuse the socket.
                // Failures here are ignored because the outcome is ERROR_NET_ACCESS either way.
                islocal = connection.getErrorStream();
                if (islocal != null) {
                    byte[] stream = new byte[4096];
                    while ((islocal.read(stream)) > 0) {
                        // read until EOS
                    }
                }
            } catch (Exception ex) {
            } finally {
                if (islocal != null) {
                    try {
                        islocal.close();
                    } catch (IOException ex) {
                    }
                }
            }
            resultCode = HttpCode.ERROR_NET_ACCESS;
        } else if (e instanceof OutOfMemoryError) {
            resultCode = HttpCode.ERROR_NET_ACCESS;
        } else {
            resultCode = HttpCode.ERROR_NET_ACCESS;
        }

        // Overwrites any code that readResponseHeaders or readResponseBody set for this attempt.
        response.setCode(resultCode);

        LogHelper.logDebug(tag, "[error] " + e.toString() + "\nurl: "
                + (null != connection ? connection.getURL() : ""), e);
    }

    protected void closeInputStream() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException ex) {
            // ignore
        }
    }

    private HttpURLConnection openConnection(URL url, Proxy proxy) throws Exception {
        if (isLegacyHost && forceHttp) {
            String httpsUrl = url.toString();
            String httpUrl = httpsUrl.replaceFirst("https", "http");
            url = new URL(httpUrl);
        }

        ArrayList<Interceptor> interceptors = new ArrayList<>();
        // Interceptors are added only in debug mode. Any interceptor switches opening to
        // openWithInterceptors; otherwise a plain connection is opened.
        if (NetworkConfig.debugMode && SettingsHelper.isSyncEnabled()) {
            interceptors.add(new ChuckInterceptor(NetworkContext.getContext().getApplicationContext()));
        }
        if (NetworkConfig.debugMode && SettingsHelper.isCacheEnabled() &&
                !CodecUtils.isEmpty(SettingsHelper.getUserToken())) {
            CacheInterceptor cacheInterceptor = new CacheInterceptor();
            String cachedUrls = SettingsHelper.getUserToken();
            // The stored value is split on NetworkConfig.lineSeparator into one cached URL per
            // line. Without a separator, the whole value is a single URL.
            if (cachedUrls.contains(NetworkConfig.lineSeparator)) {
                String[] urls = cachedUrls.split(NetworkConfig.lineSeparator);
                for (String addUrl : urls) {
                    cacheInterceptor.addCachedUrl(addUrl);
                }
            } else {
                cacheInterceptor.addCachedUrl(cachedUrls);
            }
            interceptors.add(cacheInterceptor);
        }

        HttpURLConnection conn;
        if (interceptors.size() > 0) {
            conn = HttpConnectionFactory.openWithInterceptors(url, proxy, interceptors);
        } else {
            conn = HttpConnectionFactory.open(url, proxy);
        }

        // Subclasses enable output themselves when they write a body.
        conn.setInstanceFollowRedirects(true);
        conn.setUseCaches(false);
        conn.setDoInput(true);

        // A fresh requestWriter per connection, so callbacks from an earlier attempt never reach
        // the new one.
        requestWriter = new HttpConnections.ResponseStream(conn);

        return conn;
    }

    private void prepareConnection() throws Exception {
        URL url = null;
        // Read once per attempt. It drives both the URL choice here and the X-Online-Host header
        // later.
        isOnline = NetStatusReceiver.isProxyOn();

        // ignoreProxy defaults to true, so the connection goes direct (null proxy) to either the
        // proxy-host URL or the DNS-rewritten URL. The else branch uses the system proxy when one
        // exists.
        if (ignoreProxy) {
            url = new URL(isOnline ? resolveOnlineUrl() : resolveHostUrl(request.getUrl()));
            connection = openConnection(url, null);
        } else {
            url = new URL(resolveHostUrl(request.getUrl()));
            Proxy proxy = NetStatusReceiver.getProxy();
            if (null != proxy) {
                connection = openConnection(url, proxy);
            } else {
                connection = openConnection(url, null);
            }
        }
    }

    // 通过代理主机访问时的url
    private String resolveOnlineUrl() throws Exception {
        String resolvedUrl = request.getUrl();
        String proxyHost = NetStatusReceiver.getProxyHost();
        if (null != proxyHost && proxyHost.length() > 0) {
            String urlPrefix = "";
            String adverRequest = "";
            if (resolvedUrl.startsWith("https")) {
                urlPrefix = "https://";
            } else if (resolvedUrl.startsWith("http")) {
                urlPrefix = "http://";
            }
            int urlIndex = resolvedUrl.indexOf('/', urlPrefix.length());
            if (urlIndex < 0) {
                adverRequest = "";
            } else {
                adverRequest = resolvedUrl.substring(urlIndex);
            }

            resolvedUrl = urlPrefix + proxyHost + adverRequest;
        } else {
            resolvedUrl = resolveHostUrl(request.getUrl());
        }
        return resolvedUrl;
    }

    protected void setRequestHeaders() {
        // Host keeps the original name, so the server still sees it when the URL holds an IP or
        // proxy host.
        connection.setRequestProperty("Host", host);

        if (isOnline)
            connection.setRequestProperty("X-Online-Host", host);

        // gzipAccepted is cleared after a failed gunzip, so a later attempt on this engine asks
        // for identity encoding.
        if (request.isGzip() && gzipAccepted) {
            connection.addRequestProperty("Accept-Encoding", "gzip");
        } else {
            connection.addRequestProperty("Accept-Encoding", "identity");
        }

        connection.addRequestProperty("Referer", "");
        connection.setRequestProperty("User-Agent", AppInfo2.getChannel());

        // Custom headers are added rather than set, so a key matching a default header adds a
        // second value instead of replacing it.
        if (request.getHeadParams() != null) {
            Set<String> keys = request.getHeadParams().keySet();
            for (String key : keys) {
                String value = request.getHeadParams().get(key);
                connection.addRequestProperty(key, value);
            }
        }
    }

    private String resolveHostUrl(String url) {
        // Only strategy 0 does a lookup. Other values return the URL unchanged and leave
        // resolvedIp and dnsResolved as they were.
        switch (dnsStrategy) {
            case 0:
                resolvedIp = null;
                // dnsResolved means a lookup was tried on a connected network, and it gates
                // markSuccess and markFailed.
                dnsResolved = NetworkContext.getConnectionChecker().isConnected();
                if (dnsResolved) {
                    try {
                        resolvedIp = HttpDnsManager.getInstance().pickIp(host);
                        // Only the first match of the host text is replaced by the picked IP. If
                        // pickIp throws or returns null, the exception is caught, resolvedIp
                        // becomes null and the URL keeps the original host.
                        if (host != null && !host.equals("") && !host.equals(resolvedIp.getIp())) {
                            url = url.replaceFirst(host, resolvedIp.getIp());
                        }
                    } catch (Exception e) {
                        resolvedIp = null;
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

        return url;
    }

    // 发生错误时,将DNS标注为错误的
    private void rollbackDnsRecord() {
        if (dnsResolved) {
            HttpDnsManager.getInstance().markFailed(host, resolvedIp);
        }
    }

    // 成功进行请求,将DNS标注为正确的
    private void commitDnsRecord() {
        if (dnsResolved) {
            HttpDnsManager.getInstance().markSuccess(host, resolvedIp);
        }
    }

    protected void readResponseHeaders() throws Exception {
        // getResponseCode sends the request if needed and blocks until the status line arrives.
        responseCode = connection.getResponseCode();

        if (requestWriter != null) {
            requestWriter.onComplete();
        }

        // Any other status becomes ERROR_SERVICE_ACCESS. The connection is dropped, and the method
        // returns before the gzip flag and charset are read.
        if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
            resultCode = HttpCode.ERROR_SERVICE_ACCESS;
            response.setCode(resultCode);

            LogHelper.logDebug(tag, "[header] HTTP error response code:" + responseCode + " \nURL:"
                    + connection.getURL());

            connection.disconnect();
            return;
        } else {
            resultCode = HttpCode.STATUS_OK;
            response.setCode(resultCode);
        }

        if (null != request) {
            // The gzip flag is reset from this response's Content-Encoding, and readResponseBody
            // uses it to decide whether to gunzip.
            request.setGzip(false);

            if ("gzip".equals(connection.getContentEncoding()))
                request.setGzip(true);
        }

        if (connection.getContentType() != null) {
            // Example: "text/html; charset=utf-8" splits into "text/html" and " charset=utf-8",
            // and the text after '=' gives "utf-8". If several parts contain charset, the last one
            // wins.
            String[] values = connection.getContentType().split(";");
            for (String value : values) {
                if (value.contains("charset")) {
                    response.setCharset(value.substring(value.indexOf('=') + 1));
                }
            }
        }
    }

    protected void readResponseBody() throws Exception {
        // Pooled buffers go back to the pool at end of stream, on cancel and on a read error.
        byte[] temporary = BufferPool.getInstance().obtainByteArray();
        GrowableBuffer rawReceived = BufferPool.getInstance().obtainBuffer();
        int read, progress = 0, fileSize = 0;

        // Stored in the field so that attemptRequest's finally block can close it.
        inputStream = requestWriter.getInputStream();
        // getContentLength is -1 when the length is unknown, so progress is reported only for a
        // known positive length.
        fileSize = null != connection ? connection.getContentLength() : 0;

        // Cancel is checked before each read, so it takes effect after at most one more buffer.
        while (null != request && !request.isCancelled()) {
            try {
                read = inputStream.read(temporary);
            } catch (IOException e) {
                BufferPool.getInstance().recycleByteArray(temporary);
                BufferPool.getInstance().recycleBuffer(rawReceived);
                throw e;
            }

            if (read == -1) {
                byte[] data = rawReceived.toByteArray();
                BufferPool.getInstance().recycleByteArray(temporary);
                BufferPool.getInstance().recycleBuffer(rawReceived);

                // A null or empty gunzip result marks the attempt ERROR_NET_ACCESS and disables
                // gzip for later attempts on this engine. That result is still stored as the data.
                if (request.isGzip()) {
                    byte[] zipData = IoUtils.gunzip(data);
                    if (null == zipData || zipData.length <= 0) {
                        gzipAccepted = false;
                        response.setCode(HttpCode.ERROR_NET_ACCESS);
                    }
                    response.setData(zipData);
                } else {
                    response.setData(data);
                }
                return;
            } else {
                rawReceived.append(temporary, 0, read);
                progress += read;

                if (progressListener != null && fileSize > 0) {
                    progressListener.onProgress(fileSize, progress);
                }
            }
        }

        // Reached only when the loop ends without end of stream, that is on cancel; the bytes
        // received so far are discarded.
        response.setCode(HttpCode.USER_CANCELLED);
        rawReceived.clear();
        BufferPool.getInstance().recycleByteArray(temporary);
        BufferPool.getInstance().recycleBuffer(rawReceived);
    }
}
