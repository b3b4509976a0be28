// Stand-in for DSBridge 3.x (wendu.dsbridge.DWebView, not served): keeps its JS<->Java call protocol
// (window._dsbridge.call(method, {data,_dscbstub}) and the internal "_dsb" namespace) on the
// framework WebView, so html/dsbridge.js from npm talks to objects added by addJavascriptObject.
package wendu.dsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> objects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUserAgentString(getSettings().getUserAgentString() + " _dsbridge");
        addJavascriptObject(new Object() {
            @JavascriptInterface
            public boolean hasNativeMethod(Object args) throws Exception {
                // DSBridge's hasNativeMethod also reads a type field to ask for only synchronous
                // or only asynchronous methods. This stub ignores it, so either kind counts.
                String name = ((JSONObject) args).getString("name");
                String[] nm = parseNamespace(name.trim());
                Object ob = objects.get(nm[0]);
                return ob != null && (findMethod(ob, nm[1], true) != null || findMethod(ob, nm[1], false) != null);
            }

            // In DSBridge, dsinit and returnValue flush queued Java-to-JS calls and deliver the
            // results of JS handlers. Here they do nothing, and this class has no callHandler, so
            // Java cannot call handlers registered in JS.
            @JavascriptInterface
            public void dsinit(Object args) {
            }

            @JavascriptInterface
            public void returnValue(Object args) {
            }

            @JavascriptInterface
            public void closePage(Object args) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).finish();
                        }
                    }
                });
            }

            // DSBridge uses this call to switch its blocking of JS dialogs. This stub ignores it.
            @JavascriptInterface
            public void disableJavascriptDialogBlock(Object args) {
            }
        }, "_dsb");
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return callNative(methodName, argStr);
            }
        }, "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        if (object != null) {
            objects.put(namespace, object);
        }
    }

    /** Runs a script on the main thread. */
    public void evaluateJavascript(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 19) {
                    DWebView.super.evaluateJavascript(script, null);
                } else {
                    loadUrl("javascript:" + script);
                }
            }
        });
    }

    private static String[] parseNamespace(String method) {
        int pos = method.lastIndexOf('.');
        return pos == -1 ? new String[]{"", method} : new String[]{method.substring(0, pos), method.substring(pos + 1)};
    }

    private static Method findMethod(Object ob, String name, boolean async) {
        try {
            Method m = async ? ob.getClass().getMethod(name, Object.class, CompletionHandler.class)
                    : ob.getClass().getMethod(name, Object.class);
            return m.isAnnotationPresent(JavascriptInterface.class) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    String callNative(String methodName, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", -1);
            String[] nm = parseNamespace(methodName.trim());
            Object ob = objects.get(nm[0]);
            if (ob == null) {
                return ret.toString();
            }
            JSONObject args = new JSONObject(argStr);
            Object arg = args.opt("data");
            final String cb = args.optString("_dscbstub", null);
            Method method = findMethod(ob, nm[1], true);
            if (method != null && cb != null) {
                method.invoke(ob, arg, new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object retValue) {
                        answer(retValue, true);
                    }

                    @Override
                    public void complete() {
                        answer(null, true);
                    }

                    @Override
                    public void setProgressData(Object value) {
                        answer(value, false);
                    }

                    private void answer(Object value, boolean complete) {
                        try {
                            JSONObject r = new JSONObject();
                            r.put("code", 0);
                            r.put("data", value == null ? JSONObject.NULL : value);
                            String script = cb + "(" + r.toString() + ".data);";
                            if (complete) {
                                script += "delete window." + cb;
                            }
                            evaluateJavascript(script);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ret.put("code", 0);
                return ret.toString();
            }
            method = findMethod(ob, nm[1], false);
            if (method != null) {
                Object value = method.invoke(ob, arg);
                ret.put("code", 0);
                ret.put("data", value == null ? JSONObject.NULL : value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
