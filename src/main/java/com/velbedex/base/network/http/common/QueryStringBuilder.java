/*
 * Builds one URL query string from the common parameter map through a lazily created singleton,
 * and reuses that string afterwards.
 */
package com.velbedex.base.network.http.common;

import com.velbedex.base.network.b.CommonParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QueryStringBuilder {

    private String query;

    private Map<String, String> params;

    public static QueryStringBuilder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private QueryStringBuilder() {
        Map<String, String> cachedHeaders = CommonParams.getHeaders();
        if (cachedHeaders != null) {
            this.params = cachedHeaders;
        } else {
            this.params = new HashMap<>();
        }

        rebuildQuery();

    }

    /**
     * The cached string is rebuilt only while it is null or empty, so map changes after a
     * non-empty build are not picked up.
     */
    public String getQuery() {
        if (query == null || query.length() <= 0) {
            rebuildQuery();
        }

        return query;
    }

    private void rebuildQuery() {
        synchronized (params) {
            buildQuery();
        }
    }

    @SuppressWarnings({"all", "deprecation"})
    private void buildQuery() {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = params.keySet();

        int size = params.size();
        int i = 0;
        // Null or empty keys are skipped, and a null or empty value gives "key="; entries a with
        // value v and b with empty value, iterated in that order, give "a=" + encode(v) + "&b=".
        for (String key : keys) {
            i++;
            Object value = params.get(key);

            if (key == null || "".equals(key)) {
                continue;
            }

            sb.append(key);
            sb.append('=');

            if (value == null || "".equals(value)) {

            } else {
            	sb.append(UrlEncoder.encode(String.valueOf(value)));
            }

            // i counts every entry, skipped ones included, and '&' follows each entry except the
            // last.
            if (i != size) {

                sb.append("&");
            }
        }

        query = sb.toString();
    }

    private static class InstanceHolder {
        private static final QueryStringBuilder INSTANCE = new QueryStringBuilder();
    }

}
