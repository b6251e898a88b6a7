// Page side of the IWOP bridge: iwop.call(command, params, success, fail, progress) posts
// {command, callbackId, params} to the app; the app answers through triggerSuccess/triggerFail/progress
// with that callbackId, and sends events (iwop.on(name, fn)) through triggerEvent.
(function () {
    if (window.iwop) return;
    var callbacks = {};
    var listeners = {};
    var seq = 0;

    function call(command, params, success, fail, progress) {
        var id = 'cb' + (++seq) + '_' + new Date().getTime();
        callbacks[id] = { success: success, fail: fail, progress: progress };
        window.command.postMessage(JSON.stringify({ command: command, callbackId: id, params: params || {} }));
        return id;
    }

    window.iwop = {
        call: call,
        canUse: function (name) {
            return window.command.canApiUse(name);
        },
        on: function (name, fn) {
            (listeners[name] = listeners[name] || []).push(fn);
        },
        off: function (name, fn) {
            var list = listeners[name] || [];
            var i = list.indexOf(fn);
            if (i >= 0) list.splice(i, 1);
        },
        triggerSuccess: function (id, data) {
            var c = callbacks[id];
            if (c && c.success) c.success(data);
        },
        triggerFail: function (id, errorCode, errorDetails, res) {
            var c = callbacks[id];
            if (c && c.fail) c.fail({ errorCode: errorCode, errorDetails: errorDetails, res: res });
        },
        progress: function (id, progress, total, loaded) {
            var c = callbacks[id];
            if (c && c.progress) c.progress({ progress: progress, total: total, loaded: loaded });
        },
        triggerEvent: function (name, data) {
            var list = (listeners[name] || []).slice();
            for (var i = 0; i < list.length; i++) list[i](data);
        }
    };
})();
