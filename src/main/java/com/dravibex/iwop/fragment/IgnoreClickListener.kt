/*
 * One shared instance serves as a button listener where a click must run no code of its own.
 */
package com.dravibex.iwop.fragment

import android.content.DialogInterface

object IgnoreClickListener : DialogInterface.OnClickListener {
    /*
     * 空操作
     */
    override fun onClick(di: DialogInterface, i: Int) {
    }
}
