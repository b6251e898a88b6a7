/*
 * Shows the dialog_progress layout as a fragment-managed dialog, inflating it in onCreateView and
 * leaving the dialog itself to the default DialogFragment behaviour.
 */
package com.dravibex.iwop.widget

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravibex.iwop.R

class ProgressFragmentDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.dialog_progress, container)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }

    fun setOptions() {

    }
}
