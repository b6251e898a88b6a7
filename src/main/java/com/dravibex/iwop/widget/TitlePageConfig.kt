/*
 * Holds a title page's title, style, colors and button style as strings, filled either from a JSON
 * object or, after the no-argument constructor, by init() with defaults. All properties are
 * lateinit, so a config made with the no-argument constructor must have init() called before
 * overrideBy, toString or toJSONObject reads them, or the read throws. overrideBy layers another
 * config on top, where an empty string means "keep the current value". toJSONObject writes the
 * same keys the JSON constructor reads, so a config can be saved and rebuilt.
 */
package com.dravibex.iwop.widget

import android.graphics.Color
import android.text.TextUtils
import com.dravibex.iwop.general.JSONAble
import org.json.JSONException
import org.json.JSONObject

class TitlePageConfig : JSONAble {
    
    lateinit var mTitle:String
    lateinit var mStyle:String
    lateinit var mBackgroundColor:String
    lateinit var mForegroundColor:String
    lateinit var mButtonStyle:String
    
    constructor()
    
    /**
     * optString yields an empty string for a missing key, so absent fields become "" and later
     * count as unset in overrideBy.
     */
    constructor(jsonObject: JSONObject) {
        mTitle = jsonObject.optString("title")
        mStyle = jsonObject.optString("style")
        mBackgroundColor = jsonObject.optString("backgroundColor")
        // Only a non-empty value lacking "#" gets the prefix; for example "ff0000" becomes
        // "#ff0000", while "" stays empty.
        if (!mBackgroundColor.startsWith("#") and !TextUtils.isEmpty(mBackgroundColor)) {
            mBackgroundColor = "#" + mBackgroundColor
        }
        mForegroundColor = jsonObject.optString("foregroundColor")
        mButtonStyle = jsonObject.optString("buttonStyle")
    }
    
    fun init () {
        mTitle = ""
        mStyle = "default"
        mBackgroundColor = "#ffffff"
        mForegroundColor = "black"
        mButtonStyle = "default"
    }
    
    /**
     * Both configs must already be initialized; background color goes through setBgColor so it is
     * also validated.
     */
    fun overrideBy(newConfig:TitlePageConfig) {
        mTitle = overrideParam(mTitle, newConfig.mTitle)
        mStyle = overrideParam(mStyle, newConfig.mStyle)
        setBgColor(newConfig.mBackgroundColor)
        mForegroundColor = overrideParam(mForegroundColor, newConfig.mForegroundColor)
        mButtonStyle = overrideParam(mButtonStyle, newConfig.mButtonStyle)
    }
    
    fun overrideParam(originalParam:String, param:String):String {
        return if (param.isEmpty()) originalParam else param
    }
    
    /**
     * Prefixes "#" and keeps the value only if Color.parseColor accepts it; for example "zzz"
     * becomes "#zzz", throws, and the previous color is kept.
     */
    fun setBgColor(color:String?) {
        if (color == null || color.isEmpty()) return
        var c: String = color
        if (!c.startsWith("#")) c = "#" + c
        try {
            Color.parseColor(c)
            mBackgroundColor = c
        } catch (e:Exception) {
        }
    }
    
    override fun toString(): String {
        return "TitlePageConfig{" +
                "mTitle='" + mTitle + '\''.toString() +
                ", mStyle='" + mStyle + '\''.toString() +
                ", mBackgroundColor='" + mBackgroundColor + '\''.toString() +
                ", mForegroundColor='" + mForegroundColor + '\''.toString() +
                ", mButtonStyle='" + mButtonStyle + '\''.toString() +
                '}'.toString()
    }
    
    override fun toJSON(): String {
        return toJSONObject().toString()
    }
    
    /**
     * A JSONException is only printed, and the object is returned with whatever keys were already
     * put.
     */
    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("title", mTitle).put("style", mStyle).put("backgroundColor", mBackgroundColor).put("foregroundColor", mForegroundColor).put("buttonStyle", mButtonStyle)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
