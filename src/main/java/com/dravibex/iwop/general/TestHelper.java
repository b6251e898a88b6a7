/*
 * Debug helpers for test screens and sample requests. Static create returns a new instance, and
 * instances hold no fields, so each method stands alone. The main path is autoLogin, reached
 * through AutoLoginClickListener: it reads an account list from a JSON file under external storage
 * and shows a single-choice dialog whose selection fills the account and password fields. The
 * other methods attach click listeners, send a sample GET request and log a built JSON body.
 */
package com.dravibex.iwop.general;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.CommonDefine;
import com.dravibex.iwop.R;
import com.dravibex.iwop.activity.TestActivity;
import com.dravibex.iwop.db.SimpleResultCallback2;
import com.dravibex.iwop.models.WebCallbackBean;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.iwop.net.WebCallRequestHandler;
import com.dravibex.iwop.utils.FileHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用测试调整辅助
 */

public class TestHelper {

    private static final boolean isTestEnable = true;

    public static TestHelper create() {
        return new TestHelper();
    }


    /**
     * Builds a new map on each call with the keys salt, key and iv, each holding a fixed string
     * literal.
     */
    public Map<String, String> getSalt() {
        Map<String, String> map = new HashMap<>();
        String asd = "YOUR_SALT_HERE";
        map.put("salt", asd);
        map.put("key", "YOUR_KEY_HERE");
        map.put("iv", "YOUR_IV_HERE");
        return map;
    }

    /**
     * A null view is skipped; otherwise the listener keeps the given context and uses it at click
     * time to start TestActivity.
     */
    public void setGoTestActivity(final Context context, View view) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, TestActivity.class));
            }
        });
    }

    public void setTestCameraView(final Context context, View view) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    public void uploadImg() {
        String picName = "picture_1524206738422.jpg";
        List<String> list = new ArrayList<>();
        list.add(picName);
    }

    /**
     * Puts four x- prefixed fields into a JSONObject and sends them with a GET through
     * WebCallRequestHandler.requestRe on the shown path; the callback ignores the result.
     */
    public void request() {
        JSONObject json = new JSONObject();
        try {
            json
                    .put("x-client-ajax", true)
                    .put("x-deature-packs", "itask-proj-pack,itask-proj-cccc-pack")
                    .put("x-org-id", "")
                    .put("x-product-id", "intelli-task");

            new WebCallRequestHandler(new SimpleResultCallback2() {
                @Override
                public void onResult(String pageId, WebCallbackBean result, boolean isSuccess) {

                }
            }).requestRe("cd", "/services/org-nodes?preset=search&offset=0&limit=21&__=jibaftx0", "GET", json, null);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps the same four fields as one string under the key data using ResHelper's JSON body
     * builder, then logs the built body; nothing is sent.
     */
    public void JSONGo() {
        JSONObject json = new JSONObject();
        try {
            json.put("x-client-ajax", true)
                    .put("x-deature-packs", "itask-proj-pack,itask-proj-cccc-pack")
                    .put("x-org-id", "")
                    .put("x-product-id", "intelli-task");

            ResHelper.JSONBodyCreator resHelper = ResHelper.create()
                    .putJSON("data", json.toString());

            Logger.i(1, "res:" + resHelper.JsonStr());

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void setAutoLogin(View btn, EditText edtAcc, EditText edtPwd) {
    }

    //自动查询帐号等登陆步骤
     final void autoLogin(Context context, EditText edtAcc, EditText edtPwd) {
        try {
            // Returns at once when CommonDefine's IS_DEBUG flag is false, so the account file is
            // read only in debug mode.
            if (!CommonDefine.INSTANCE.getIS_DEBUG()) {
                return;
            }
            // The file is account.json, inside the folder named by the downloadPath string
            // resource under the external storage root.
            String path = Environment.getExternalStorageDirectory() + File.separator + context.getString(R.string.downloadPath);
            String jsonStr = FileHandler.readFile2String(new File(path, "account.json"), null);
            // A null read result ends the method silently, with no dialog shown.
            if (jsonStr == null) {
                return;
            }
            Logger.i(1, "content:" + jsonStr);
            // Expects a JSON array of objects with account and pwd keys; malformed text throws
            // JSONException, which the catch below only prints, and an empty array returns here so
            // no empty dialog is shown.
            JSONArray jsonArray = new JSONArray(jsonStr);
            if (jsonArray.length() == 0) {
                return;
            }
            // temp maps each account to its password for lookup on selection; duplicate account
            // names share one entry, so the last pwd wins. Example:
            // [{account:a,pwd:1},{account:a,pwd:2}] lists a twice, and either row fills 2.
            Map<String, String> temp = new HashMap<>();
            String[] accArray = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                accArray[i] = jsonArray.optJSONObject(i).optString("account");
                temp.put(accArray[i], jsonArray.optJSONObject(i).optString("pwd"));
            }
            //选择性登陆
            new AlertDialog.Builder(context).setTitle("选择帐号").setSingleChoiceItems(accArray, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row's index into accArray; the fields fill on
                            // each tap rather than on the neutral button, so the preselected first
                            // row leaves them unchanged until it is tapped.
                            edtAcc.setText(accArray[which]);
                            edtPwd.setText(temp.get(accArray[which]));
                        }
                    }
            ).setNeutralButton("选好了", null).create().show();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
