/*
 * Sets GrowingIO page variables on an activity, framework fragment or support fragment, each as a
 * JSON object holding the given module and the current tenant name read from UserManager. A lazily
 * created shared instance serves callers, and the setters keep no state, so call order does not
 * matter.
 */
package com.dravibex.iwop.handler

import android.app.Activity
import android.app.Fragment
import com.growingio.android.sdk.collection.GrowingIO
import com.dravibex.iwop.general.UserManager
import com.dravibex.networking.network.ResHelper

class GioHelper() {

    companion object {
        var mInstance: GioHelper? = null

        /**
         * Creates the instance on the first call and returns that stored one afterwards.
         */
        fun getInstance(): GioHelper? {
            if (mInstance == null) {
                mInstance = GioHelper();
            }

            return mInstance
        }
    }

    fun setGioPageVar(activity: Activity?, module: String?) {
        GrowingIO.getInstance().setPageVariable(
                activity,
                ResHelper.create()
                        .put("module", module)
                        .put("tenant", UserManager.getInstance().tenantName)
                        .JSON()
        );
    }

    fun setGioFragmentPageVar(fragment: Fragment?, module: String?) {
        GrowingIO.getInstance().setPageVariable(
                fragment,
                ResHelper.create()
                        .put("module", module)
                        .put("tenant", UserManager.getInstance().tenantName)
                        .JSON()
        );
    }

    /**
     * Kotlin picks this overload by the argument's static type, so passing a bare null needs a
     * cast to choose between the two fragment overloads.
     */
    fun setGioFragmentPageVar(fragment: android.support.v4.app.Fragment?, module: String?) {
        GrowingIO.getInstance().setPageVariable(
                fragment,
                ResHelper.create()
                        .put("module", module)
                        .put("tenant", UserManager.getInstance().tenantName)
                        .JSON()
        );
    }
}
