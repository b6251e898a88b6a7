/*
 * Declares how a page returns results to web-side callers, matched by callbackId: success as JSON
 * or string, failure as bean or key/detail, plus events and compressed media.
 */
package com.dravibex.iwop.presenter

import com.bilibili.boxing.model.entity.BaseMedia
import com.dravibex.iwop.models.WebCallbackBean

import org.json.JSONObject

interface PageViewCallbackKt {

    fun onBoxingResultCompressed(callbackId: String, medias: List<BaseMedia>)

    fun triggerEvent(cmdName: String, msg: String)

    fun triggerSuccess(callbackId: String, res: JSONObject?)
    fun triggerSuccess(callbackId: String, resStr: String?)
    fun triggerFail(callbackId: String, callbackBean: WebCallbackBean?)
    fun triggerFail(callbackId: String, errorKey: String?, errorDetail: String?)

}
