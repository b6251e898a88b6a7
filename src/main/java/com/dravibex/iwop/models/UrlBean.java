/*
 * Holds the server address in four forms: the scheme prefix, the host, the base URL, and the base
 * URL with a trailing slash. initUrl picks either a given debug host or the fixed HTTPS defaults.
 */
package com.dravibex.iwop.models;

public class UrlBean {
    public String prefix;
    public String domain;
    public String baseURL_SERPARATOR;
    public String baseURL;

    public void initUrl(boolean isDebug, boolean needHttps, String baseUrl) {
        // Outside debug, needHttps and baseUrl are ignored, and the defaults always use HTTPS.
        if (isDebug) {
            updateUrls(baseUrl, needHttps);
        } else {
            setToDefault();
        }
    }

    public void setToDefault() {
        prefix = "https://";
        domain = "app.vendor.example";
        baseURL_SERPARATOR = "https://app.vendor.example/";
        baseURL = "https://app.vendor.example";
    }

    public void updateUrls(String domainIn, boolean needHttps) {
        if (needHttps) {
            prefix = "https://";
        } else {
            prefix = "http://";
        }
        domain = domainIn;
        baseURL = prefix + domain;
        baseURL_SERPARATOR = prefix + domain + "/";
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"prefix\":\"").append(prefix)
                .append("\", \"domain\":\"").append(domain)
                .append("\", \"baseURL_SERPARATOR\":\"").append(baseURL_SERPARATOR)
                .append("\", \"baseURL\":\"").append(baseURL)
                .append("\"}");
        return builder.toString();
    }
}
