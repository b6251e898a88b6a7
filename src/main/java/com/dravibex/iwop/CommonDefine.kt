/*
 * Holds app-wide settings and constants: debug and market flags, the app name used as the log tag,
 * base URL pieces and update page paths, integer codes for stream and drag modes, error texts and
 * codes, public keys and event names. Most members are compile-time constants, but a few are vars
 * that any caller can reassign, and the new value is then seen by the whole process. APP_NAME
 * reads a string resource when the object is first accessed, so nothing may touch CommonDefine
 * before ApplicationIWOP can supply a context.
 */
package com.dravibex.iwop

object CommonDefine {
    /**
     * Runtime switch: it starts false on each launch and is shared by every reader in the process.
     */
    var IS_DEBUG = false
    /**
     * Set once, when the object initializer runs on first access. If getContext() cannot supply a
     * context at that moment, the object fails to initialize, and later accesses on the JVM fail
     * with NoClassDefFoundError.
     */
    var APP_NAME: String = ApplicationIWOP.getContext().getString(R.string.app_name);

    /**
     * Copies APP_NAME's value once during initialization. Reassigning APP_NAME later leaves TAG
     * holding the old name.
     */
    var TAG= APP_NAME;

    var IS_IGNORE_MARKET = false;

    var MINOR_VERSION_LEVEL = 0

    /**
     * Because this is const, its value is inlined where it is used, so changing it means
     * recompiling every file that reads it.
     */
    const val IS_CLEAR_TEMP = true;

    const val APP_ID_TEST = "app-itask-offline2"
    const val APP_ID_EXTERNAL = "app-id-external"

    const val DOMAIN = "app.example"

    const val URL_PREFIX = "https://"

    const val BASE_PAGE_URL = URL_PREFIX + DOMAIN

    /**
     * BASE_URL and PUBLIC_BASE_URL are built the same way, so they hold identical strings:
     * BASE_PAGE_URL plus a trailing slash.
     */
    const val BASE_URL = "$BASE_PAGE_URL/"

    const val PUBLIC_BASE_URL = "$BASE_PAGE_URL/"

    /**
     * Both paths start with a slash. Append them to BASE_PAGE_URL, which gives one slash at the
     * join. Appending them to BASE_URL would give two slashes.
     */
    const val UPDATE_PATH_IWOP = "/public/app/iwop/index.html"
    const val UPDATE_PATH_CCCC = "/public/app/iwopcccc/index.html"

    /**
     * Distinct values 1 to 3, compared by value.
     */
    const val MAIN_HIGH_STREAM = 1
    const val SUB_STANDARD_STREAM = 2
    const val SUB_STREAM = 3

    /**
     * Values 1 to 4 reuse the same numbers as the stream codes above, so a bare Int does not show
     * which set it belongs to.
     */
    const val DRAG_FIRST_PAGE = 1
    const val DRAG_OTHER_PAGE = 2
    const val DRAG_RECYCLERVIEW_PAGE = 3
    const val DRAG_BOTTOM_PAGE = 4

    /**
     * This group holds readable sentences, unlike the ERR_ codes further down, whose value is
     * their own name.
     */
    const val ERR_JSON_FORMAT_FAIL = "JSON format exception!"

    const val ERR_FILE_NOT_EXISTS = "file not exists!"

    const val ERR_IO_EXCEPTION = "IO exception!"

    /**
     * The text ends with a colon and no space, so any detail appended to it follows the colon
     * directly.
     */
    const val ERR_UPLOAD_FAILED="upload error:"

    const val ERR_SESSION_NOT_AUTHENTICATED="session not authenticated"

    const val ERR_TASK_HAS_DONE="task has already done"

    const val ERR_JAVA_RUNTIME_EXCEPTION="java has caused a exception"

    /**
     * Each code's value equals its constant name, so matching on the string is the same as
     * matching on the name.
     */
    const val ERR_COMMAND_EXEC_NOT_FOUND = "ERR_COMMAND_EXEC_NOT_FOUND"

    const val ERR_COMMAND_CANCEL = "ERR_COMMAND_CANCEL"

    const val ERR_COMMAND_INVOKE = "ERR_COMMAND_INVOKE"

    const val ERR_SYSTEM_ERROR = "ERR_SYSTEM_ERROR"

