/*
 * Builds JSON request bodies through a fluent builder. create() returns a fresh JSONBodyCreator,
 * and each put method adds one key to its single internal JSONObject and returns the same builder.
 * requestBody(), JSON(), wrapJSON() or JsonStr() then read the result out. A put that fails is
 * caught and logged, so the chain goes on with that key left unset. ResPutMapperTask lets a caller
 * fill a JSONArray itself before it is stored.
 */
package com.dravibex.networking.network;

import com.daldenix.utils.Logger;
import com.dravibex.networking.models.JSONAble;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResHelper {

    /**
     * Each call returns a new, empty builder, so separate bodies never share state.
     */
    public static JSONBodyCreator create() {
        return new JSONBodyCreator();
    }

    public static class JSONBodyCreator {

        /**
         * Holds every key added so far, and every output method reads this one object. A later put
         * with the same key replaces the earlier value.
         */
        JSONObject internalJSON;

        JSONBodyCreator() {
            this.internalJSON = new JSONObject();
        }

        public JSONBodyCreator put(String key, String value) {
            try {
                this.internalJSON.put(key, value);
            } catch (JSONException e) {
                Logger.w(1, "创建JSON时出现错误");
                e.printStackTrace();
            }
            return this;
        }

        public JSONBodyCreator put(String key, int value) {
            try {
                this.internalJSON.put(key, value);
            } catch (JSONException e) {
                Logger.w(1, "创建JSON时出现错误");
                e.printStackTrace();
            }
            return this;
        }

        /**
         * org.json rejects NaN and infinite doubles with a JSONException, which lands in the catch
         * below and leaves the key unset.
         */
        public JSONBodyCreator put(String key, double value) {
            try {
                this.internalJSON.put(key, value);
            } catch (JSONException e) {
                Logger.w(1, "创建JSON时出现错误");
                e.printStackTrace();
            }
            return this;
        }

        public JSONBodyCreator put(String key, float value) {
            // Widening to double keeps the float's exact binary value, so 0.1f is stored as
            // 0.10000000149011612 rather than 0.1.
            return put(key, (double) value);
        }

        public JSONBodyCreator put(String key, long value) {
            try {
                this.internalJSON.put(key, value);
            } catch (JSONException e) {
                Logger.w(1, "创建JSON时出现错误");
                e.printStackTrace();
            }
            return this;
        }

        public JSONBodyCreator put(String key, boolean value) {
            try {
                this.internalJSON.put(key, value);
            } catch (JSONException e) {
                Logger.w(1, "创建JSON时出现错误");
                e.printStackTrace();
            }
            return this;
        }

        public JSONBodyCreator put(String key, JSONObject jsonObject) {
            try {
                this.internalJSON.put(key, jsonObject);
            } catch (JSONException e) {
                Logger.w(1, "创建JSON时出现错误");
                e.printStackTrace();
            }
            return this;
        }

        public JSONBodyCreator put(String key, JSONArray jsonArray) {
            try {
                this.internalJSON.put(key, jsonArray);
            } catch (JSONException e) {
                Logger.w(1, "创建JSON时出现错误");
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 设置次级node，
         * <p/>
         * eg：<br/>
         * {
         * ...<br/>
         * nodeKey : { subNoedKey : nodeValue },<br/>
         * ...<br/>
         * }<br/>
         *
         * @param nodeKey
         * @param subNodeKey
         * @param subNodeValue
         */
        public JSONBodyCreator putSubNode(String nodeKey, String subNodeKey, Object subNodeValue) {
            // The sub-object is built fresh and then replaces whatever nodeKey held. So
            // putSubNode("a","x",1) followed by putSubNode("a","y",2) leaves {"a":{"y":2}}, not
            // both keys.
            try {
                JSONObject subNode = new JSONObject();
                subNode.put(subNodeKey, subNodeValue);
                this.internalJSON.put(nodeKey, subNode);
            } catch (JSONException e) {
                Logger.w(1, "创建JSON时出现错误");
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 使用函数式接口扩展putJSONArray方法
         * <p/>
         * 用来添加复杂的jsonArray。
         *
         * @param nodeKey
         * @param resPutMapperTask
         */
        public JSONBodyCreator putJSONArrayMapper(String nodeKey, ResPutMapperTask resPutMapperTask) {
            try {
                JSONArray jsonArray = new JSONArray();
                // The task fills the array before it is stored. A null task throws
                // NullPointerException, which the catch does not cover.
                resPutMapperTask.map(jsonArray);
                this.internalJSON.put(nodeKey, jsonArray);
            } catch (JSONException e) {
                Logger.w(1, "创建JSON时出现错误");
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 将JSON字符串解析后放入节点，以"["开头的解析为JSONArray，否则解析为JSONObject
         *
         * @param nodeKey
         * @param jsonStr
         * @return
         */
        public JSONBodyCreator putJSON(String nodeKey, String jsonStr) {
            try {
                // Only a string whose very first character is '[' counts as an array. So " [1]"
                // with a leading space goes to the object parser, fails, and nothing is put. A
                // null jsonStr throws NullPointerException.
                if (jsonStr.startsWith("[")) {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    this.internalJSON.put(nodeKey, jsonArray);
                } else {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    this.internalJSON.put(nodeKey, jsonObject);
                }
            } catch (JSONException e) {
                // Unlike most put methods, a parse failure here is only printed, not passed to
                // Logger, and the key keeps whatever it held before.
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 使用List创建JsonArray
         *
         * @param key
         * @param objectAbles
         * @return
         */
        public JSONBodyCreator putList(String key, List<?> objectAbles) {
            // A null list still stores an empty array under the key.
            JSONArray jsonArray = new JSONArray();
            if (objectAbles != null) {
                for (Object object : objectAbles) {
                    // Only JSONAble objects, converted through toJSONObject, and Long values are
                    // kept; any other element is dropped silently. For example, [1L, "a", 2]
                    // yields [1], because 2 is an Integer.
                    if (object instanceof JSONAble) {
                        jsonArray.put(((JSONAble) object).toJSONObject());
                    } else if (object instanceof Long) {
                        jsonArray.put(object);
                    }
                }
            }
            try {
                this.internalJSON.put(key, jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 创建以per Node 是一个JsonObject的JsonArray。
         * <p/>
         * eg：
         * * ...
         * <p/>
         * "key":[<br/>
         * {...},<br/>
         * {...},<br/>
         * {...},<br/>
         * {...},<br/>
         * ]<br/>
         *
         * @param jsonObjects
         * @param key
         */
        public JSONBodyCreator putJSONObjectArray(String key, JSONObject... jsonObjects) {
            // With no varargs the key gets an empty array. Passing an explicit null array throws
            // NullPointerException in the loop.
            JSONArray jsonArray = new JSONArray();
            for (JSONObject jsonObject : jsonObjects) {
                jsonArray.put(jsonObject);
            }
            try {
                this.internalJSON.put(key, jsonArray);
            } catch (JSONException e) {
                Logger.w(1, "创建JSON时出现错误");
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 创建一个StringArray
         * <p/>
         * "key":[<br/>
         * "xxx",<br/>
         * "xxx1",<br/>
         * "xxx2",<br/>
         * "xxx3",<br/>
         * ]<br/>
         *
         * @param key
         * @param strings
         */
        public JSONBodyCreator putStringArray(String key, String... strings) {
            JSONArray jsonArray = new JSONArray();
            for (String s : strings) {
                jsonArray.put(s);
            }
            try {
                this.internalJSON.put(key, jsonArray);
            } catch (JSONException e) {
                Logger.w(1, "创建JSON时出现错误");
                e.printStackTrace();
            }
            return this;
        }

        public JSONBodyCreator putStringArray(String key, List<String> strings) {
            JSONArray jsonArray = new JSONArray();
            // A null list throws NullPointerException here before anything is put.
            for (String s : strings) {
                jsonArray.put(s);
            }
            try {
                this.internalJSON.put(key, jsonArray);
            } catch (JSONException e) {
                Logger.w(1, "创建JSON时出现错误");
                e.printStackTrace();
            }
            return this;
        }

        /**
         * 得到RequestBody
         *
         * @return
         */
        public RequestBody requestBody() {
            // The body is serialized when this is called, so keys added to the builder afterwards
            // are not in a body already created.
            return RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    this.internalJSON.toString());
        }

        /**
         * 得到JSONObject
         *
         * @return JSONObject
         */
        public JSONObject JSON() {
            // Returns the builder's own object, so later puts show up in it and changes made
            // through it show up in later output.
            return this.internalJSON;
        }

        /**
         * 包装为Json结构
         * <p/>
         * <code>{"key":{...}}</code>
         *
         * @param key
         * @return
         */
        public JSONObject wrapJSON(String key) {
            JSONObject result = new JSONObject();
            try {
                // Yields {"key": {...}} holding the fields present when this runs. On failure,
                // such as a null key, the error is printed and an empty object is returned.
                result.put(key, this.internalJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        public String JsonStr() {
            return this.internalJSON.toString();
        }
    }

    /**
     * to fill up the JSONArray
     */
    public interface ResPutMapperTask {
        /**
         * @param jsonArray 用来填充jsonArray
         */
        void map(JSONArray jsonArray);
    }

}
