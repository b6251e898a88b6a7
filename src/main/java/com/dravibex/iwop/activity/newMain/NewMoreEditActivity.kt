/*
 * Shows a four-column grid of entries from AppSettingManager, either apps or modules depending on
 * the "isApp" extra, with a first group of eight selected entries and then the rest, each group
 * under a full-width header row. getList builds the backing list, DragAdapter renders it, and a
 * scroll listener keeps two background views aligned behind the two groups. Outside edit mode a
 * tap asks MainHomePresenter to check the entry, and MVCallBack later opens it as a standalone app
 * or in PageActivity. The title bar item switches to edit mode, where the ItemTouchHelper callback
 * reorders mList, confirm sends the first eight ids to updateNewPortal, and cancel rebuilds the
 * list. isEdit and isMove are shared by the button handlers, the click listener and the drag
 * callback.
 */
package com.dravibex.iwop.activity.newMain

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Message
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.daldenix.utils.DifViewUtils
import com.daldenix.utils.Logger
import com.daldenix.utils.ToastUtils
import com.dravibex.iwop.ApplicationIWOP
import com.dravibex.iwop.R
import com.dravibex.iwop.activity.AppBaseActivity
import com.dravibex.iwop.activity.PageActivity
import com.dravibex.iwop.adapter.DragAdapter
import com.dravibex.iwop.general.AppSettingManager
import com.dravibex.iwop.models.AppsBean
import com.dravibex.iwop.presenter.MainHomePresenter
import com.dravibex.iwop.utils.getTextSizeByWidth
import com.dravibex.iwop.utils.visible
import com.dravibex.iwop.utils.gone
import com.dravibex.iwop.widget.ProgressDialog
import com.dravibex.iwop.widget.TitleSecondary

class NewMoreEditActivity : AppBaseActivity() {

    /**
     * True while in edit mode: taps open entries only when false, and long presses start drags
     * only when true.
     */
    private var isEdit = false
    /**
     * Set by the drag callback while an item is selected; the cancel and confirm buttons do
     * nothing while it is true.
     */
    private var isMove = false
    /**
     * Read from the intent extra "isApp" (default false); it chooses the app or the module lists
     * in getList, the title, and which id list the confirm button fills.
     */
    private var isApp = false
    /**
     * Backing data of the adapter: indices 0–7 are the first group and 8 onward the second;
     * adapter positions include the two header rows, so adapter position p maps to p-1 below 9 and
     * p-2 above 9.
     */
    private lateinit var mList: MutableList<AppsBean>
    private var dragAdapter: DragAdapter? = null
    private lateinit var mRecyclerView: RecyclerView
    private var itemTouchHelper: ItemTouchHelper? = null
    private lateinit var mTitleBar: TitleSecondary
    var mLayoutManager: GridLayoutManager? = null
    /**
     * Zero means the background views still need measuring; changeEditState resets it so the next
     * scroll callback measures again.
     */
    private var mItemHeight = 0f
    private lateinit var mCancelButton: TextView
    private lateinit var mSureButton: TextView
    lateinit var mGroupBgView1: TextView
    private lateinit var mGroupBgView2: TextView
    /**
     * The 1Y/2Y values track the bottom edges of header rows 0 and 9 as the list scrolls; the
     * Start values hold those edges as measured and are the largest Y the tracked values may
     * reach.
     */
    private var mGroupBg1Y = 0f
    private var mGroupBg2Y = 0f
    private var mGroupBgStart1Y = 0f
    private var mGroupBgStart2Y = 0f

    private lateinit var mPresenter: MainHomePresenter

    /**
     * Created lazily by showPrg and reused afterwards.
     */
    private lateinit var mDialog: ProgressDialog


    override fun handleMessage(msg: Message?) {

    }

    /**
     * mList must exist and isApp must be read before getList runs, because getList fills mList
     * from the lists chosen by isApp.
     */
    override fun initVar() {
        mPresenter = MainHomePresenter.create(MVCallBack())
        mList = ArrayList()
        isApp = intent.getBooleanExtra("isApp", false)
        getList()
    }

