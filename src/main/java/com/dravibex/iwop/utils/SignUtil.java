/*
 * Builds the canonical text of an HTTP request and returns its HMAC-SHA256 signature in Base64.
 * The input maps are only read; sorted TreeMap copies fix the order of headers and parameters, so
 * any change to order, separators or line breaks changes every signature.
 */
package com.dravibex.iwop.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * API 网关签名（X-Ca-Signature）：HmacSHA256(secret) 后 Base64。签名串为
 * METHOD、Accept、Content-MD5、Content-Type、Date 各占一行，然后按名称排序的 x-ca-* 头（及 signHeaderPrefixList
 * 所列前缀的头）"name:value" 各占一行，最后是 path 和按名称排序的查询/表单参数。
 */
public class SignUtil {

    public static String sign(String secret, String method, String path, Map<String, String> headers,
                              Map<String, String> querys, Map<String, String> bodys,
                              List<String> signHeaderPrefixList) {
        StringBuilder sb = new StringBuilder();
        sb.append(method.toUpperCase()).append('\n');
        for (String name : new String[]{"Accept", "Content-MD5", "Content-Type", "Date"}) {
            String value = headers == null ? null : headers.get(name);
            // A missing header still adds an empty line, so all five fixed lines are present; a
            // GET with only Accept set starts "GET\napplication/json\n\n\n\n".
            sb.append(value == null ? "" : value).append('\n');
        }
        if (headers != null) {
            // Natural String order is case sensitive, so uppercase names sort first: "X-Ca-Key"
            // comes before "x-ca-nonce".
            for (Map.Entry<String, String> e : new TreeMap<>(headers).entrySet()) {
                if (isSignHeader(e.getKey().toLowerCase(), signHeaderPrefixList)) {
                    // The name keeps its original case in the text; only the match is done in
                    // lower case.
                    sb.append(e.getKey()).append(':').append(e.getValue() == null ? "" : e.getValue()).append('\n');
                }
            }
        }
        sb.append(path);
        TreeMap<String, String> params = new TreeMap<>();
        if (querys != null) params.putAll(querys);
        // Query and body share one sorted map, so a body key equal to a query key replaces the
        // query value.
        if (bodys != null) params.putAll(bodys);
        String sep = "?";
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sep).append(e.getKey());
            // An empty value leaves only the key: path "/v1/x" with {b="", a="1"} ends as
            // "/v1/x?a=1&b".
            if (!TextUtils.isEmpty(e.getValue())) {
                sb.append('=').append(e.getValue());
            }
            sep = "&";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] result = mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The two signature headers are rejected before the prefix tests, so they never enter the
     * signed text even though they start with "x-ca-".
     */
    private static boolean isSignHeader(String name, List<String> prefixes) {
        if (name.equals("x-ca-signature") || name.equals("x-ca-signature-headers")) {
            return false;
        }
        if (name.startsWith("x-ca-")) {
            return true;
        }
        if (prefixes != null) {
            for (String prefix : prefixes) {
                if (name.startsWith(prefix.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }
}
