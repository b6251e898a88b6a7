/*
 * Edits the address text for the watermark. The caller passes the located address, an earlier
 * edited text and a flag. The field shows the edited text when the flag is set, and the located
 * address otherwise. Confirming returns the trimmed text, with the flag set only when it is
 * non-empty and differs from the located address.
 */
package com.dravibex.iwop.activity

import android.app.Activity
import android.content.Intent
import android.os.Message
import android.widget.Button
import android.widget.EditText
import com.dravibex.iwop.R

/**
 * 编辑水印上的地址：留空或与定位地址相同即恢复定位地址
 */
class LocationEditActivity : AppBaseActivity() {

    /**
     * The located address, kept to be compared with the confirmed text.
     */
    private var mLocation: String? = null
    private lateinit var mEtLocation: EditText

    companion object {
        fun actionStart(activity: Activity, requestCode: Int, location: String?, locationModel: String?, isMod: Boolean) {
            val intent = Intent(activity, LocationEditActivity::class.java)
            intent.putExtra("location", location)
            intent.putExtra("location_mod", locationModel)
            intent.putExtra("mod", isMod)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun initVar() {
        mLocation = intent.getStringExtra("location")
    }

    override fun initView() {
        setContentView(R.layout.activity_location_edit)
        initTitleSecondary("编辑位置")
        mEtLocation = findViewById<EditText>(R.id.et_location)!!
        val isMod = intent.getBooleanExtra("mod", false)
        // For example, when mod is true the field shows the location_mod text, not the located
        // address.
        mEtLocation.setText(if (isMod) intent.getStringExtra("location_mod") else mLocation)
        // Puts the cursor after the prefilled text.
        mEtLocation.setSelection(mEtLocation.text.length)
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_confirm)!!.setOnClickListener {
            val text = mEtLocation.text.toString().trim()
            val result = Intent()
            result.putExtra("location_mod", text)
            // For example, with a located address of "A", typing " A " trims to "A", so mod is
            // false; an empty field also gives false.
            result.putExtra("mod", text.isNotEmpty() && text != mLocation)
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    override fun loadData() {
    }

    override fun handleMessage(msg: Message) {
    }
}
