/*
 * Builds route or navigation deep links for three map apps to one coordinate. It keeps only the
 * links that an installed activity can open, keyed by the app's display name. Each URI is wrapped
 * in an ACTION_VIEW intent and passed to isIntentMatch, which asks the PackageManager for
 * activities that match with the default category.
 */
package com.dravibex.iwop.handler

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 *     desc   : 打开地图导航助手
 */
class NavigatorOpenHelper(val mContext: Context) {
    fun getList(latitude: Double, longitude: Double, name: String?): HashMap<String, Uri> {
        val result = HashMap<String, Uri>()
        var destName = name
        // A null name falls back to a fixed label, so the dname and to parameters never get the
        // text "null" from string concatenation.
        if (destName == null) {
            destName = "目标地址"
        }
        mapOf(
            "高德地图" to Uri.parse(
                "amapuri://route/plan/?sourceApplication=iwop&dlat=" + latitude
                        + "&dlon=" + longitude
                        + "&dname=" + destName
                        + "&t=0&dev=0"),
            "百度地图" to Uri.parse(
                "baidumap://map/navi?location="
                        + latitude + "," + longitude
                        + "&coord_type=gcj02&src=andr.dravibex.iwop"),
            "腾讯地图" to Uri.parse(
                "qqmap://map/routeplan?type=drive&tocoord="
                        + latitude + "," + longitude + "&to=" + destName)
        ).entries.forEach {
            if (isIntentMatch(Intent(Intent.ACTION_VIEW, it.value))) {
                result[it.key] = it.value
            }
        }
        // An empty map means none of the three apps can handle its link.
        return result
    }

    private fun isIntentMatch(intent: Intent): Boolean {
        val packageManager = mContext.packageManager
        val queryIntentActivities = packageManager.queryIntentActivities(
            intent, PackageManager.MATCH_DEFAULT_ONLY
        )
        return queryIntentActivities.size > 0
    }
}
