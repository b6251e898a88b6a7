// Stand-in for the Umeng push SDK: the result of a tag change.
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
        public String status = "ok";

        @Override
        public String toString() {
            return "Result{status=" + status + "}";
        }
    }
}
