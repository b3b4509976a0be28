/*
 * Holds the state of one HTTP request: the URL, query and header maps, flags for gzip, auth,
 * retry, cancellation and common parameters, and a Parser listener. Subclasses implement execute,
 * usually by calling validateUrl, then addCookie, then buildUrl. buildUrl appends the shared query
 * string, the global parameters and urlParams to url. encodeUrl can later re-parse url, add an
 * execute timestamp and rejoin the pairs onto baseUrl. setUrl must come first, because it sets
 * url, baseUrl and rawUrl together, while buildUrl rewrites url in place; a second buildUrl call
 * appends the parameters again. equals and hashCode look only at the URL, both maps and sort.
 */
package com.velbedex.base.network.http.request;

import android.text.TextUtils;

import com.velbedex.base.network.NetworkContext;
import com.velbedex.base.network.b.CommonParams;
import com.velbedex.base.network.b.FlagChecker;
import com.velbedex.base.network.b.LogHelper;
import com.velbedex.base.network.http.common.QueryStringBuilder;
import com.velbedex.base.network.http.common.UrlEncoder;
import com.velbedex.base.network.http.engine.HttpEngine;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 请求对象<BR>
 *
 *
 */
public abstract class BaseHttpRequest {

    /**
     * Both maps stay null until a value is added or buildUrl runs, so their getters can return
     * null before then.
     */
    private Map<String, String> urlParams = null;
    private Map<String, String> headParams = null;
    public boolean gzip = true;
    public boolean cacheable = false;
    private boolean needAuth = true;
    /**
     * 是否重试，默认为true.
     */
    private boolean retry = true;
    /**
     * 默认为false
     */
    public boolean checkNetwork = false;
    /**
     * 请求取消标记
     */
    protected boolean cancelled = false;

    protected boolean encrypted = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected boolean enabled = true;
    protected boolean redirect = false;
    private boolean forceRefresh = false;

    public boolean isCheckNetwork() {
        // True only when the field is set and FlagChecker.isFlagEnabled also returns true; the
        // setter alone cannot turn the check on.
        return checkNetwork && FlagChecker.isFlagEnabled();
    }