    override fun initView() {
        setContentView(R.layout.activity_new_more_edit)
        if (isApp) {
            mTitleBar = initTitleSecondary("应用中心")
        } else {
            mTitleBar = initTitleSecondary("快捷功能中心")
        }
        mTitleBar.setItemImg(R.drawable.iw_new_default_set)
        mTitleBar.setItemEnable(true)
        // The item is disabled in changeEditState, so edit mode cannot be entered twice; this
        // matters because entering it shrinks the RecyclerView relative to its current height.
        mTitleBar.setOnItemClickListener {
            isEdit = true
            isMove = false
            changeEditState(isEdit)
        }
        mCancelButton = findViewById(R.id.cancel_button)
        // Drops any reordering by rebuilding mList from AppSettingManager, then leaves edit mode,
        // which also notifies the adapter.
        mCancelButton.setOnClickListener {
            if (!isMove) {
                isEdit = false
                getList()
                changeEditState(isEdit)
            }
        }
        mGroupBgView1 = findViewById(R.id.group_bg1)
        mGroupBgView2 = findViewById(R.id.group_bg2)

        mSureButton = findViewById(R.id.sure_button)
        // Collects, in list order, the ids of the first eight entries whose id is not "-1"; apps
        // go into list1 and modules into list2, and the other list is sent empty. Example: if
        // mList[3] has id "-1", the ids come from indices 0–2 and 4–8. The outcome arrives in
        // MVCallBack.onDataGet or onDataFaile.
        mSureButton.setOnClickListener {
            if (!isMove) {
                var list1 = ArrayList<String>()
                var list2 = ArrayList<String>()
                if (isApp) {
                    mList.forEachIndexed { index, item ->
                        if (item.mId != "-1" && list1.size < 8){
                            list1.add(item.mId)
                        }
                    }
                }else{
                    mList.forEachIndexed { index, item ->
                        if (item.mId != "-1" && list2.size < 8){
                            list2.add(item.mId)
                        }
                    }
                }

                showPrg("加载中")
                // isEdit is cleared before the request returns; the edit layout itself is left
                // only in onDataGet.
                isEdit = false
                mPresenter.updateNewPortal(list1, list2)
            }
        }

        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the width-based size from getTextSizeByWidth is
        // applied in pixels.
        mSureButton.setTextSize(0,getTextSizeByWidth(mContext, 2.4f, mContext))
        mCancelButton.setTextSize(0,getTextSizeByWidth(mContext,2.4f,mContext))


        val listener = object : DragAdapter.OnItemClickListener {
            override fun onClickEvent(v: View?, position: Int, vh: RecyclerView.ViewHolder?) {
                //判断是否可穿编辑模式
                val bean = mList[position]
                // Clicks at position 7 are ignored once the list holds more than eight entries.
                // Otherwise, outside edit mode, a progress dialog is shown and the presenter
                // checks the entry; the result comes back through MVCallBack.
                if (position != 7 || mList.size <= 8) {
                    if (!isEdit) {
                        showPrg()
                        mPresenter.checkApp(ApplicationIWOP.getContext(), bean)
                    }
                }
            }

            override fun onLongClickEvent(v: View?, position: Int, vh: RecyclerView.ViewHolder?) {

                // Same position-7 rule as for taps; the drag is started by hand here because
                // isLongPressDragEnabled returns false.
                if (position != 7 || mList.size <= 8) {
                    if (isEdit) {
                        itemTouchHelper!!.startDrag(vh)
                    }
                }
            }
        }
        dragAdapter = DragAdapter(this, mList, isApp)

        dragAdapter?.setAdapterClickLisener(listener)
        mRecyclerView = findViewById(R.id.recyclerview)
        mLayoutManager = GridLayoutManager(this, 4)
        mLayoutManager?.spanSizeLookup = (object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {

                // Positions 0 and 9 are the header rows and span all four columns, so the first
                // group fills adapter positions 1–8 (two rows of four) and the second group starts
                // at 10.
                if (position == 0 || position == 9) {
                    return 4
                }
                return 1
            }
        })
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.adapter = dragAdapter

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Measuring runs only while mItemHeight is 0, i.e. on the first scroll callback
                // after creation or after changeEditState. getChildAt takes an index among the
                // attached children, not an adapter position, so the values match the header rows
                // only when the list sits at the top, which changeEditState requests through
                // scrollToPosition(0).
                if (mItemHeight == 0f) {
                    mItemHeight = recyclerView.layoutManager?.getChildAt(1)?.height?.toFloat()?.toFloat()
                        ?: (0.0).toFloat()
                    mGroupBg1Y = recyclerView.layoutManager?.getChildAt(0)?.let { it.y + it.height }
                        ?: (0.0).toFloat()
                    mGroupBgStart1Y = recyclerView.layoutManager?.getChildAt(0)?.let { it.y + it.height }
                        ?: (0.0).toFloat()
                    mGroupBg2Y = recyclerView.layoutManager?.getChildAt(9)?.let { it.y + it.height }
                        ?: (0.0).toFloat()
                    mGroupBgStart2Y = recyclerView.layoutManager?.getChildAt(9)?.let { it.y + it.height }
                        ?: (0.0).toFloat()

                    // Heights are set only once a non-zero row height has been measured; otherwise
                    // the next scroll callback tries again.
                    if (mItemHeight != 0f) {
                        val itemHeight = recyclerView.layoutManager?.getChildAt(1)?.height ?: 0
                        // groupCount2 is the number of rows the second group needs,
                        // ceil((size-8)/4). Example: 19 entries leave 11, 11/4 = 2 with remainder
                        // 3, so 3 rows.
                        var groupCount1 = ((mList.size - 8) / 4)
                        var groupCount2 = if (((mList.size - 8) % 4 > 0)) {
                            (groupCount1 + 1)
                        } else {
                            groupCount1
                        }
                        val bg1Para = mGroupBgView1.layoutParams
                        // The first background spans two rows plus 40dp; with the 20dp upward
                        // offset applied below, that leaves 20dp above and below the group.
                        bg1Para.height = itemHeight * 2 + DifViewUtils.dp2px(mContext, 40f)
                        mGroupBgView1.layoutParams = bg1Para
                        val bg2Para = mGroupBgView2.layoutParams
                        bg2Para.height = itemHeight * groupCount2 + DifViewUtils.dp2px(mContext, 40f)
                        mGroupBgView2.layoutParams = bg2Para

                    }
                }


