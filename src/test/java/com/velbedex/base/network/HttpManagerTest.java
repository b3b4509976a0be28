/*
 * Drives HttpManager against a JDK HttpServer on a local port. NetworkContext is set up from a
 * proxy NetworkApi and an executor provider that runs tasks on the calling thread. Three GETs go
 * out in order: /item succeeds, /down always gets 500, and /again gets 500 on its first call and
 * 200 on a repeat. The server handler records the query, the Cookie header and the last /again
 * query in seen, and the callbacks record their results in result. All assertions run after the
 * server has stopped.
 */
package com.velbedex.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;
import com.velbedex.base.network.a.ExecutorProvider;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.base.network.http.task.HttpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.Executor;

/** A GET through HttpManager to a local server: common params, cookie, parse, an error, and a retry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpManagerTest {
    /**
     * Target type for fastjson parsing; its public fields let JSON.parseObject fill ret and title.
     */
    public static class Item { public int ret; public String title; }

    @Test
    public void getIsSentWithCommonParamsAndParsed() throws Exception {
        final String[] seen = new String[3];
        // Port 0 lets the system pick a free port, which is read back below to build base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // retried is computed before seen[2] is written on the next line, so it is true only
            // from the second /again onward: the first /again gets 500 and a repeat gets 200.
            boolean item = path.equals("/item"), retried = path.equals("/again") && seen[2] != null;
            if (path.equals("/again")) seen[2] = ex.getRequestURI().getRawQuery();
            if (item) {
                seen[0] = ex.getRequestURI().getRawQuery();
                seen[1] = ex.getRequestHeaders().getFirst("Cookie");
            }
            byte[] body = "{\"ret\":0,\"title\":\"hello\"}".getBytes("UTF-8");
            // /item and a repeated /again get 200; every other call, including every /down, gets
            // 500, all with the same JSON body.
            ex.sendResponseHeaders(item || retried ? 200 : 500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Runs each task inline on the calling thread, so network work finishes inside execute,
        // and idle() later drains what was posted to the main handler.
        Executor direct = Runnable::run;
        // The proxy answers only the three methods the assertions rely on; any other method
        // returns false if it returns boolean, an empty string if it returns String, and null
        // otherwise.
        NetworkApi api = (NetworkApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{NetworkApi.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getParams": return Collections.singletonMap("access", "wifi");
                        case "getHeaders": return Collections.singletonMap("apptype", "android");
                        // This device id is expected back unchanged as the Cookie header of /item.
                        case "getDeviceId": return "uid=42";
                        default: return m.getReturnType() == boolean.class ? (Object) false
                                : m.getReturnType() == String.class ? "" : null;
                    }
                });
        NetworkContext.init(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), "test",
                new ExecutorProvider() {
                    public Executor getExecutor(int level) { return direct; }
                    public Executor getScheduledExecutor(int level) { return direct; }
                }, api);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        final Object[] result = new Object[3];
        try {
            ObjectHttpRequest request = new ObjectHttpRequest();
            request.setSort("GET");
            request.setUrl(base + "/item");
            // The space must arrive percent-encoded, as q=a%20b in seen[0].
            request.addUrlParam("q", "a b");
            request.setParser(new Parser() {
                public Object parse(String json) { return JSON.parseObject(json, Item.class); }
            });
            HttpManager.getInstance().execute(request, (req, data) -> result[0] = data);
            ObjectHttpRequest failing = new ObjectHttpRequest();
            failing.setSort("GET");
            failing.setUrl(base + "/down");
            HttpManager.getInstance().execute(failing, new RequestCallback() {
                public void onSuccess(ObjectHttpRequest req, Object data) { result[1] = data; }
                public void onError2(ObjectHttpRequest req, HttpCode code, String msg) { result[1] = code; }
            });
            ObjectHttpRequest again = new ObjectHttpRequest();
            again.setSort("GET");
            again.setUrl(base + "/again?page=2");
            // Uses request.getListener() as the parser, and the result is expected to parse into
            // an Item just like the first request.
            again.setParser(request.getListener());
            HttpManager.getInstance().execute(again, (req, data) -> result[2] = data);
            // Runs the callbacks posted to the main looper so the result slots are filled before
            // the server stops.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop(0);
        }
        assertEquals("hello", ((Item) result[0]).title);
        assertTrue(seen[0], seen[0].contains("q=a%20b") && seen[0].contains("access=wifi")
                && seen[0].contains("apptype=android"));
        assertEquals("uid=42", seen[1]);
        // The 500 from /down reaches onError2 as ERROR_SERVICE_ACCESS instead of onSuccess.
        assertEquals(HttpCode.ERROR_SERVICE_ACCESS, result[1]);
        assertEquals("hello", ((Item) result[2]).title);
        // Splitting with limit -1 gives one part more than the number of matches, so 2 means the
        // last /again query holds page=2 exactly once; for example, "page=2&access=wifi" splits
        // into two parts.
        assertEquals(seen[2], 2, seen[2].split("page=2", -1).length);
    }
}
