// Page-side API of the app's H5 channel: each call goes to the native JsApi through dsBridge
// (injected before this script) and answers through the callback with the JSON the app returns.
(function () {
    if (window.JinRi) return;
    function call(name, args, cb) {
        if (typeof args == 'function') { cb = args; args = {}; }
        dsBridge.call(name, args === undefined ? {} : args, function (ret) {
            if (typeof cb == 'function') cb(typeof ret == 'string' ? JSON.parse(ret) : ret);
        });
    }
    window.JinRi = {
        doLogin: function (cb) { call('doLogin', {}, cb); },
        getLoginUserInfo: function (cb) { call('getLoginUserInfo', {}, cb); },
        getAppInfo: function (cb) { call('getAppInfo', {}, cb); },
        request: function (opts, cb) { call('request', opts, cb); },
        share: function (opts, cb) { call('share', opts, cb); }
    };
    if (typeof window.onJinRiReady == 'function') window.onJinRiReady(window.JinRi);
})();
