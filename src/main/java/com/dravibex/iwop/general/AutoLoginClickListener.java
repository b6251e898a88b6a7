/*
 * Click handler that hands each click to TestHelper.autoLogin, passing the clicked view's context
 * along with the account and password fields fixed at construction, so the helper can fill them.
 */
package com.dravibex.iwop.general;

import android.view.View;
import android.widget.EditText;

class AutoLoginClickListener implements View.OnClickListener {
    private final EditText edtUser;
    private final EditText edtPwd;
    private final TestHelper outer;

    AutoLoginClickListener(TestHelper outer,EditText edtUser , EditText edtPwd) {
        this.outer = outer;
        this.edtUser = edtUser;
        this.edtPwd = edtPwd;
    }

    @Override
    public void onClick(View v) {
        outer.autoLogin(v.getContext(), edtUser, edtPwd);
    }
}
