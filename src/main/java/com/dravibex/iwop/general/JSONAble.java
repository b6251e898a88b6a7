/*
 * Contract for types that convert themselves to a JSONObject or a JSON string, extending the
 * networking module's JSONAble interface.
 */
package com.dravibex.iwop.general;

import org.json.JSONObject;

/**
 * JSON String转换接口,API约定,\
 * 以后如果Json重构,可以修改转换机制,使用新的Json方法,由于只需要修改实现类,
 * 所以在应对新Json重构上有较大的优势\
 * 实现类转换只需要做好对应的JSONObject的toJSONObject就OK了,避免因为转换机制的修改造成出错
 */

public interface JSONAble extends com.dravibex.networking.models.JSONAble {
    JSONObject toJSONObject();

    String toJSON();
}
