/*
 * Lets a main fragment be told to log in again for an account, optionally forced.
 */
package com.dravibex.iwop.fragment;

public interface IMainFragment {

    void onReLogin(String account,boolean force);
}
