/*
 * Holds a lazily created singleton behind getInscance, with the same null check before and after
 * locking as HandShakeHandler.
 */
package com.dravibex.iwop.presenter;

public class HandShakeHandler2 {
    public static HandShakeHandler2 mInstance;
    private LoginPresenter mPresenter;

    public static HandShakeHandler2 getInscance() {
        if (mInstance == null) {
            synchronized (HandShakeHandler2.class) {
                if (mInstance == null) {
                    mInstance = new HandShakeHandler2();
                }
            }
        }
        return mInstance;
    }


}
