/*
 * Shows scanned videos as a paged grid of eight per page, with a folder picker that limits which
 * folders are loaded. On start it either loads what UMVideoManager already holds, or clears that
 * store and runs AutoSearchTask. The task's onFound and onCompleted callbacks then rebuild
 * everything through cleanOldData, loadData and fillUpView, in that order. loadData fills
 * videoFolder, then fileList with checks restored from selDirSet, then the static videos list and
 * pageNums. The static nested adapter and PagerFragment read those two fields directly and map a
 * grid cell to videos[page * 8 + position]. Sorting by name, duration or last play reorders videos
 * in place and recreates the pager adapter, and the checked folders are saved to SharedPreferences
 * when the scan button is pressed.
 */
package com.um.player.hd.videos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.um.player.hd.R;
import com.um.player.hd.data.BitmapCache;
import com.um.player.hd.data.IVideo;
import com.um.player.hd.data.UMVideoManager;
import com.um.player.hd.player.UMVideoActivity;
import com.um.player.hd.update.VerUpdater;
import com.um.player.hd.util.IConstants;
import com.um.player.hd.util.NetUtil;
import com.um.player.hd.util.SDCardUtil;
import com.um.player.hd.util.VideoFileSortComparator;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * UMPlayer主界面
 */
public class UMHDDemoActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
        ISearchListener, IConstants, VerUpdater.IVerUpdaterListener {

    /**
     * Index of the page whose dot is currently left disabled. cleanOldData and showSelDirData
     * reset it to 0, and notifyDataSetChanged uses it to return to the same page.
     */
    private int curPageNum = 0;

    /**
     * Absolute folder paths from UMVideoManager, sorted by last path segment. fileList holds one
     * FileItem per entry, in the same order.
     */
    private List<String> videoFolder = new ArrayList<String>();

    /**
     * Static so the nested static adapter and PagerFragment can index it without a reference to
     * the activity. Its order is the order shown in the grid.
     */
    private static ArrayList<IVideo> videos = new ArrayList<IVideo>();

    /**
     * Running total that grows as folder lists are appended. It must be zeroed before each reload,
     * which cleanOldData and showSelDirData do, or the page count would include the earlier load.
     */
    private int videoNums = 0;

    /**
     * Static for the same reason as videos: VideoItmeAdapter compares its page number with it to
     * size the last page.
     */
    private static int pageNums = 0;

    private ListView dirListview;

    private FileItemAdapter dirAdapter = null;

    /**
     * Rows of the folder picker. Positions from the ListView click map straight into this list.
     */
    private ArrayList<FileItem> fileList = new ArrayList<FileItem>();

    private TextView selDirInfo;

    /**
     * Paths the user has checked. It survives cleanOldData, so checks can be restored after a
     * rescan, and saveSelDirPath persists it.
     */
    private HashSet<String> selDirSet = new HashSet<String>();

    private ViewPager viewPager;

    private MyFragmentAdapter fragmentAdapter;

    private ImageView settingView;

    private ImageView refreshView;

    private ImageView dirIndorView;

    private Button scanBtn;

    private Button cancelBtn;

    private AutoSearchTask autoSearchTask;

    private CustomProgressDialog progressDialog;

    private VerUpdater verUpdater;

    /**
     * 0 sorts by name, 1 by duration and 2 by last play time; sortVideoData switches on it.
     */
    private int sortIdx = 0;

    private ImageView nameSortBtn;

    private ImageView lengthSortBtn;

    private ImageView historySortBtn;

    private ImageView shadowView;

    private View dirView;

    private LinearLayout dotContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout);

        initView();
        // Must run before initData, because loading applies selDirSet to the folder rows.
        initSelDirData();
        initData();
        initVerUpdater();

        // 初始化变量
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Writes the continuous-playback default of 1 only when the key is missing, so a value
        // already stored is never overwritten.
        if (!pref.contains(KEY_PREFS_CONTINUOUS_PLAYBACK)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(KEY_PREFS_CONTINUOUS_PLAYBACK, 1);
            editor.commit();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only the history order is re-applied on return, and with false, so the pager is rebuilt
        // from the new order.
        if (sortIdx == 2) {
            sortVideoData(false);
        }
    }

    /**
     * 描述：从配置数据中获取已经选择的目录 <br>
     */
    private void initSelDirData() {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Stored as paths joined by ';' (see saveSelDirPath), and an empty string leaves selDirSet
        // empty. Example: "/a;/b" adds "/a" and "/b"; repeated paths collapse in the set.
        String selDirStr = sp.getString(KEY_PREFS_AUTO_SEARCH_PATH, "");

        if (!"".equals(selDirStr)) {

            String paths[] = selDirStr.split(";");
            if (paths != null) {
                for (String str : paths) {
                    selDirSet.add(str);
                }
            }
        }
    }

    private void initVerUpdater() {
        // Without a connection no update check runs and verUpdater stays null, which onBackPressed
        // checks before cancelling a download.
        if (!NetUtil.isNetConnected(this)) {
            return;
        }

        verUpdater = new VerUpdater(getApplicationContext(), this);
        verUpdater.execute();
    }

    private void initView() {
        viewPager = (ViewPager)findViewById(R.id.pager);

        // 按名称排序
        nameSortBtn = (ImageView)findViewById(R.id.name_sort_btn);
        // Each sort button gets both listeners, so gaining focus also sorts (see
        // onFocusChangeListener).
        nameSortBtn.setOnFocusChangeListener(onFocusChangeListener);
        nameSortBtn.setOnClickListener(onClickListener);

        // 按视频长度排序
        lengthSortBtn = (ImageView)findViewById(R.id.length_sort_btn);
        lengthSortBtn.setOnFocusChangeListener(onFocusChangeListener);
        lengthSortBtn.setOnClickListener(onClickListener);

        // 按浏览历史排序
        historySortBtn = (ImageView)findViewById(R.id.history_sort_btn);
        historySortBtn.setOnFocusChangeListener(onFocusChangeListener);
        historySortBtn.setOnClickListener(onClickListener);

        // 设置
        settingView = (ImageView)findViewById(R.id.setting_btn);
        settingView.setOnClickListener(onClickListener);

        // 刷新
        refreshView = (ImageView)findViewById(R.id.refresh_btn);
        refreshView.setOnClickListener(onClickListener);

        // 显示目录
        dirIndorView = (ImageView)findViewById(R.id.show_dir);
        dirIndorView.setOnClickListener(onClickListener);

        // 阴影
        shadowView = (ImageView)findViewById(R.id.shadow_layer);
        // The shadow layer sits over the grid while the folder panel is open and closes the panel
        // on an outside touch.
        shadowView.setOnTouchListener(onTouchListener);

        // 目录区域
        dirView = findViewById(R.id.dir_part);
        dirListview = (ListView)findViewById(R.id.listview);
        dirListview.setOnItemClickListener(onItemClickListener);

        selDirInfo = (TextView)findViewById(R.id.sel_info);

        scanBtn = (Button)findViewById(R.id.scan_btn);
        scanBtn.setOnClickListener(onClickListener);

        cancelBtn = (Button)findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(onClickListener);

        // 底部原点显示区域容器
        dotContainer = (LinearLayout)findViewById(R.id.dot_container);
    }

    private void initData() {

        // With stored data the view is filled at once; otherwise the scan starts and the view is
        // filled later from onFound or onCompleted.
        boolean isHaveData = isDatabaseHasData();

        if (isHaveData) {
            loadData();
            fillUpView();
        } else {
            exeAutoSearchTask();
        }
    }

    /**
     * Draws one dot per page, capped at ten, with the first dot disabled to mark page 0; each
     * dot's id is its index. Example: pageNums 3 gives three dots, and pageNums 25 gives ten.
     */
    private void initDotIndorView() {
        dotContainer.removeAllViews();

        int size = 10;

        if (pageNums >= 10) {
            size = 10;
        } else {
            size = pageNums;
        }

        for (int i = 0; i < size; i++) {
            ImageView img = new ImageView(this);
            img.setId(i);
            img.setImageResource(R.drawable.dot_indicator);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);

            img.setLayoutParams(params);

            if (i == 0) {
                img.setEnabled(false);
            } else {
                img.setEnabled(true);
            }

            dotContainer.addView(img, params);
        }
    }

    private void initPageView() {
        // With no pages no adapter is set, so fragmentAdapter keeps its previous value.
        if (pageNums > 0) {

            fragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(), pageNums);

            viewPager.setAdapter(fragmentAdapter);
            viewPager.setOnPageChangeListener(this);
        }
    }

    private void initDirView() {
        showSelDirInfo();

        dirAdapter = new FileItemAdapter(this, fileList);
        dirListview.setAdapter(dirAdapter);
    }

    /**
     * Order matters: loadDirData builds rows from videoFolder, and loadVideoData reads the checks
     * those rows received.
     */
    public void loadData() {
        initVideoDirs();

        loadDirData();

        loadVideoData();
    }

    /**
     * Must follow loadData, since the page count and fileList come from it.
     */
    public void fillUpView() {
        initPageView();

        initDotIndorView();

        initDirView();
    }

    public void initVideoDirs() {
        // Asks the manager again rather than relying on initData, so a reload with an empty store
        // clears the folder list.
        boolean isHaveData = isDatabaseHasData();

        if (isHaveData) {
            Collection<String> dirs = UMVideoManager.getDefault().getAllUMVideoDir(
                    getContentResolver());

            int size = dirs.size();
            String[] videoDirs = new String[size];
            Iterator<String> is = dirs.iterator();

            for (int i = 0; i < size; i++) {
                videoDirs[i] = is.next();
            }

            // 按目录名排序
            Arrays.sort(videoDirs, new Comparator<String>() {
                public int compare(String obj1, String obj2) {

                    String s = obj1.substring(obj1.lastIndexOf("/") + 1);
                    String s1 = obj2.substring(obj2.lastIndexOf("/") + 1);
                    return (Collator.getInstance(Locale.CHINESE)).compare(s, s1);

                }
            });

            videoFolder.clear();
            videoFolder.addAll(Arrays.asList(videoDirs));
        } else {
            if (videoFolder.size() > 0) {
                videoFolder.clear();
            }
        }
    }

    public void loadDirData() {

        // With no folders, fileList keeps its current rows.
        if (videoFolder.size() > 0) {
            if (fileList.size() > 0) {
                fileList.clear();
            }

            for (String path : videoFolder) {
                FileItem item = new FileItem(path);
                fileList.add(item);
            }

            // Checks from selDirSet are applied only after every row exists.
            updateSelDirItem();
        }
    }

    public void loadVideoData() {

        if (videoFolder.size() > 0) {
            // Frees the cached thumbnails of the current list before dropping it.
            BitmapCache.clearVideos(videos);
            videos.clear();

            // An empty selection, or one whose folders are all gone, loads videos from every
            // folder. Otherwise only checked items are used, and their checks come from
            // updateSelDirItem.
            boolean isChecked = false;
            for (FileItem item : fileList) {
                isChecked = isChecked || item.isChecked();
            }
            if (selDirSet.size() <= 0 || !isChecked) {
                for (String path : videoFolder) {
                    ArrayList<IVideo> dirVideos = UMVideoManager.getDefault().getDirUMVideosList(
                            path);

                    if (dirVideos != null) {
                        videoNums += dirVideos.size();
                        videos.addAll(dirVideos);
                    }
                }
            } else {
                for (FileItem item : fileList) {

                    if (item.isChecked()) {
                        String path = item.getPath();

                        ArrayList<IVideo> dirVideos = UMVideoManager.getDefault()
                                .getDirUMVideosList(path);

                        if (dirVideos != null) {
                            videoNums += dirVideos.size();
                            videos.addAll(dirVideos);
                        }
                    }
                }
            }

            // true sorts in place without recreating the pager, because fillUpView builds it
            // afterwards. With sortIdx 1 this call also flips the duration direction.
            sortVideoData(true);

            // Eight videos per page, rounded up: 17 videos give 2 full pages plus 1, so pageNums
            // is 3, while 16 give exactly 2.
            int temp = videoNums / 8;
            pageNums = temp + (videoNums % 8 > 0 ? 1 : 0);
        }
    }

    /**
     * 根据上次选择的目录更新目录项状态
     */
    public void updateSelDirItem() {

        // Matches each saved path against every row; saved paths with no row are ignored, and
        // checks are only set here, never cleared.
        if (selDirSet.size() > 0) {
            for (String path : selDirSet) {

                for (int i = 0; i < fileList.size(); i++) {
                    FileItem item = fileList.get(i);

                    if (path.equals(item.getPath())) {
                        item.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * 获得焦点时触发点击<br>
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        // Moving focus onto a sort button, for example with a D-pad, clicks it, so each focus
        // change re-sorts. For the duration button this also flips the direction.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.performClick();
            }
        }
    };

    /**
     * ListView 列表项点击事件<br>
     *
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        // Toggles the row and updates selDirSet to match. Nothing is saved here, only in
        // showSelDirData, and cancelSelectedDir leaves these changes in memory.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            FileItem item = fileList.get(position);
            boolean isChecked = false;

            if (item.isChecked()) {
                delSelectedItem(position);
                isChecked = false;
            } else {
                addSelectedItem(position);
                isChecked = true;
            }

            item.setChecked(isChecked);
            UMHDDemoActivity.this.showSelDirInfo();

            if (dirAdapter != null) {
                dirAdapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * 阴影层触摸事件<br>
     *
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true for every touch, so the shadow swallows input meant for the views
            // beneath it. Example: screen width 1280 and panel width 400, so any x below 880
            // closes the panel.
            if (dirView.getVisibility() == View.VISIBLE) {

                // 如果Touch点在右侧视频目录显示区域内，则什么也不做
                if (event.getX() < getResources().getDisplayMetrics().widthPixels
                        - dirView.getWidth()) {
                    hideDirView();
                }
            }

            return true;
        }
    };

    /**
     * 按钮点击事件<br>
     * views<br>
     *
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        // One listener serves every button; the view id selects the action.
        public void onClick(View view) {
            int id = view.getId();

            switch (id) {
            case R.id.name_sort_btn:
                // 按名称排序
                sortIdx = 0;
                sortVideoData(false);
                break;

            case R.id.length_sort_btn:
                // 按时长排序
                sortIdx = 1;
                sortVideoData(false);
                break;

            case R.id.history_sort_btn:
                // 按浏览记录排序
                sortIdx = 2;
                sortVideoData(false);
                break;

            case R.id.show_dir:
                // 显示视频文件目录区域
                showDirView();
                break;

            case R.id.refresh_btn:
                // 刷新
                refreshData();
                break;

            case R.id.setting_btn:
                // 打开设置界面
                showSettingView();
                break;

            case R.id.scan_btn:
                // 调入已选择目录中的视频文件
                showSelDirData();
                break;

            case R.id.cancel_btn:
                // 关闭目录选择区域
                cancelSelectedDir();
                break;

            default:
                break;
            }
        }
    };

    /**
     * 增加选择的目录数据<br>
     *
     *
     * @param position
     */
    public void addSelectedItem(int position) {
        // position is a fileList index; adding a path already in the set changes nothing.
        String path = fileList.get(position).getPath();
        selDirSet.add(path);
    }

    /**
     * 删除选择的目录数据<br>
     *
     *
     * @param position
     */
    public void delSelectedItem(int position) {
        String path = fileList.get(position).getPath();
        selDirSet.remove(path);
    }

    /**
     * 保存选择的目录名
     */
    public void saveSelDirPath() {
        // Joins paths with ';' and drops the trailing one: {"/a", "/b"} becomes "/a;/b;", then
        // "/a;/b". Order follows HashSet iteration, and an empty set stores "", which
        // initSelDirData reads as no selection.
        String selDirPathStr = "";

        if (selDirSet.size() > 0) {
            for (String str : selDirSet) {
                selDirPathStr = selDirPathStr + str + ";";
            }

            selDirPathStr = selDirPathStr.substring(0, selDirPathStr.length() - 1);
        }

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PREFS_AUTO_SEARCH_PATH, selDirPathStr);
        // Also sets the auto-scan flag to true each time a selection is saved.
        editor.putBoolean(KEY_PREFS_AUTO_SCAN, true);
        editor.commit();
    }

    /**
     * 显示文件目录信息<br>
     *
     */
    public void showSelDirInfo() {
        // Counts checked rows rather than selDirSet, so saved paths with no row are not counted.
        int count = 0;

        for (FileItem item : fileList) {
            if (item.isChecked()) {
                count++;
            }
        }

        if (count == 0) {
            selDirInfo.setText("");
        } else {
            // The count is shown in red through Html.fromHtml.
            String selInfo = "已选择 " + "<font color='#BC2C2C'>" + count + "</font>" + "个文件夹";
            selDirInfo.setText(Html.fromHtml(selInfo));
        }
    }

    /**
     * 设置页面滑动底图原点<br>
     *
     *
     * @param pos
     */
    private void setCurDot(int pos) {
        // Dots exist only for pages 0 to 9, and the current page's dot is the disabled one. Inside
        // that range it re-enables the old dot and disables the new, so going from 2 to 5 enables
        // dot 2 and disables dot 5. Going from page 9 to 10 only re-enables dot 9.
        if (curPageNum != pos) {
            if (pos >= 10) {
                // 第10个页面
                if (curPageNum == 9 && pos == 10) {
                    ImageView img = (ImageView)dotContainer.getChildAt(curPageNum);
                    img.setEnabled(true);
                }

                curPageNum = pos;
            } else {
                if (curPageNum < 10) {
                    ImageView img = (ImageView)dotContainer.getChildAt(curPageNum);
                    img.setEnabled(true);
                }

                ImageView curImg = (ImageView)dotContainer.getChildAt(pos);
                curImg.setEnabled(false);

                curPageNum = pos;
            }
        }
    }

    /**
     * 清除就数据<br>
     *
     *
     *
     */
    public void cleanOldData() {
        // Clears views, counters and lists together, releasing thumbnails before videos is
        // cleared. selDirSet is kept so the checks return after a reload.
        viewPager.removeAllViews();
        dotContainer.removeAllViews();

        pageNums = 0;
        videoNums = 0;
        curPageNum = 0;

        BitmapCache.clearVideos(videos);
        videos.clear();
        videoFolder.clear();
        fileList.clear();

        selDirInfo.setText("");
    }

    /**
     * 刷新调入新的数据 <br>
     * 描述：清除旧数据并重新搜索视频 <br>
     */
    public void refreshData() {
        // The scan's callbacks load the data and fill the view afterwards.
        cleanOldData();
        exeAutoSearchTask();
    }

    /**
     * 显示新选时的目录数据 <br>
     * 描述：调入已勾选目录中的视频并保存所选目录 <br>
     */
    public void showSelDirData() {

        this.hideDirView();

        // Collects the checked rows; with none checked it falls back to every folder, as
        // loadVideoData does.
        ArrayList<String> paths = new ArrayList<String>();

        for (FileItem item : this.fileList) {
            if (item.isChecked()) {
                paths.add(item.getPath());
            }
        }

        viewPager.removeAllViews();
        dotContainer.removeAllViews();

        pageNums = 0;
        videoNums = 0;
        curPageNum = 0;
        videos.clear();

        if (paths.size() < 1) {
            for (String path : videoFolder) {
                ArrayList<IVideo> dirVideos = UMVideoManager.getDefault().getDirUMVideosList(path);

                if (dirVideos != null) {
                    videoNums += dirVideos.size();
                    videos.addAll(dirVideos);
                }
            }
        } else {
            for (String path : paths) {
                ArrayList<IVideo> dirVideos = UMVideoManager.getDefault().getDirUMVideosList(path);
                if (dirVideos != null) {
                    videoNums += dirVideos.size();
                    videos.addAll(dirVideos);
                }
            }
        }

        sortVideoData(true);

        // Same rounding as loadVideoData: 9 videos give pageNums 2.
        int temp = videoNums / 8;
        pageNums = temp + (videoNums % 8 > 0 ? 1 : 0);

        this.initPageView();
        this.initDotIndorView();

        // Saved after the view is rebuilt, so initSelDirData reuses this choice on the next start.
        saveSelDirPath();
    }

    /**
     * 取消新选择的目录数据<br>
     *
     */
    public void cancelSelectedDir() {
        // Only hides the panel; rows changed before cancelling keep their state and selDirSet
        // until the next scan or load.
        this.hideDirView();
    }

    /**
     * 数据刷新<br>
     *
     */
    public void notifyDataSetChanged() {
        // MyFragmentAdapter fixes its page count when built, so a new one is created with the
        // current pageNums instead of notifying the old one. Skipped until initPageView has made
        // an adapter.
        if (fragmentAdapter != null) {
            viewPager.removeAllViews();
            fragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(), pageNums);
            viewPager.setAdapter(fragmentAdapter);
            // Jumps back to curPageNum without animation, so a re-sort keeps the user on the same
            // page.
            switchPage(curPageNum);
        }
    }

    /**
     * 视频文件排序<br>
     *
     *
     * @param isSortDataOnly
     */
    public void sortVideoData(boolean isSortDataOnly) {
        // 0, 1 and 2 pick name, duration and last-play order, and any other value leaves videos
        // unchanged. isSortDataOnly true only reorders; false also rebuilds the pager.
        switch (sortIdx) {
        case 0:
            sortDataForName();
            break;

        case 1:
            sortDataForLength();
            break;

        case 2:
            sortDataForHistory();
            break;

        default:
            break;
        }

        if (!isSortDataOnly) {
            notifyDataSetChanged();
        }
    }

    public void sortDataForName() {
        // VideoFileSortComparator decides the name order.
        Collections.sort(videos, new VideoFileSortComparator());
    }

    /**
     * Direction of the next duration sort: true puts the longest first, and each call flips it.
     */
    private boolean lengthSortIdx = true;

    public void sortDataForLength() {
        Collections.sort(videos, new Comparator<IVideo>() {

            @Override
            public int compare(IVideo obj1, IVideo obj2) {
                // Compares durations by their difference cast to int, negated for the descending
                // case.
                return lengthSortIdx ? (int)-(obj1.getDuration() - obj2.getDuration()) : (int)(obj1
                        .getDuration() - obj2.getDuration());
            }
        });

        // Flipped after sorting, so calls alternate: durations 3, 1, 2 become 3, 2, 1, then 1, 2,
        // 3 on the next call.
        if (lengthSortIdx) {
            lengthSortIdx = false;
        } else {
            lengthSortIdx = true;
        }
    }

    public void sortDataForHistory() {
        Collections.sort(videos, new Comparator<IVideo>() {

            @Override
            public int compare(IVideo obj1, IVideo obj2) {

                // Last play time is held as a numeric string, and null counts as 0, so
                // never-played videos sort last. A string that is not a number makes
                // Long.parseLong throw.
                long date1 = obj1.getLastPlayTime() == null ? 0 : Long.parseLong(obj1
                        .getLastPlayTime());

                long date2 = obj2.getLastPlayTime() == null ? 0 : Long.parseLong(obj2
                        .getLastPlayTime());

                long rs = -(date1 - date2);

                // Returns only the sign of the negated difference, so the newest play comes first.
                // Times 100 and 300 give rs = 200 and return 1, placing 300 before 100.
                return rs > 0 ? 1 : (rs < 0 ? -1 : 0);
            }
        });
    }

    /**
     * 设置<br>
     *
     */
    public void showSettingView() {
        SettingDialog dialog = new SettingDialog(this);

        dialog.show();
    }

    /**
     * 显示目录选择<br>
     *
     */
    public void showDirView() {
        // The shadow is shown along with the panel so it covers the grid while the panel is open.
        showShadowLayer(true);
        showDirPart(true);
    }

    /**
     * 隐藏目录选择<br>
     *
     */
    public void hideDirView() {
        showShadowLayer(false);
        showDirPart(false);
    }

    /**
     * 显示阴影部分<br>
     *
     *
     * @param isShow
     */
    public void showShadowLayer(boolean isShow) {
        if (isShow) {
            shadowView.setVisibility(View.VISIBLE);
        } else {
            shadowView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示目录区<br>
     *
     *
     * @param isShow
     */
    public void showDirPart(boolean isShow) {
        if (isShow) {
            dirView.setVisibility(View.VISIBLE);
        } else {
            dirView.setVisibility(View.GONE);
        }
    }

    /**
     * 页面切换<br>
     *
     *
     * @param position
     */
    public void switchPage(int position) {
        viewPager.setCurrentItem(position, false);
    }

    /**
     * 数据库中是否有数据<br>
     *
     * @return
     */
    public boolean isDatabaseHasData() {
        // initData and initVideoDirs both rely on this to choose between loading and clearing.
        return UMVideoManager.getDefault().isHaveData();
    }

    /**
     * 自动搜索数据<br>
     *
     */
    public void exeAutoSearchTask() {
        // The progress dialog appears before the scan starts, so cancelling it can stop the task.
        showProgressBar();

        // Stored video data is cleared before each scan, so the results come only from this scan.
        UMVideoManager.getDefault().clealAllData();

        autoSearchTask = new AutoSearchTask(this);
        autoSearchTask.setSearchListener(this);
        // Scans from the root SDCardUtil gives, reporting back through onFound, onCompleted and
        // onError on this activity.
        autoSearchTask.execute(SDCardUtil.getScanningPath());
    }

    /**
     * 显示进度条<br>
     *
     */
    public void showProgressBar() {
        progressDialog = new CustomProgressDialog(this);
        // Cancelable, so dismissing it stops the scan through terminate.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                if (autoSearchTask != null) {
                    autoSearchTask.terminate();
                }

            }
        });

        progressDialog.show();
    }

    /**
     * 隐藏进度条<br>
     *
     */
    public void hideProgressBar() {
        // progressDialog is null before the first scan.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void onPageScrollStateChanged(int state) {

    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only pages that have a dot (the first ten) update the indicator; later pages leave
     * curPageNum at the last dotted page.
     */
    public void onPageSelected(int position) {
        // 设置原点
        if (dotContainer.getChildAt(position) != null) {
            setCurDot(position);
        }
    }

    /**
     * Counts onFound calls since the last partial rebuild.
     */
    int tipCount = 0;

    public void onFound(String tip) {

        // 仅在tip有值的情况下进行Toast处理
        if (!"".equals(tip)) {
            Toast.makeText(this, R.string.scanning_video_info, Toast.LENGTH_SHORT).show();
        }

        // 界面刷新优化点
        tipCount++;

        // Every 16th call rebuilds the whole view from what the scan has stored so far, for
        // example after calls 16, 32 and 48. Other calls only show the toast.
        if (tipCount == 16) {
            tipCount = 0;
            cleanOldData();
            loadData();
            fillUpView();
        }
    }

    /**
     * 视频数据加载结束时触发<br>
     * 描述：对UI界面进行相应的填充<br>
     */
    public void onCompleted() {
        // The progress dialog is hidden first, then the view is fully rebuilt from the finished
        // store.
        this.hideProgressBar();

        // 界面刷新优化点
        cleanOldData();
        loadData();
        fillUpView();
    }

    public void onError() {
        hideProgressBar();
        Toast.makeText(this, getString(R.string.searching_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * 系统级返回事件处理<br>
     */
    @Override
    public void onBackPressed() {

        // Back first closes the folder panel; only when it is closed does back ask to quit.
        if (dirView.getVisibility() == View.VISIBLE) {
            // 隐藏目录区域
            hideDirView();
        } else {
            // 程序级停止后退
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setIcon(R.drawable.icon_hd);
            dialogBuilder.setTitle(R.string.app_name);
            dialogBuilder.setMessage(R.string.confirm_quit);
            dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // verUpdater is null when there was no network at start.
                    if (verUpdater != null) {
                        verUpdater.cancelDownApk();
                    }

                    // 结束应用
                    finish();
                }
            });

            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 什么也不做
                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }

    }

    @Override
    public void onNewVer(boolean hasException, boolean isFound, final boolean isForce,
            String tip) {

        if (isFound) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.icon_hd);
            builder.setTitle(R.string.app_name);

            // Not cancelable, so one of the two buttons must be chosen.
            builder.setCancelable(false);

            if (isForce) {
                Toast.makeText(this, getString(R.string.enforce_upgrade_tip), Toast.LENGTH_LONG)
                        .show();
            }

            builder.setMessage(tip);
            builder.setPositiveButton(getString(R.string.update_now), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    verUpdater.startDownApk();
                }
            });

            builder.setNegativeButton(getString(R.string.update_later), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // For a forced update, declining stops any running scan, closes this activity
                    // and opens the home screen. For an optional update the dialog just closes.
                    if (isForce) {
                        if (autoSearchTask != null) {
                            autoSearchTask.cancel(true);

                            autoSearchTask.terminate();

                            // 隐藏搜索进度条
                            hideProgressBar();
                        }

                        // 结束应用
                        UMHDDemoActivity.this.finish();

                        // 回到象主屏界面
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        UMHDDemoActivity.this.startActivity(intent);
                    }
                }
            });

            builder.show();
        }
    }

    /**
     * 视频文件预览图适配器<br>
     */
    public static class VideoItmeAdapter extends BaseAdapter {

        /**
         * Page index this adapter shows; item position p maps to videos[num * 8 + p].
         */
        private int num;

        private LayoutInflater inflater;

        public VideoItmeAdapter(Context context, int num) {
            this.num = num;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Full pages show 8, and the last page (num + 1 >= pageNums) shows the remainder, where 0
         * means a full 8. Example: with 17 videos page 2 shows 17 % 8 = 1, and with 16 videos page
         * 1 shows 8.
         */
        public int getCount() {
            int counts = 8;

            if (videos.size() == 0) {
                counts = 0;
            } else {
                if ((num + 1) >= pageNums) {
                    counts = videos.size() % 8;
                    counts = counts == 0 ? 8 : counts;
                }
            }

            return counts;
        }

        public Object getItem(int position) {
            // The position itself is the item; getView looks the video up in the shared list.
            return position;
        }

        public long getItemId(int position) {

            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Reuses the holder stored on a recycled view, which avoids inflating and calling
            // findViewById again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pager_item, null);
                holder.videoThumbnail = (ImageView)convertView.findViewById(R.id.video_img);
                holder.videoName = (TextView)convertView.findViewById(R.id.video_name);
                holder.videoLength = (TextView)convertView.findViewById(R.id.video_length);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            IVideo video = videos.get(num * 8 + position);

            Bitmap videoThumbanil = video.getThumbnail();

            // Falls back to a default image when the video has no thumbnail.
            if (videoThumbanil != null) {
                holder.videoThumbnail.setImageBitmap(videoThumbanil);
            } else {
                holder.videoThumbnail.setImageResource(R.drawable.video_def);
            }

            holder.videoName.setText(video.getName().trim());

            // Shows the last-played position in blue, a slash, then the total length, through
            // Html.fromHtml.
            String lengthInfo = "<font color='#359BD8'>" + video.getFormattedLastPlayDuration()
                    + "</font>" + "/" + video.getFormattedDuration();
            holder.videoLength.setText(Html.fromHtml(lengthInfo));

            return convertView;
        }

        class ViewHolder {
            ImageView videoThumbnail;

            TextView videoName;

            TextView videoLength;
        }
    }

    /**
     * The page count is fixed at construction, and each page is a PagerFragment created for its
     * position.
     */
    public static class MyFragmentAdapter extends FragmentStatePagerAdapter {
        private int pagerCount;

        public MyFragmentAdapter(FragmentManager fm, int pagerCount) {
            super(fm);
            this.pagerCount = pagerCount;
        }

        @Override
        public Fragment getItem(int position) {
            return PagerFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return pagerCount;
        }
    }

    public static class PagerFragment extends Fragment {

        /**
         *
         * @param num
         *            相关数据显示的页面标记编号
         * @return
         */
        static PagerFragment newInstance(int num) {
            // The page number goes into the arguments, so a fragment the FragmentManager recreates
            // still knows its page.
            PagerFragment fragment = new PagerFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            fragment.setArguments(args);

            return fragment;
        }

        private int num;

        private VideoItmeAdapter adapter;

        private GridView gridView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // num is -1 when no arguments were set.
            num = getArguments() != null ? getArguments().getInt("num") : -1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.pager_layout, container, false);
            gridView = (GridView)view.findViewById(R.id.gridview);
            gridView.setOnItemClickListener(gridItemListener);

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Built here because the adapter needs the activity as context and the grid made in
            // onCreateView.
            adapter = new VideoItmeAdapter(getActivity(), num);
            gridView.setAdapter(adapter);
        }

        @Override
        public void onResume() {
            super.onResume();

            // Redraws when the fragment resumes, so text read from the shared videos list shows
            // current values, for example after returning from the player that goToPlayVideo
            // starts.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        private AdapterView.OnItemClickListener gridItemListener = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToPlayVideo(position);
            }
        };

        public void goToPlayVideo(int position) {
            // Uses the same num * 8 + position mapping as the adapter, and passes the path to
            // UMVideoActivity under KEY_INTENT_PATH.
            String path = videos.get(num * 8 + position).getPath();

            Intent intent = new Intent(getActivity(), UMVideoActivity.class);
            intent.putExtra(KEY_INTENT_PATH, path);
            startActivity(intent);
        }
    }
}