    /**
     * PEM-style text with a header, a footer and embedded newline escapes. The two keys below are
     * bare Base64 with no header or line breaks, so each form has to be parsed differently.
     */
    const val RSA_PUBLIC_KEY = "-----BEGIN RSA PUBLIC KEY-----\nMIIBCgKCAQEAgvjkp9AYcN5lhiKwkHJs6dZrjrm2Eh4dNaXrLdNtwzE83jdns6Gk\nXeNHaQYKf+oNsfQ9iTlt7uj+e1E/liLKc1gKcvZKmXQDUiLZeya58NOmbNiM85Zm\n0dpaDutWd2nzCaPxvzwicTY6fNXu2i+4lBWRwbDJjcRCjA3L8FdQYLKsQon8fen+\nQJ8Bl68mhwg7wpgp24prknJug6Qf210I/nqa6+U+n5H1OVdaWwIOCHrshd8yv1VQ\nDyHDNMzeIq/EyIbkoE+iwoaMuI3E2B0cKjny5P4cg/pDDb9WbyIOx0QpRKafzuz+\nAmuQQg35PhZ7v726GdPCDyQ9Kb+18nYAbQIDAQAB\n-----END RSA PUBLIC KEY-----"

    const val RSA_PUBLIC_KEY2 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAujc6tF4pjoNbqLZz8+UQQdT0w0SsuzMH5SPa13lsIZQOgMUVYONR1u4TeEBKbyQg36o9WOUznf18S5/+WDVLAjzVbIa15bx1N57dKnBYbzdbGZox6SPxokLFkx/NtBeAN07st79R8crZPMo69jIBGpcLxJzmQQvHJzlZS7TXE5eGKDQcLC7cFxzaUHDsDfmynDWKJHE7y1ZdogR4rxdETCRQaNmVfj4p77J6ZJwPjMbbukctg9HkTxjICYFnscFnv6CG/82dvvu7OGMY3EM9WH/suN7k+PtcCMdsFxE4SHSIny8qt/JFXhBRaMdlC8Wx1PLe9p4X05cfYKC3XqNCVQIDAQAB"

    const val RSA_PUBLIC_KEY3 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyHd1LPl/dEfJM6da8+ve5zmrd3KwzUbF1Krs8H3jpeF4429+kwJuBjbJxtlwd/jKIR6wyrvV7/e68LDdDb2EsIHFapTYjsIi4eH9oewhtrMYL/uolOwIqoB7O2ufskJ9jJverPMcKPEJNzIuK/7BiLMtiJwaR76zKWH6G+TB2twIDAQAB"

    // 图片上传错误
    const val ERR_MSG_UPLOAD = "ERR_MSG_UPLOAD";
    const val ERR_MSG_UPLOAD_SIGNATURE = "ERR_MSG_UPLOAD_SIGNATURE";

    // 请求错误
    const val ERR_MSG_REQUEST = "ERR_MSG_REQUEST";
    const val ERR_MSG_REQUEST_METHOD = "ERR_MSG_REQUEST_METHOD";
    const val ERR_MSG_HTTP_CONCURRENCY = "ERR_MSG_HTTP_CONCURRENCY";

    // 下载错误
    const val ERR_MSG_DOWNLOAD = "ERR_MSG_DOWNLOAD";
    const val ERR_MSG_DOWNLOAD_ACCESSES = "ERR_MSG_DOWNLOAD_ACCESSES";
    const val ERR_MSG_OPENDOCUMENT_FILEEXTEISON = "ERR_MSG_OPENDOCUMENT_FILEEXTEISON"
    const val ERR_MSG_OPENDOCUMENT_LINK = "ERR_MSG_OPENDOCUMENT_LINK"

    // 打开图片错误
    const val ERR_MSG_GETIMAGE = "ERR_MSG_GETIMAGE"
    const val ERR_MSG_RES_NOTFOUND = "ERR_MSG_RES_NOTFOUND"
    const val  ERR_MSG_SAVE_ALBUM = "ERR_MSG_SAVE_ALBUM"
    // 上传任务队列
    const val ERR_MSG_ADDUPLOADTASK_UPDATE = "ERR_MSG_ADDUPLOADTASK_UPDATE"
    const val ERR_MSG_ADDUPLOADTASK_COPY = "ERR_MSG_ADDUPLOADTASK_COPY"
    const val ERR_MSG_ADDUPLOADTASK_MOVE = "ERR_MSG_ADDUPLOADTASK_MOVE"
    const val ERR_MSG_ADDUPLOADTASK = "ERR_MSG_ADDUPLOADTASK"
    const val ERR_MSG_REMOVEUPLOADTASK = "ERR_MSG_REMOVEUPLOADTASK"
    const val ERR_MSG_CLEARUPLOADTASK = "ERR_MSG_CLEARUPLOADTASK"
    const val ERR_MSG_STOPUPLOADTASK_NOTFOUND = "ERR_MSG_STOPUPLOADTASK_NOTFOUND"