    public void setCheckNetwork(boolean checkNetwork) {
        this.checkNetwork = checkNetwork;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * Holds the request method name set through setMethod, and takes part in equals and hashCode.
     */
    private String sort;

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    public Map<String, String> getHeadParams() {
        return headParams;
    }

    /**
     * url地址
     */
    protected String url;
    /**
     * bse  Url
     */
    protected String baseUrl;
    /**
     * raw Url
     */
    protected String rawUrl;

    public String tag;

    public boolean isGzip() {
        return gzip;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean requireAuth() {
        return needAuth;
    }

    protected boolean skipParams = false;

    public void setSkipParams(boolean skipParams) {
        this.skipParams = skipParams;

    }

    public boolean isSkipParams() {
        return skipParams;
    }

    public void setUrlParams(Map<String, String> urlParams) {
        this.urlParams = urlParams;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Sets all three URL fields at once. buildUrl and encodeUrl later change only url, so baseUrl
     * keeps the address given here, and joinParams rebuilds from it.
     */
    public void setUrl(String url) {
        this.url = url;
        this.baseUrl = url;
        this.rawUrl = url;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    /**
     * 添加Url中query参数.
     *
     * @param key   key值
     * @param value value值
     */
    public void addUrlParam(String key, String value) {
        // The map is created on first use; adding an existing key replaces its earlier value.
        if (this.urlParams == null) {
            this.urlParams = new HashMap<String, String>();
        }
        this.urlParams.put(key, value);
    }

    /**
     * 添加请求Head中参数.
     *
     * @param key   key值
     * @param value value值
     */
    public void addHeadParam(String key, String value) {
        if (this.headParams == null) {
            this.headParams = new HashMap<String, String>();
        }
        this.headParams.put(key, value);
    }

    /**
     * 检查url是否为空.
     *
     * @return step code
     */
    protected HttpCode validateUrl() {
        // A null or empty url gives ERROR_NET_ACCESS; any other string passes, and its format is
        // not checked.
        return this.url == null || this.url.equals("") ? HttpCode.ERROR_NET_ACCESS : HttpCode.STATUS_OK;
    }

    /**
     * 执行
     *
     * @return http返回码
     */
    public abstract HttpCode execute();

    /**
     * 获得合适的缓冲区空间.
     *
     * @param elements 设计的StringBuilder元素
     * @return 容量
     */
    protected static int calcCapacity(int elements) {
        // Allows thirty characters per element, capped at 1024. For example, 5 elements give 150,
        // 50 elements give 1024 rather than 1500, and a negative count gives 0.
        if (elements < 0) {
            return 0;
        }
        return Math.min(elements * 30, 1024);
    }

    /**
     * 请求header中没有Cookie时加入Cookie
     */
    protected void addCookie() {
        // An existing Cookie header is never replaced; otherwise the device id from
        // NetworkContext's id provider becomes its value.
        if (getHeadParams() == null || (getHeadParams() != null && !getHeadParams().containsKey("Cookie"))) {
            addHeadParam("Cookie", NetworkContext.getIdProvider().getDeviceId());
        }
    }


    /**
     * Copies every common parameter into the given map and overwrites same-named entries. buildUrl
     * passes urlParams here, so common parameters go into the query string and win over request
     * parameters with the same key.
     */
    private void mergeGlobalHeaders(Map<String, String> params) {
        Map<String, String> commonMap = CommonParams.getParams();
        if (commonMap != null) {
            for (Map.Entry<String, String> entry : commonMap.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 构建Url参数.
     */
    protected void buildUrl() {
        if (this.urlParams == null) {
            this.urlParams = new HashMap<String, String>();
        }
        if (this.headParams == null) {
            this.headParams = new HashMap<String, String>();
        }
        try {

            String query = null;
            // With skipParams set, neither the shared query string nor the common parameters are
            // added; only urlParams are appended.
            if (!skipParams) {
                query = QueryStringBuilder.getInstance().getQuery();
                mergeGlobalHeaders(urlParams);
            }
            // This is only an initial size hint for the StringBuilder, which grows past it when
            // needed.
            int capacityNeed = 0;
            if (TextUtils.isEmpty(query)) {
                capacityNeed = calcCapacity(urlParams.size());
            } else {
                capacityNeed = calcCapacity(urlParams.size()) + query.length();
            }
            StringBuilder dstr = new StringBuilder(capacityNeed);
            dstr.append(this.url);

            Iterator<String> it = urlParams.keySet().iterator();
            String key = null;
            int i = 0;
            int leng = urlParams.keySet().size();
            // A separator is written only when something follows: '&' if url already holds '?',
            // otherwise '?'. For example, url "a/b?x=1" with query "q=2" and one pair k=v becomes
            // "a/b?x=1&q=2&k=v".
            if (leng > 0 || !TextUtils.isEmpty(query)) {
                if (this.url.contains("?")) {
                    dstr.append('&');
                } else {
                    dstr.append('?');
                }

                if (!TextUtils.isEmpty(query)) {
                    dstr.append(query);
                    if (leng > 0) {
                        dstr.append('&');
                    }
                }
            }
            // HashMap iteration order decides the order of the pairs. i counts skipped null or
            // empty keys too, so '&' follows each written pair unless that pair held the last
            // slot.
            while (it.hasNext()) {
                i++;
                key = it.next();
                String value = urlParams.get(key);
                if (key == null || "".equals(key)) {
                    continue;
                }
                dstr.append(key + "=");
                // A null or empty value still writes "key=" with nothing after it; any other value
                // is URL-encoded first.
                if (value != null && !"".equals(value)) {
                    dstr.append(UrlEncoder.encode(value));
                }
                if (i != leng) {
                    dstr.append("&");
                }
            }
            // url is assigned only after the whole string is built, so an exception above leaves
            // url as it was, and the catch only prints the trace.
            this.url = dstr.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新解析URL中的参数并拼接到baseUrl之后
     */
    public void encodeUrl() {

        // Runs only when common parameters are in use. It parses url's query into a fresh map,
        // lets HttpEngine add a timestamp entry, and rebuilds url from baseUrl plus that map.
        // Values are appended as parsed, so they are not encoded a second time.
        if (!skipParams) {
            String oldUrl = url;
            try {
                Map<String, String> map = new HashMap<>();
                parseParams(getUrl(), map);
                HttpEngine.addExecuteTimestamp(map);
                url = joinParams(map);
            } catch (Throwable e) {
                String message = " oldurl: " + oldUrl + " errormsg: " + LogHelper.stackTraceToString(e);
                throw e;
            }
        }
    }

    private void parseParams(String rawUrl, Map<String, String> params) {
        // With no '?', indexOf gives -1 and substring(0) keeps the whole URL, so the entire string
        // is split into pairs. Only the first two pieces of each pair are kept, so "a=x=y" stores
        // "x". A piece with no '=' stores "", and a repeated key keeps its last value.
        int index = rawUrl.indexOf("?");
        String query = rawUrl.substring(index + 1);
        String[] keyValues = query.split("&");
        for (int i = 0; i < keyValues.length; i++) {
            String keyValue = keyValues[i];
            String[] kv = keyValue.split("=");
            if (kv.length >= 2) {
                String key = kv[0];
                String value = kv[1];
                params.put(key, value);
            } else if (kv.length >= 1) {
                String key = kv[0];
                params.put(key, "");
            }
        }
    }

    private String joinParams(Map<String, String> params) {
        StringBuilder dstr = new StringBuilder();
        // The query part of baseUrl is dropped, so earlier parameters survive only through the
        // parsed map. '?' is written even when the map is empty.
        int index = baseUrl.indexOf("?");
        dstr.append(index >= 0 ? baseUrl.substring(0, index) : baseUrl);
        String query;
        dstr.append('?');

        Iterator<String> it = params.keySet().iterator();
        String key;
        int i = 0;
        int leng = params.keySet().size();
        // Uses the same slot counting as buildUrl: empty keys are skipped, and '&' follows a pair
        // unless that pair held the last slot.
        while (it.hasNext()) {
            i++;
            key = it.next();
            String value = params.get(key);
            if (key == null || "".equals(key)) {
                continue;
            }
            dstr.append(key + "=");
            if (value != null && !"".equals(value)) {
                dstr.append(value);
            }
            if (i != leng) {
                dstr.append("&");
            }
        }
        query = dstr.toString();
        return query;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "BaseHttpRequest [url=" + url + ", urlParams=" + urlParams
                + ", headParams=" + headParams + ", gzip=" + gzip + ", needAuth="
                + needAuth + ", sort=" + sort + ", retry=" + retry + "]";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal requests hash alike; flags, tag and
        // listener play no part.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((headParams == null) ? 0 : headParams.hashCode());
        result = prime * result + ((sort == null) ? 0 : sort.hashCode());
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        result = prime * result + ((urlParams == null) ? 0 : urlParams.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a base instance with
        // the same fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        BaseHttpRequest other = (BaseHttpRequest)obj;
        if (headParams == null) {
            if (other.headParams != null) {
                return false;
            }
        } else if (!headParams.equals(other.headParams)) {
            return false;
        }
        if (sort == null) {
            if (other.sort != null) {
                return false;
            }
        } else if (!sort.equals(other.sort)) {
            return false;
        }
        if (url == null) {
            if (other.url != null) {
                return false;
            }
        } else if (!url.equals(other.url)) {
            return false;
        }
        if (urlParams == null) {
            if (other.urlParams != null) {
                return false;
            }
        } else if (!urlParams.equals(other.urlParams)) {
            return false;
        }
        return true;
    }

    /**
     * One Parser is shared by setListener and setParser, which do the same thing.
     */
    private Parser listener;

    public void setListener(Parser listener) {
        this.listener = listener;
    }

    public void setParser(Parser listener) { setListener(listener); }

    public void setMethod(String method) { setSort(method); }

    /**
     * setParser, setMethod and setNeedCommonParams are aliases. The last one inverts its flag, so
     * need=true clears skipParams.
     */
    public void setNeedCommonParams(boolean need) { setSkipParams(!need); }

    public Parser getListener() {
        return listener;
    }
    public boolean isForceRefresh() {
        return forceRefresh;
    }
}
