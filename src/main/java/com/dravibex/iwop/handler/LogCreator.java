/*
 * Builds LogHolder records for LogManager. The varargs log methods join their messages into one
 * content string, set the tag from a TYPE constant and set the level to I. save() passes the
 * holder to LogManager for storage.
 */
package com.dravibex.iwop.handler;

public class LogCreator {

    public static LogHolder net(String url, int code, String msg, String model) {
        // The status code becomes text, so net("u", 404, "nf", "m") gives content "u-404-nf-m-"
        // tagged request.
        return log(LogCreator.TYPE.request, url, String.valueOf(code), msg, model);
    }

    public static LogHolder log(TYPE type, String... messages) {
        StringBuilder content = new StringBuilder();
        for (String s : messages) {
            // Every piece, the last included, is followed by "-"; no messages give empty content,
            // and a null message appears as "null".
            content.append(s).append("-");
        }
        return new LogHolder(content.toString())
                .tag(type)
                .I();
    }

    public static LogHolder log(String... messages) {
        StringBuilder content = new StringBuilder();
        for (String s : messages) {
            content.append(s).append("-");
        }
        return new LogHolder(content.toString())
                .tag(TYPE.normal)
                .I();
    }

    public enum TYPE {
        normal, page_invoke, request, invoke_request, upload, app_check, sso
    }

    public static class LogHolder {
        public String level;
        public String tag;
        public String content;

        public LogHolder(String content) {
            this.content = content;
        }

        public LogHolder(String level, String name, String content) {
            this.level = level;
            this.tag = name;
            this.content = content;
        }

        public LogHolder D() {
            this.level = "D";
            return this;
        }

        public LogHolder I() {
            this.level = "I";
            return this;
        }

        public LogHolder W() {
            this.level = "W";
            return this;
        }

        public LogHolder E() {
            this.level = "E";
            return this;
        }

        public LogHolder tag(TYPE tag) {
            // The tag is the enum constant's name, for example "page_invoke".
            this.tag = tag.toString();
            return this;
        }

        public void save() {
            LogManager.getInstance().log(this);
        }

        @Override
        public String toString() {
            return "LogHolder{" +
                    "level='" + level + '\'' +
                    ", tag='" + tag + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }
}