    // 文件路径
    const val ERR_MSG_FILEPATH_NOFILEPATH = "ERR_MSG_FILEPATH_NOFILEPATH"
    const val ERR_MSG_FILEPATH_NOTEMPORSAVED = "ERR_MSG_FILEPATH_NOTEMPORSAVED"
    const val ERR_MSG_FILEPATH_NOFOUND = "ERR_MSG_FILEPATH_NOFOUND"
    // Bundle
    const val  ERR_MSG_REMOVEBUNDLE_NOBUNDLE = "ERR_MSG_REMOVEBUNDLE_NOBUNDLE"
    const val  ERR_MSG_REMOVEBUNDLE_REMOVE = "ERR_MSG_REMOVEBUNDLE_REMOVE"
    const val  ERR_MSG_UNBUNDLEFILE_UNZIP = "ERR_MSG_UNBUNDLEFILE_UNZIP"
    const val  ERR_MSG_UNBUNDLEFILE_OPEN = "ERR_MSG_UNBUNDLEFILE_OPEN"

    // storage
    const val ERR_MSG_SETSTORAGE = "ERR_MSG_SETSTORAGE"
    const val ERR_MSG_REMOVESTORAGE = "ERR_MSG_REMOVESTORAGE"
    const val ERR_MSG_CLEARSTORAGE = "ERR_MSG_CLEARSTORAGE"
    // SavedFile
    const val ERR_MSG_REMOVESAVEFILE_NOSAVEDFILE = "ERR_MSG_REMOVESAVEFILE_NOSAVEDFILE"
    const val ERR_MSG_REMOVESAVEFILE_REMOVE = "ERR_MSG_REMOVESAVEFILE_REMOVE"
    const val  ERR_MSG_SAVEFILE_NOTEMP= "ERR_MSG_SAVEFILE_NOTEMP"
    const val ERR_MSG_SAVEFILE_MOVE = "ERR_MSG_SAVEFILE_MOVE"

    // ble
    const val ERR_MSG_BLE_NOT_INIT = "ERR_MSG_BLE_NOT_INIT"
    const val ERR_MSG_BLE_NOT_AVAILABLE = "ERR_MSG_BLE_NOT_AVAILABLE"
    const val ERR_MSG_BLE_NO_DEVICE = "ERR_MSG_BLE_NO_DEVICE"
    const val ERR_MSG_BLE_CONNECTION_FAIL = "ERR_MSG_BLE_CONNECTION_FAIL"
    const val ERR_MSG_BLE_NO_CONNECTION = "ERR_MSG_BLE_NO_CONNECTION"
    const val ERR_MSG_BLE_NO_SERVICE = "ERR_MSG_BLE_NO_SERVICE"
    const val ERR_MSG_BLE_NO_CHARACTERISTIC = "ERR_MSG_BLE_NO_CHARACTERISTIC"
    const val ERR_MSG_BLE_OPERATE_TIME_OUT = "ERR_MSG_BLE_OPERATE_TIME_OUT"
    const val ERR_MSG_BLE_INVALID_DATA = "ERR_MSG_BLE_INVALID_DATA"
    const val ERR_MSG_BLE_SYSTEM_ERROR = "ERR_MSG_BLE_SYSTEM_ERROR"
    const val ERR_MSG_BLE_PROPERTY_NOT_SUPPORT = "ERR_MSG_BLE_PROPERTY_NOT_SUPPORT"
    const val ERR_MSG_BLE_SYSTEM_NOT_SUPPORT = "ERR_MSG_BLE_SYSTEM_NOT_SUPPORT"

    // system
    const val ERR_MSG_NETWORK_ERROR = "ERR_MSG_NETWORK_ERROR"

    /**
     * Event names are matched as exact, case-sensitive strings. The network name says "Status",
     * while the constant name says "STATE".
     */
    const val EVENT_ON_PAGE_PAUSE = "onPagePause"
    const val EVENT_ON_PAGE_RESUME = "onPageResume"
    const val EVENT_ON_NETWORK_STATE_CHANGE = "onNetworkStatusChange"
    const val EVENT_ON_TITLE_DOUBLE_CLICK = "onTitleDoubleClick"
}