                // Each scroll moves the tracked edges by -dy, capped at their start values.
                // Example: start 300, tracked 300, dy -50 gives 350, which is above 300, so the
                // edge stays at 300.
                if (mGroupBg1Y - dy > mGroupBgStart1Y) {
                    mGroupBg1Y = mGroupBgStart1Y
                } else {
                    mGroupBg1Y -= dy
                }

                if (mGroupBg2Y - dy > mGroupBgStart2Y) {
                    mGroupBg2Y = mGroupBgStart2Y
                } else {
                    mGroupBg2Y -= dy
                }


                // The backgrounds sit 20dp above their tracked edges, matching the 40dp added to
                // their heights.
                mGroupBgView1.y = mGroupBg1Y - DifViewUtils.dp2px(mContext, 20f)
                mGroupBgView2.y = mGroupBg2Y - DifViewUtils.dp2px(mContext, 20f)


            }
        })
        val callback = object : ItemTouchHelper.Callback() {

            // The grid manager set above takes the first branch: drag in all four directions and
            // no swipe directions.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                if (recyclerView.layoutManager is GridLayoutManager) {
                    Logger.i(1, "-------------------getMovementFlags()Grid")
                    return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
                } else if (recyclerView.layoutManager is LinearLayoutManager) {
                    Logger.i(1, "-----------------getMovementFlags()Linear")
                    return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
                }
                return 0
            }

            /**
             * 把要拖动的itemView跟要置换位置的itemView进行交换
             */
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                Logger.i(1, "onMove()")
                var fromPosition = viewHolder.adapterPosition
                var targetPosition = target.adapterPosition
                // The checks below turn away any target above adapter position 7, whatever the
                // source, so position 8 (the last slot of the first group) and every second-group
                // position can never be a target.
                Logger.i(1, "fromPosition:$fromPosition,targetPosition:$targetPosition")
                //限制拖动的范围
                if (fromPosition > 7 && targetPosition > 7) {
                    return false
                }
                if (fromPosition > 8 && targetPosition == 8) {
                    return false
                }
                if ((fromPosition < 8) && targetPosition > 7) {
                    return false
                }
                //不允许和 第一栏 第二栏 的标题栏置换位置
                if (targetPosition == 0 || targetPosition == 9) {
                    // A header target becomes a move onto itself; since targets above 7 are
                    // already rejected, only position 0 reaches this.
                    targetPosition = fromPosition
                }

                //由于布局中有用做标题栏的item，导致使用数据需要把标题栏排除在外
                var newFromPosition = if (fromPosition < 9) {
                    fromPosition - 1
                } else if (fromPosition > 9) {
                    fromPosition - 2
                } else {
                    fromPosition
                }
                // Both positions become mList indices by subtracting the header rows above them.
                // Example: adapter 10 becomes mList 8 and adapter 3 becomes mList 2.
                var newTargetPosition = if (targetPosition < 9) {
                    targetPosition - 1
                } else if (targetPosition > 9) {
                    targetPosition - 2
                } else {
                    targetPosition
                }


                if (targetPosition != 0 || targetPosition != 9) {
                    //获取拖动的对象数据
                    val data = mList[newFromPosition]
                    val data7 = mList[6]
                    if (newFromPosition > 7 && newTargetPosition < 8) {
                        mList.removeAt(6)
                        mList.add(7, data7)
                        dragAdapter?.notifyItemMoved(7, 8)
                    }
                    //把数据集里面的数据移除
                    mList.removeAt(newFromPosition)
                    mList.add(newTargetPosition, data)
                    //把拖动的元素换到目标位置
                    dragAdapter?.notifyItemMoved(fromPosition, targetPosition)

                }
                // True is returned for the header case too, even though nothing moved.
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                Logger.i(1, "onSwiped()")
                val position = viewHolder.adapterPosition
                //将数据集中的数据移除
                mList.removeAt(position)
                //同时刷新删除位置的Item
                dragAdapter?.notifyItemRemoved(position)
            }

            /**
             * 选中状态改变时调用
             */
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                Logger.i(1, "onSelectedChanged()")
                //当手指选中ItemView的时候,让ItemView的背景变色
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY)
                }
                isMove = true
                super.onSelectedChanged(viewHolder, actionState)
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                Logger.i(1, "clearView()")
                super.clearView(recyclerView, viewHolder)
                //当手指松开的时候，让ItemView的背景恢复成默认的白色
                isMove = false
                viewHolder.itemView.setBackgroundColor(Color.WHITE)
            }

            /**
             * 是否允许长按拖动Item
             */
            override fun isLongPressDragEnabled(): Boolean {
                Logger.i(1, "isLongPressDragEnabled()")
                return false
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                // isMove is also cleared each time the helper queries this method.
                isMove = false
                Logger.i(1, "isItemViewSwipeEnabled()")
                return false
            }
        }
        // Attaching connects the callback to the grid; drags start only through the startDrag call
        // in the long-click listener.
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(mRecyclerView)
    }

    private fun changeEditState(isEdit: Boolean) {
        if (isEdit) {
            // Scrolling to the top and zeroing mItemHeight lets the scroll listener measure the
            // backgrounds against the header rows again.
            mRecyclerView.scrollToPosition(0)
            mItemHeight = (0.0).toFloat()
            mTitleBar.setItemText("")
            mTitleBar.setItemEnable(false)
            dragAdapter?.notifyDataSetChanged()
            mCancelButton.visible()
            mSureButton.visible()
            dragAdapter?.setmIsEdit(true)
            //修改RecyclView的高度
            val params =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mRecyclerView.height - DifViewUtils.dp2px(mContext, 90f))
            // The new height is the current height minus 90dp, so entering edit mode again would
            // shrink it further; the title item disabled above blocks that.
            mRecyclerView.layoutParams = params
        } else {
            mRecyclerView.scrollToPosition(0)
            mItemHeight = (0.0).toFloat()
            mTitleBar.setItemImg(R.drawable.iw_new_default_set)
            mTitleBar.setItemEnable(true)
            dragAdapter?.notifyDataSetChanged()
            mCancelButton.gone()
            mSureButton.gone()
            dragAdapter?.setmIsEdit(false)
            // Leaving edit mode restores the full size, whatever height edit mode set.
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            mRecyclerView.layoutParams = params
        }
    }

    private fun getList() {
        val list: List<AppsBean>
        val acticedList = ArrayList<AppsBean?>()
        val list2: MutableList<AppsBean?> = ArrayList<AppsBean?>()
        val list3: List<AppsBean?>
        val newActiveList: MutableList<AppsBean>
        if (isApp) {
            list = AppSettingManager.getInstance().appList ?: ArrayList()
            list3 = AppSettingManager.getInstance().allAppList ?: ArrayList()
            newActiveList = AppSettingManager.getInstance().allAppList ?: ArrayList()
        } else {
            list = AppSettingManager.getInstance().moduleList ?: ArrayList()
            list3 = AppSettingManager.getInstance().allModuleList ?: ArrayList()
            newActiveList = AppSettingManager.getInstance().allModuleList ?: ArrayList()
        }
        // For each active entry, the first all-list entry with the same id gets mDisabled set, and
        // the active entry is kept. An active entry with id "-1" matches at j = 0, so it is kept
        // as well and the first all-list entry is flagged. Other entries with no match are
        // dropped, and when the all list is empty nothing is kept. Kept entries stay in
        // active-list order.
        for (i in list.indices) {
            for (j in list3.indices) {
                if (list3[j]!!.mId == list[i]!!.mId || list[i]!!.mId == "-1") {
                    list3[j]!!.mDisabled = true
                    acticedList.add(list[i])
                    break
                }
            }
        }
        // Every entry whose id matches a kept active entry is removed from newActiveList. Walking
        // backwards keeps removeAt from shifting entries that have not been visited yet.
        var i = newActiveList.size - 1
        while (i >= 0) {
            for (j in acticedList.indices) {
                if (newActiveList[i].mId == acticedList[j]!!.mId) {
                    newActiveList.removeAt(i)
                    break
                }
            }
            i--
        }

        // mList is refilled in place rather than reassigned, because DragAdapter was constructed
        // with this same list object.
        mList.clear()
        mList.addAll(acticedList as Collection<AppsBean>)
        mList.addAll(newActiveList)

    }

    override fun initListener() {

    }

    override fun loadData() {
    }

    override fun onRestart() {
        super.onRestart()

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY; for a null
     * intent activityInfos is null and the !! throws a NullPointerException.
     */
    fun isIntentMatch(intent: Intent?): Boolean {
        val packageManager = ApplicationIWOP.getContext().packageManager
        val activityInfos = intent?.let {
            packageManager.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY)
        }
        return activityInfos?.size!! > 0
    }

    /**
     * The intent first uses the custom action "i.dravibex.vip" on the url with the query
     * parameters appended. It falls back to ACTION_VIEW, then to a download dialog or a toast.
     */
    fun openStandaloneApp(url: String?, downloadUrl: String?, query: Map<String, String>?) {
        val intent = Intent()
        intent.action = "i.dravibex.vip"

        var uri = Uri.parse(url)
        //处理参数
        if (query != null && !query.isEmpty()) {
            val builder = uri.buildUpon()
            for (entry in query.entries) {
                builder.appendQueryParameter(entry.key, entry.value)
            }
            uri = builder.build()
        }
        intent.data = uri

        //检测Intent是否匹配,不匹配，则改用系统默认选项
        if (!isIntentMatch(intent)) {
            intent.action = Intent.ACTION_VIEW
        }
        if (isIntentMatch(intent)) {
            Logger.i(1, "uri:$uri")
            startActivity(intent)
        } else {
            // The install button replaces the intent's data with the download url and starts it;
            // without a download url only a toast is shown.
            if (!TextUtils.isEmpty(downloadUrl)) {
                AlertDialog.Builder(mContext)
                    .setTitle("应用未安装")
                    .setMessage("应用还没有安装,是否去安装?")
                    .setPositiveButton("去安装") { di, _ ->
                        val downloadUri = Uri.parse(downloadUrl)
                        intent.data = downloadUri
                        startActivity(intent)
                    }
                    .setNegativeButton("取消", null)
                    .create().show()
            } else {
                ToastUtils.showToast(ApplicationIWOP.getContext(), "应用未安装,请安装应用后重试!")
            }
        }
    }

    /**
     * Receives the presenter's results; only the overrides with bodies react, and each of those
     * dismisses the progress dialog first.
     */
    private inner class MVCallBack : MainHomePresenter.MainHomeViewCallback {
        override fun onNetConnected() {
        }

        override fun onNoticeGet(niceTitle: String?, noticeContent: String?) {
        }

        /**
         * Treated as a completed save: the dialog is dismissed, edit mode ends, a toast is shown
         * and an "action.refreshApps" broadcast is sent.
         */
        override fun onDataGet(list: MutableList<AppsBean>?) {
            dissPrg()
            changeEditState(false)
            var intent = Intent()
            intent.action = "action.refreshApps"
            ToastUtils.showToast(ApplicationIWOP.getContext(), "保存成功")
            sendBroadcast(intent)
        }

        override fun onDataGet(
            appList: MutableList<AppsBean>,
            allAppList: MutableList<AppsBean>,
            moduleList: MutableList<AppsBean>,
            allModulesList: MutableList<AppsBean>
        ) {
        }

        override fun onFeedbackPath(path: String?) {
        }

        /**
         * The presenter's message is shown as given, and the list stays as it was reordered.
         */
        override fun onDataFaile(msg: String?) {
            dissPrg()
            ToastUtils.showToast(ApplicationIWOP.getContext(), msg)
        }

        override fun onAppQueryFailed(msg: String?) {
            dissPrg()
            ToastUtils.showToast(ApplicationIWOP.getContext(), msg)
        }

        /**
         * The entry's url is opened through openStandaloneApp, with its package url used as the
         * download link.
         */
        override fun onStandAloneAppGo(appsBean: AppsBean, query: Map<String, String>?) {
            dissPrg()
            openStandaloneApp(appsBean.url, appsBean.mPackageUrl, query)
        }


        override fun onNormalAppGo(bean: AppsBean, url: String?) {
            dissPrg()
            // url!! throws if the presenter passes a null url.
            PageActivity.actionStart(mContext,bean,url!!, bean.mId,bean.mSsoUrl,-1)
        }

        override fun onNormalAppGoFail(bean: AppsBean?, msg: String?) {
            dissPrg()
            // A null message shows no toast.
            msg?.let { ToastUtils.showToast(ApplicationIWOP.getContext(), it) }
        }

        override fun onAppDownloadStart(appId: String) {
        }

        override fun onAppDownloadError(appId: String, msg: String?) {
        }

        override fun onAppDownloaded(appId: String?, version: String?) {
        }

        override fun onTenantChanged(tenantName: String?) {
        }

        override fun onTenantChangeFailed(status: Int, msg: String?) {
        }

        override fun onReLogin(tenantName: String?) {
        }

        override fun onOffline() {
        }

        override fun onSessionCheckFailed() {
        }

    }

    /**
     * Does nothing when the application context is null. The dialog's message is set only when the
     * dialog is first created, so if this no-argument version runs first, later showPrg(msg) calls
     * still show its message.
     */
    private fun showPrg() {
        if (ApplicationIWOP.getContext() == null) return
        if (!::mDialog.isInitialized) {
            mDialog = ProgressDialog(mContext, "加载中")
            mDialog.setMsg("认证应用中...")
        }
        mDialog.show()
    }

    /**
     * Same as the no-argument version: msg takes effect only if this call creates the dialog.
     */
    private fun showPrg(msg: String) {
        if (ApplicationIWOP.getContext() == null) return
        if (!::mDialog.isInitialized) {
            mDialog = ProgressDialog(mContext, "加载中")
            mDialog.setMsg(msg)
        }
        mDialog.show()
    }


    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    private fun dissPrg() {
        if (::mDialog.isInitialized) {
            if (mDialog.isShowing) {
                mDialog.dismiss()
            }
        }
    }

}
