/*
 * Shows a dialog-style screen that lists every storage volume returned by
 * StorageHelper.getAllStorages as a focusable tile, each with a round usage bar, a used/total size
 * label and its absolute path as the view tag. A receiver for media mount, eject and removal
 * rescans the volumes and adds or removes tiles by comparing those tags. Clicking a tile either
 * returns the path with result code 200, or records the volume as short of space, logs an
 * analytics event and shows a toast. The caller supplies the game item, the source and the needed
 * size as extras, and these must be read before any click is handled. Pressing back or D-pad up
 * closes the screen with a custom exit animation.
 */
package com.selvatix.tv.market.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.statistics.AnalyticsType;
import com.selvatix.core.analytics.v1.statistics.DownloadLogBean;
import com.selvatix.core.analytics.v1.statistics.EventId;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.core.utils.StorageHelper;
import com.selvatix.core.utils.StorageHelper.StorageVolume;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.gamecontroller.support.ViewUtils;
import com.selvatix.tv.market.widget.MyToast;
import com.selvatix.tv.market.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SDcardActivity extends BaseActivity {

    private Context mContext;
    private LinearLayout sdLinearLayout;
    /**
     * Created in initData and returned by setResult; its "path" extra is replaced only by a
     * successful pick.
     */
    private Intent resultIntent;
    /**
     * Registered in initView and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private BroadcastReceiver sdcardReceiverForRefreshSelection;
    private View sdcardView;
    /**
     * Set true only when a path was actually returned; it decides whether the success toast shows
     * before closing.
     */
    private boolean isSelectSdcard;
    /**
     * Read from the "source" extra; only the value "sdk" lets a click return a path.
     */
    private String source;
    /**
     * 游戏、应用安装包的显示选中值
     */
    private String result;

    /**
     * 点击之前记录的时间
     */
    private long firstTime = 0;

    /**
     * 回调返回的code值
     */
    private final int DETAIL_RESULT_CODE = 200;
    private final int SOFTSETTING_RESULT_CODE = 12306;
    private GameItem mGameItem;
    private List<StorageVolume> allStorages;
    /**
     * Used as a set: key and value are both the path of a volume a click found short of space.
     * Entries are dropped when their tile is removed, so its size stays comparable to
     * allStorages.size().
     */
    private HashMap<String, String> memoryNotEnoughPaths;
    /**
     * Becomes true once every listed volume has been marked short of space, and is never reset
     * afterwards.
     */
    private boolean allSpaceNotEnough;
    /**
     * Bytes needed, from the "size" extra; it stays 0 when the extra is absent, and 0 fits on any
     * volume.
     */
    private long size = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setWindowAnimations(R.style.sdcardDialogWindowAnim);
        mContext = SDcardActivity.this;
        // Extras are read first because the click listener depends on source, size and mGameItem.
        getDownKey();
        initView();
        setContentView(sdcardView);
        initData();

    }

    private void initData() {
        memoryNotEnoughPaths = new HashMap<String, String>();
        resultIntent = new Intent();

        // result has not been assigned yet, so this puts a null path; a successful click later
        // overwrites it through putExtras.
        resultIntent.putExtra("path",result);

        allStorages = StorageHelper.getAllStorages(true, getApplicationContext());

        drawItemViews();
    }

    private void initView()
    {
        // Touches outside the dialog do not close it, so a choice must come from a tile, back or
        // D-pad up.
        setFinishOnTouchOutside(false);

        // Start time for the click guard: clicks within 500 ms of this moment are ignored.
        firstTime = System.currentTimeMillis();
        sdcardView = View.inflate(SDcardActivity.this, R.layout.kyx_sdcard_dialog, null);
        sdLinearLayout = (LinearLayout) sdcardView.findViewById(R.id.kyx_sdcard_dialog_linearyout);

        registSdacrReceiver();

    }

    private void drawItemViews()
    {
        // The list index i gives the number in each writable tile's label; only the first tile
        // asks for initial focus.
        for(int i = 0;i < allStorages.size(); i++){
            StorageVolume storageVolume = allStorages.get(i);
            View sdcardItem = createSdcardItem(storageVolume,i);
            if(i==0)
            {
                sdcardItem.setFocusable(true);
                sdcardItem.setFocusableInTouchMode(true);
                sdcardItem.requestFocus();
            }
            // Scaling is applied before the view is attached, for both initial and inserted tiles.
            ViewUtils.relayoutViewHierarchy(sdcardItem,ViewUtils.SCALE);
            sdLinearLayout.addView(sdcardItem);
        }
    }

    /**
     * Diffs tiles against a fresh scan. Example: tiles [A,B,C] and B is ejected, so the rescan
     * gives [A,C]; pulloutSdcardOpertion yields [1], B's path leaves memoryNotEnoughPaths, and the
     * tile at index 1 is removed.
     */
    private void refreshItemViews(boolean isInsert)
    {
        allStorages.clear();
        allStorages = StorageHelper.getAllStorages(true, getApplicationContext());
        int childCount = sdLinearLayout.getChildCount();
        List<Integer> deleteViews = new ArrayList<Integer>();
        List<String> addViews = new ArrayList<String>();
        List<StorageVolume> addStorageVolume = new ArrayList<StorageVolume>();
        if(isInsert)
        {
            //向内存卡列表中添加时调用,childCount是新增项在列表中的起始index
            insertSdcardOperation(childCount,addViews,addStorageVolume);
            for(int i = 0; i < addViews.size(); i++){
                // New tiles are numbered after the existing ones: with 2 tiles shown, the first
                // new volume gets index 2 and the label suffix 3.
                View sdcardItem = createSdcardItem(addStorageVolume.get(i),(childCount+i));
                ViewUtils.relayoutViewHierarchy(sdcardItem,ViewUtils.SCALE);
                sdLinearLayout.addView(sdcardItem);
            }
        }else
        {
            pulloutSdcardOpertion(childCount,deleteViews);
            // 从后往前移除,避免前面的移除使后面的index错位
            for(int j = deleteViews.size() - 1; j >= 0; j--){
                Integer index = deleteViews.get(j);
                // Must run before removeViewAt, because it reads the tag of the view still at that
                // index.
                updateMemoryNotEnoughtPaths(index);
                sdLinearLayout.removeViewAt(index);
            }

        }
    }



    /**
     * A null child, meaning an index out of range, is skipped without touching the map.
     */
    private void updateMemoryNotEnoughtPaths(Integer index) {
        View childAt = sdLinearLayout.getChildAt(index);
        if (childAt!=null)
        {
            String curPath = (String) childAt.getTag();
            memoryNotEnoughPaths.remove(curPath);
        }
    }

    /**
     *向内存卡列表中添加时调用
     * @param childCount 列表中视图数量
     * @param addViews 要添加在列表中的路径集合
     */
    private void insertSdcardOperation(int childCount,List<String> addViews,List<StorageVolume> addStorageVolume)
    {
        // Membership is tested by comparing paths with every current tile's tag; unmatched volumes
        // are collected in scan order.
        for(int i = 0;i < allStorages.size(); i++)
        {
            StorageVolume storageVolume = allStorages.get(i);
            String curPath = storageVolume.file.getAbsolutePath();
            boolean isNeedInsert = true;
            for(int j = 0; j < childCount; j++)
            {
                View item = sdLinearLayout.getChildAt(j);
                String hasPath = (String)item.getTag();
                if(curPath.equals(hasPath))
                {
                    isNeedInsert = false;
                    break;
                }
            }
            if(isNeedInsert)
            {
                addViews.add(curPath);
                addStorageVolume.add(storageVolume);
            }
        }
    }

    /**
     *向内存卡列表中移除时调用
     * @param childCount 内存卡列表中视图数量
     * @param deleteViews 要移除的视图集合
     */
    private void pulloutSdcardOpertion(int childCount,List<Integer> deleteViews)
    {
        // Indices are gathered in ascending order, and the reverse removal loop relies on that
        // order.
        for(int i = 0; i < childCount; i++)
        {
            boolean isNeedDelete = true;
            View item = sdLinearLayout.getChildAt(i);
            String curPath = (String)item.getTag();
            for(StorageVolume storageVolume : allStorages)
            {
                String hasPath = storageVolume.file.getAbsolutePath();
                if(hasPath.equals(curPath))
                {
                    isNeedDelete = false;
                    break;
                }
            }
            if(isNeedDelete)
            {
                deleteViews.add(i);
            }
        }
    }

    /**
     * 创建内存卡选项视图
     * @param storageVolume
     * @param i
     * @return
     */
    private View createSdcardItem(StorageVolume storageVolume,Integer i)
    {
        // The absolute path becomes the tag, the single key shared by clicks, diffing and
        // memoryNotEnoughPaths.
        String path = storageVolume.file.getAbsolutePath();
        View sdcardItem = View.inflate(SDcardActivity.this, R.layout.item_kyx_sdcard_dialog, null);
        sdcardItem.requestFocus();
        sdcardItem.setOnClickListener(sdcardViewClickListener);
        RoundProgressBar roundProgressBar = (RoundProgressBar)sdcardItem.findViewById(R.id.item_kyx_sdcard_dialog_roundProgressBar);
        roundProgressBar.setMax(100);
        roundProgressBar.setProgress(getCurrentProgress(path));
        TextView cardTypeTextView = (TextView) sdcardItem.findViewById(R.id.item_kyx_sdcard_dialog_cardtype);
        TextView cardSizeTextView = (TextView) sdcardItem.findViewById(R.id.item_kyx_sdcard_dialog_cardSize);
        cardTypeTextView.setText(getSimpleSdcard(i,storageVolume));
        cardSizeTextView.setText(showSdcardSize(path));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(300, 300);
        layoutParams.leftMargin = ViewUtils.getScaleSize(50, SDcardActivity.this);
        // The tag must be set here, since both diff methods and the click listener cast it to
        // String.
        sdcardItem.setTag(path);
        sdcardItem.setLayoutParams(layoutParams);
        sdcardItem.setFocusable(true);
        sdcardItem.setFocusableInTouchMode(true);
        return sdcardItem;
    }

    /**
     * 获取内存卡进度条进度值
     *
     * @param path
     * @return
     */
    private float getCurrentProgress(String path) {
        // Used over total as a fraction, rounded to 4 decimals, then turned into a percent with
        // one decimal. Example: 3/7 = 0.428571 gives 0.4286, then 428.6 rounds to 429, which
        // returns 42.9. If total and available are both 0, 0/0 is NaN and Math.round gives 0.
        float currentProgress = getUsedMemorySize(path) / (float) getTotalMemorySize(path);
        float round = Math.round(currentProgress * 10000) / 10000f;
            /* 四舍五入获取带一位小数的数值 */
        float round2 = Math.round((round * 100) * 10) / 10f;
        return round2;
    }

    /**
     * 展示内存卡空间大小
     *
     * @param path
     * @return
     */
    private String showSdcardSize(String path) {

        // Both sizes go through Formatter.formatFileSize, so units and digits follow the
        // platform's formatting for the current locale.
        return "[ " + Formatter.formatFileSize(mContext, getUsedMemorySize(path)) + " / " + Formatter.formatFileSize(mContext, getTotalMemorySize(path)) + " ]";
    }

    private long getUsedMemorySize(String path) {
        long total = getTotalMemorySize(path);
        long availableSize = getAvailableMemorySize(path);
        // Each call queries total and available again; nothing is cached between the bar and the
        // label.
        long usedMemorySize = total-availableSize;
        return usedMemorySize;
    }

    private long getAvailableMemorySize(String path) {
        return MobileUtils.getAvailableMemorySize(path);
    }

    /**
     * 获取某个存储设备的总存储空间
     */
    private long getTotalMemorySize(String path) {
        return MobileUtils.getTotalMemorySize(path);
    }


    /**
     * 获取简短的内存卡名称
     *
     */
    private String getSimpleSdcard(Integer i,StorageVolume currentStorage) {
        Resources resources = getApplicationContext().getResources();

        // Read-only volumes get a fixed label. Writable ones get the save-space label plus the
        // 1-based list position, so position 0 reads "...1", and read-only volumes still take up a
        // number.
        if(currentStorage.isReadOnly()){
            return resources.getString(R.string.kyx_sdcard_only_read);
        }else{
            return resources.getString(R.string.kyx_sdcard_save_space)+(i+1);
        }

    }

    /**
     * 是否还有存储设备未被标记为空间不足
     *
     * @return
     */
    private boolean isAllCardMemoryEnough() {
        // Compares counts only: it returns true while fewer paths are marked than volumes are
        // listed.
        if (memoryNotEnoughPaths.size() != allStorages.size()) {
            return true;
        }
        return false;
    }

    /**
     * 注册内存卡插拔的广播
     */
    private void registSdacrReceiver() {

        sdcardReceiverForRefreshSelection = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Eject and removal both trigger the removal diff; only a mount adds tiles.
                if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
                    // 弹出
                    refreshItemViews(false);
                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    // 连接
                    refreshItemViews(true);
                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
                    // 移除
                    refreshItemViews(false);
                }
            }

        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.setPriority(1000);
        // Media broadcasts carry file-scheme data URIs, and without a data scheme this filter
        // would not match them.
        filter.addDataScheme("file");
        registerReceiver(sdcardReceiverForRefreshSelection, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(sdcardReceiverForRefreshSelection);
        sdcardReceiverForRefreshSelection = null;
    }


    private OnClickListener sdcardViewClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // firstTime is set once in initView and never updated, so only clicks in the first 500
            // ms after the view is built are dropped.
            if (System.currentTimeMillis() - firstTime > 500) {
                String tag = (String) v.getTag();
                // An empty tag skips every check and falls through to closing without a result.
                if (!TextUtils.isEmpty(tag)) {

                    StorageVolume storageVolume = getStorageVolume(tag);
                    if (storageVolume != null && storageVolume.isReadOnly()) {
                        MyToast.makeText_2(mContext, mContext.getResources().getString(R.string.kyx_sdcard_dialog_setting_readonly), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Once every volume is marked, each click shows the all-space toast and
                        // stops here.
                        if (allSpaceNotEnough && !isAllCardMemoryEnough()) {
                            MyToast.makeText_2(mContext, mContext.getResources().getString(R.string.kyx_sdcard_dialog_allspace_not_enough), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Any source other than "sdk", or too little free space, goes to the
                        // not-enough branch below.
                        if ("sdk".equals(source) && size <= getAvailableMemorySize(tag)){
                            Bundle bundle = new Bundle();
                            result = tag;
                            bundle.putString("path", result);
                            resultIntent.putExtras(bundle);
                            // The result carries the chosen path under "path" with code 200; the
                            // screen then closes below.
                            setResult(DETAIL_RESULT_CODE, resultIntent);
                            isSelectSdcard = true;
                        }else{
                            if (!memoryNotEnoughPaths.containsKey(tag)) {
                                memoryNotEnoughPaths.put(tag, tag);
                            }
                            try {
                                DownloadLogBean downloadLogBean = new DownloadLogBean(AnalyticsType.ROOT_DOWNLOAD_MODULE);
                                downloadLogBean.setDownloadPath(tag);
                                // available size
                                downloadLogBean.setStorageSize(MobileUtils.getAvailableMemorySize(tag));
                                // If no item extra was supplied, mGameItem is null; the exception
                                // this raises is caught so the toast still shows.
                                downloadLogBean.setLogSessionId(mGameItem.getLogSessionId());
                                downloadLogBean.setEventid(EventId.EVENT_DETAIL_SDCARD_NOTENOUGH);
                                downloadLogBean.setGameSize(mGameItem.getSize());
                                downloadLogBean.setTitle(mGameItem.getTitle());
                                downloadLogBean.setPackagename(mGameItem.getPackagename());
                                downloadLogBean.setVersionname(mGameItem.getVersion());
                                downloadLogBean.setVersioncode(mGameItem.getVersioncode());
                                StatisticsUtils.sendLog(getApplicationContext(), downloadLogBean, AnalyticsPolicy.REALTIME);
                            }catch (Throwable t){
                            }
                            MyToast.makeText_2(mContext, mContext.getResources().getString(R.string.kyx_sdcard_dialog_space_not_enough), Toast.LENGTH_SHORT).show();
                            // The flag is set only when the count of marked paths reaches the
                            // number of listed volumes.
                            if (memoryNotEnoughPaths.size() == allStorages.size()) {
                                allSpaceNotEnough = true;
                            }
                            // Returns without closing so the user can pick another volume.
                            return;
                        }
                    }
                }
                if (isSelectSdcard) {
                    MyToast.makeText_2(mContext, mContext.getResources().getString(R.string.kyx_sdcard_dialog_setting_set_success), Toast.LENGTH_SHORT).show();
                }
                // Reached after a successful pick or an empty tag; both close the screen.
                onBackPressed();
            }
        }
    };

    /**
     * Missing extras leave mGameItem null, source null and size 0.
     */
    private void getDownKey() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mGameItem = extras.getParcelable("item");
            source = extras.getString("source");
            size = extras.getLong("size");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // D-pad up closes the dialog, and the event is still passed to the superclass
            // afterwards.
            if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                onBackPressed();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The exit animation is set after finish so it applies to this closing transition.
        overridePendingTransition(R.anim.box_alpha, R.anim.dialog_tran_out);
    }

    private StorageVolume getStorageVolume(String tag) {
        StorageVolume storageRet = null;
        Iterator<StorageVolume> it = allStorages.iterator();
        while (it.hasNext()) {
            StorageVolume storage = it.next();
            // Tags hold the volume's absolute path, so the clicked volume is the one whose path
            // equals tag, or null when none does.
            if (storage.file.getAbsolutePath().equals(tag)){
                storageRet = storage;
                break;
            }
        }
        return storageRet;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
