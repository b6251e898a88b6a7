/*
 * Lets a tester open either a web URL or a folder under external storage in PageActivity,
 * optionally passing an sso URL. initVar restores a serialized TestPageConfig, and initView reads
 * it, so initView depends on initVar having run first. One edit field shows whichever of mUrl or
 * mFilePath mType selects. On a radio switch, the field's text is saved into the type being left
 * before the new type's text is loaded. onPause writes the config back. goPage validates the field
 * and builds the final URL.
 */
package com.dravibex.iwop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.R;
import com.dravibex.iwop.models.TestPageConfig;
import com.dravibex.iwop.utils.SerializationSpUtils;

import java.io.File;
import java.util.Objects;

import org.json.JSONObject;

/** 此页面是为测试web页设计的入口
 */
public class TestPageActivity extends AppBaseActivity {
    private TestPageConfig mConfig;
    private TextInputLayout mInputPath;
    private AppCompatEditText mEdtPath;
    private TextInputLayout mInputSso;
    private SwitchCompat mSwitchSso;
    private RadioGroup mRadioGroup;
    private View mBtnGo;
    /**
     * Key under which saveConfig stores the config and initVar reads it back.
     */
    private static final String SER_PAGE_CONFIG = "iwop_test_page_config";

    public static void actionStart(Context ctx){
        Intent i;
        i = new Intent(ctx, TestPageActivity.class);
        ctx.startActivity(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps edits made since the last save when the user leaves or the
        // page is covered.
        saveConfig();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void initVar() {
        // A null result fails the instanceof test, so a first run with nothing saved gets a fresh
        // config built from an empty JSONObject.
        Object o = SerializationSpUtils.deserializationWithSP(mContext, SER_PAGE_CONFIG);
        if(o instanceof TestPageConfig){
            mConfig = (TestPageConfig) o;
        }else{
            JSONObject data = new JSONObject();
            mConfig = new TestPageConfig(data);
        }

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_test_page);
        initTitleSecondary("web测试页");

        mInputPath = (TextInputLayout) findViewById(R.id.input_path);
        mEdtPath = (AppCompatEditText) findViewById(R.id.edt_path);
        mInputSso = (TextInputLayout) findViewById(R.id.input_sso);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_type);
        // both empty or both filled -> url type
        int flag = TextUtils.isEmpty(mConfig.mUrl)?1:-1;
        flag += TextUtils.isEmpty(mConfig.mFilePath)? 1: -1;
        // Each field adds +1 if empty and -1 if filled, so only a matching pair reaches 2 after
        // abs. Example: mUrl empty and mFilePath "iwop/a" give 1 + -1 = 0, so the else branch
        // picks type 1 (file).
        flag = Math.abs(flag);
        if(flag == 2){
            mConfig.mType = 0;
        }else{
            mConfig.mType = TextUtils.isEmpty(mConfig.mUrl)?1:0;
        }

        // Must follow the type decision, because the text it loads depends on mType.
        setEdtTextByType();

        mRadioGroup.check(getCheckedIdByType());
        mInputPath.setHint(getCurrentHint());

        mSwitchSso = (SwitchCompat) findViewById(R.id.switch_sso);
        mSwitchSso.setChecked(mConfig.mIsSso);
        int showFlag = mConfig.mIsSso?View.VISIBLE:View.GONE;
        mInputSso.setVisibility(showFlag);
        // Throws if the sso layout has no child edit text.
        Objects.requireNonNull(mInputSso.getEditText()).setText(mConfig.mSsoUrl);

        mBtnGo = findViewById(R.id.btn_test_page_go);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListener() {
        mSwitchSso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfig.mIsSso = isChecked;
                int showFlag = mConfig.mIsSso?View.VISIBLE:View.GONE;
                // The sso field is shown only while the switch is on. Its text stays in place when
                // hidden.
                mInputSso.setVisibility(showFlag);

            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // mType is already the new type here, but the field still holds the previous
                // type's text. The branches therefore store it into the other field, and only then
                // setEdtTextByType overwrites the field.
                int type = getTypeByCheckedId(checkedId);
                mConfig.mType = type;
                mInputPath.setHint(getCurrentHint());
                String text = mEdtPath.getText().toString();
                if(type == 0){
                    mConfig.mFilePath = text;
                }else if(type == 1){
                    mConfig.mUrl = text;
                }
                setEdtTextByType();
            }
        });

        mBtnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPage();
            }
        });
    }

    private String getCurrentHint(){
        return (mConfig.mType == 0)?"请输入url":"请输入文件夹,以iwop为根目录";
    }

    private int getCheckedIdByType(){
        return (mConfig.mType == 0)?R.id.rb_url:R.id.rb_file;
    }

    private int getTypeByCheckedId(int checkId){
        // Any id other than rb_url maps to 1 (file), including -1 when the group is cleared.
        return (checkId == R.id.rb_url)?0:1;
    }

    private void setEdtTextByType(){
        String text;
        if(mConfig.mType == 0){
            text = mConfig.mUrl;
        }else{
            text = mConfig.mFilePath;
            // An empty folder is shown as the "iwop/" prefix, so the user types below the root
            // that goPage requires.
            text = TextUtils.isEmpty(text)?"iwop/":text;
        }
        mEdtPath.setText(text);
        mEdtPath.setSelection(text.length());
    }

    private void saveConfig(){
        String text = mEdtPath.getText().toString();
        if(mConfig.mType == 0){
            mConfig.mUrl = text;
        }else{
            mConfig.mFilePath = text;
            // The bare "iwop/" placeholder is stored as null. initView then treats the folder as
            // empty and setEdtTextByType shows the placeholder again.
            if(mConfig.mFilePath.equals("iwop/")){
                mConfig.mFilePath = null;
            }

        }
        mConfig.mSsoUrl = Objects.requireNonNull(mInputSso.getEditText()).getText().toString();
        
        SerializationSpUtils.serializationWithSP(mConfig,SER_PAGE_CONFIG);
    }

    private void goPage(){
        String text = mEdtPath.getText().toString();
        String url = text;
        if(mConfig.mType == 0){
            boolean isInv = isPathInvalidate(text,"http", "https", "/");
            if(isInv)return;

        }else{

            boolean isInv = isPathInvalidate(text,"iwop");
            if(isInv)return;

            url = text;
            if(url.endsWith("/")){
                url = url.substring(0,url.length() - 1);
            }

            url =Environment.getExternalStorageDirectory() + File.separator + url;
            File file = new File(url,"index.html");
            if(!file.exists()) {
                toastGo("没有找到index.html");
                return;
            }

            url = "file://" + url + File.separator + "index.html";

            Logger.i(1, "file exist:" + file.exists());

        }

        // Uses the sso field's current text, not the saved config, and null when the switch is
        // off.
        String sso = mConfig.mIsSso ? Objects.requireNonNull(mInputSso.getEditText()).getText().toString() : null;
        Toast.makeText(mContext.getApplicationContext(),"即将访问:" + url,Toast.LENGTH_LONG).show();
        PageActivity.Companion.actionStart(mContext,null,url,"testPage",sso, -1L);
    }

    /**
     * Returns true after showing a toast when the path is empty or starts with none of the given
     * prefixes. The check is a case-sensitive startsWith.
     */
    private boolean isPathInvalidate(String path,String ... protocol){
        boolean isInv = TextUtils.isEmpty(path);

        if(isInv) {
            toastGo("路径不可为空");
            return true;
        }

        if(protocol == null){
            return false;
        }

        isInv = true;
        StringBuilder sb = new StringBuilder();
        sb.append("");
        // The quoted list joined by 或 is complete only when no prefix matches, because a match
        // breaks out early. That is the only case in which the message is shown.
        for (int i = 0; i < protocol.length; i++) {

            sb.append( "'");
            sb.append(protocol[i]);
            sb.append("'");
            if(i != protocol.length - 1) {
                sb.append("或");
            }
            if(path.startsWith(protocol[i])){
                isInv = false;
                break;
            }
        }

        if(isInv) {
            toastGo("路径不合法,必须以" + sb.toString() + "开头");
            return true;
        }

        return false;
    }


}
