// Stand-in for the GrowingIO SDK's VdsAgent: its tracking hooks, here doing nothing.
package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public class VdsAgent {
    public static void onClick(Object listener, View view) {
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
    }

    public static void onFragmentTransactionAdd(FragmentTransaction transaction, int id, Fragment fragment, String tag, FragmentTransaction result) {
    }

    public static void onFragmentShow(FragmentTransaction transaction, Fragment fragment, FragmentTransaction result) {
    }

    public static void showDialogFragment(DialogFragment fragment, FragmentManager manager, String tag) {
    }

    public static void showDialog(Dialog dialog) {
    }
}
