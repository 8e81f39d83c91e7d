/* Injected by CustomWebView.injectBridge, which joins the lines: no line comments, a ; after every statement. */
/* SYBridge.call(methodName, parameters, callback) sends {methodName, parameters, callbackId} to window.SYAPI.call; */
/* the answer comes back through _nativeCallJs({callbackId, reCode, reMsg, data}). */
(function () {
    if (window.SYBridge) {
        return;
    }
    var callbacks = {};
    var nextId = 1;
    window._nativeCallJs = function (resp) {
        var callback = callbacks[resp.callbackId];
        if (callback) {
            delete callbacks[resp.callbackId];
            callback(resp);
        }
    };
    window.SYBridge = {
        call: function (methodName, parameters, callback) {
            var callbackId = 'cb' + nextId;
            nextId = nextId + 1;
            if (callback) {
                callbacks[callbackId] = callback;
            }
            window.SYAPI.call(JSON.stringify({methodName: methodName, parameters: parameters || {}, callbackId: callbackId}));
        }
    };
})();
