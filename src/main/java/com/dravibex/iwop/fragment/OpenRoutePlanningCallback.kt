/*
 * Handles the choice from a route-planning app list: the index picks a key from keys, and map
 * turns that key into the Uri opened with ACTION_VIEW.
 */
package com.dravibex.iwop.fragment

import android.content.Intent
import android.net.Uri
import com.daldenix.utils.Logger
import java.util.HashMap

class OpenRoutePlanningCallback(
    private val callback: NewPageFragment.PluginCallback,
    private val id: String,
    private val keys: Array<String>,
    private val map: HashMap<String, Uri>
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        Logger.i(1, "item:${index}")
        // A negative index opens nothing but still reports success. For example, with keys = [a,
        // b], index 1 opens map[b], while -1 just succeeds.
        if (index >= 0) {
            val appName = keys[index]
            callback.fragment.startActivity(Intent(Intent.ACTION_VIEW, map[appName]))
            callback.fragment.triggerWebSuccess(id, null as String?);
        } else {
            callback.fragment.triggerWebSuccess(id, null as String?)
        }
    }

}
