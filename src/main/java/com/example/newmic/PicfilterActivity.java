/*
 * Lets the user pick images from the device and returns them to the caller, or takes a camera
 * photo instead. A background thread queries MediaStore for JPG and PNG files and groups them by
 * folder, then a handler message builds a two-page pager: page 0 lists folders, page 1 shows a
 * grid of one folder's images. Each checked image gets a thumbnail in a horizontal strip, up to a
 * maximum count, and the send button returns the chosen paths. Most state sits in static fields,
 * so the static fragment class reaches the activity through them and through instance. onCreate
 * must run initFromIntent, initViews and setListeners in that order before loading starts.
 */
package com.example.newmic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.newmic.adapter.GridViewAdapter;
import com.example.newmic.util.ImageManager;
import com.example.newmic.util.MyViewPager;
import com.example.newmic.util.SelectImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static views and adapters here are shared with MyFragment, which has no reference to its
 * activity except the static instance field.
 */
public class PicfilterActivity extends FragmentActivity {

    /**
     * Gates the Log.e calls in collectImages and MyFragment.
     */
    private  static boolean debugEnabled = false;
    /**
     * Shared by both fragment pages: each onCreateView overwrites it, so its value reflects
     * whichever page built its view most recently.
     */
    static int fragmentNum;

    /**
     * The live activity: the handler drops messages when this differs from itself, and onDestroy
     * clears it only while it still points at the activity being destroyed.
     */
    public static PicfilterActivity instance;

    static MyViewPager viewPager;
    static private Button leftButton;
    private Button rightButton;
    private TextView titleText;
    private static LinearLayout sendLayout;
    private static TextView sendNumText;
    private TextView sendNameText;

    private Intent mIntent;

    public static Context appContext;
    /**
     * Only the DATA column of this projection is read in collectImages.
     */
    String[] queryProjection = new String[] {MediaStore.Images.ImageColumns.DATA,MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.TITLE,MediaStore.Images.ImageColumns.DISPLAY_NAME};
    public static String[] thumbColumns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
    public static String[] mediaColumns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};


    /**
     * Maps a folder path ending in "/" to the image paths in it, in cursor order (most recently
     * modified first); filled on the loader thread.
     */
    private static HashMap<String, ArrayList<String>> map;
    /**
     * Folder keys in the order first seen; a list row position indexes this list both in
     * MyListPisAdapter and in the folder click handler.
     */
    private static ArrayList<String> stringList;
    private static MyListPisAdapter listAdapter ;
    private static Animation shakeAnimation;
    private static ArrayList<String> pickedPaths = new ArrayList<String>() ;
    /**
     * Ordered list of chosen paths, replaced by the intent's "dataList" extra; the same list
     * object is handed to GridViewAdapter and returned on send.
     */
    private static ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * Defaults to 9 and is overridden only by a non-zero max count; being static, an override
     * carries into later instances of the activity.
     */
    private static int maxSelectCount = 9;
    /**
     * When true on API 19 and up, the status bar is made translucent and status_view is sized to
     * the status bar height.
     */
    public static boolean translucentStatus = false;
    //图标
    private SelectImageInfo selectInfo;
    private static GridViewAdapter gridViewAdapter;
    private LinearLayout selectedImageLayout;
    private HorizontalScrollView selectedScrollView;
    //相机
    private Uri cameraUri;
    public String cameraDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.example.album/image/";
    private String cameraPath = "";
    /**
     * Used both for the runtime permission request and as the request code of the settings screen.
     */
    private static int cameraRequestCode = 110;

    private  MyAdapter pagerAdapter;
    /**
     * Links a selected path to its strip thumbnail; removeSelected tests membership here, not in
     * selectedPaths.
     */
    private HashMap<String,ImageView> selectedViews = new HashMap<String, ImageView>();
    /**
     * Runs on the main thread; message 1 is sent by loadImages once scanning ends, so the pager
     * adapter is built only after map and stringList are filled.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages meant for an activity that has been replaced, since the static
            // viewPager now belongs to the newer one.
            if (instance != PicfilterActivity.this) {
                return;
            }
            switch (msg.what){
                case 1:
                    // Page 1 is shown first, and message 2 moves back to page 0 300 ms later;
                    // building page 1 assigns gridViewAdapter, which folder clicks and strip
                    // thumbnail clicks use.
                    pagerAdapter = new MyAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(1);
                    sendEmptyMessageDelayed(2,300);
                    break;
                case 2:
                    viewPager.setCurrentItem(0);
                    break;
            }

        }


    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag is added before initFromIntent calls setContentView.
        if(translucentStatus) {
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) { //KITKAT为4.4版本
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //透明状态栏后会入侵屏幕
            }
        }
        appContext=getApplicationContext();
        instance = this;
        initFromIntent();
        // status_view can only be found after the content view is set, so this runs after
        // initFromIntent.
        if(translucentStatus) {
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) { //KITKAT为4.4版本
                View statusView = findViewById(R.id.status_view);
                if (statusView != null) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
                    statusView.setBackgroundColor(getResources().getColor(R.color.title_bg_color));
                }
            }
        }
        initViews();
        // selectedPaths is null when the intent has no "dataList"; restoreSelectedViews already
        // skipped it, and an empty list is needed for toggling and GridViewAdapter.
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<String>();
        }
        setListeners();

        // Scanning runs off the main thread; its results reach the UI only through handler message
        // 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadImages();
            }
        }).start();


    }

    /**
     * Reads the platform "status_bar_height" dimension; returns 0 if the resource is not found.
     */
    public int getStatusBarHeight(){
        int statusBarHeight = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * requestWindowFeature must precede setContentView. The intent must carry a SelectImageInfo
     * under "select_image_info", because it is dereferenced without a null check, and a max count
     * of 0 keeps the current limit.
     */
    public void initFromIntent() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.picfilter);
        selectInfo=new SelectImageInfo();
        mIntent=getIntent();
        selectedPaths=mIntent.getStringArrayListExtra("dataList");
        selectInfo=(SelectImageInfo)mIntent.getSerializableExtra("select_image_info");
        if(selectInfo.getMaxCount()!=0){
            maxSelectCount=selectInfo.getMaxCount();
        }
    }

    /**
     * map and stringList are recreated on each creation. restoreSelectedViews needs
     * selectedImageLayout and sendNumText, so those are looked up first.
     */
    public void initViews() {
        map = new HashMap<String, ArrayList<String>>();
        stringList = new ArrayList<String>();

        selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
        sendLayout = (LinearLayout) findViewById(R.id.send_button);
        sendNumText = (TextView) findViewById(R.id.send_num_text);
        sendNameText=(TextView)findViewById(R.id.send_name_text);
        viewPager = (MyViewPager) findViewById(R.id.filterPager);
        leftButton = (Button) findViewById(R.id.img_title_left_btn);
        rightButton = (Button) findViewById(R.id.img_title_right_btn);
        titleText=(TextView)findViewById(R.id.img_title_textview);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        restoreSelectedViews();

        listAdapter = new MyListPisAdapter();
        selectedScrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
        // A null or empty title falls back to the default album title.
        if(selectInfo.getTitle()==null||selectInfo.getTitle().equalsIgnoreCase("")){
            titleText.setText("相册");
        }
        else{
            titleText.setText(selectInfo.getTitle());
        }
        // The left button is hidden only when neither a background nor a text is given; with text
        // but no background it gets btn_common.
        if (selectInfo.getLeftButtonBackground() == 0 && (selectInfo.getLeftButtonText() == null || selectInfo.getLeftButtonText().equalsIgnoreCase(""))){
            leftButton.setVisibility(View.GONE);
        }
        else{
            leftButton.setVisibility(View.VISIBLE);
            if(selectInfo.getLeftButtonBackground()!=0){
                leftButton.setBackgroundResource(selectInfo.getLeftButtonBackground());
            }
            else{
                leftButton.setBackgroundResource(R.drawable.btn_common);
            }
            if(selectInfo.getLeftButtonText()==null||selectInfo.getLeftButtonText().equalsIgnoreCase("")){
            }
            else{
                leftButton.setText(selectInfo.getLeftButtonText());
            }
        }
        // With any non-zero right button background, the camera drawable is used rather than the
        // given resource; with neither background nor text the button is hidden.
        if (selectInfo.getRightButtonBackground() == 0 && (selectInfo.getRightButtonText() == null || selectInfo.getRightButtonText().equalsIgnoreCase(""))){
            rightButton.setVisibility(View.GONE);
        }
        else{
            rightButton.setVisibility(View.VISIBLE);
            if(selectInfo.getRightButtonBackground()!=0){
                rightButton.setBackgroundResource(R.drawable.ic_lockscreen_camera_normal);
            }
            else{
                rightButton.setBackgroundResource(R.drawable.btn_common);
            }
        }
        if(selectInfo.getSendButtonBackground()!=0){
            sendLayout.setBackgroundResource(selectInfo.getSendButtonBackground());
        }
        else{
            sendLayout.setBackgroundResource(R.drawable.btn_common);
        }
        // The send text colour is treated as a colour resource id and resolved with getColor.
        if(selectInfo.getSendTextColor()!=0){
            sendNameText.setTextColor(getResources().getColor(selectInfo.getSendTextColor()));
            sendNumText.setTextColor(getResources().getColor(selectInfo.getSendTextColor()));
        }
        else{
            sendNameText.setTextColor(getResources().getColor(R.color.select_but_bg));
            sendNumText.setTextColor(getResources().getColor(R.color.select_but_bg));
        }
    }

    /**
     * Adds a strip thumbnail for each path passed in by the caller and keys it in selectedViews. A
     * tap removes it and refreshes the grid through gridViewAdapter, which exists only once page 1
     * has built its view. With 3 paths and the default limit the counter reads "3/9".
     */
    private void restoreSelectedViews(){
        if(selectedPaths!=null){
            for(final String path:selectedPaths){
                final ImageView imageView = (ImageView) LayoutInflater.from(appContext).inflate(R.layout.horizonta_list_item,selectedImageLayout,
                        false);
                selectedImageLayout.addView(imageView);
                selectedViews.put(path,imageView);
                imageView.setImageBitmap(decodeSampledBitmap(path));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeSelected(path);
                        gridViewAdapter.notifyDataSetChanged();
                    }
                });
            }
            sendNumText.setText(selectedPaths.size() + "/" + maxSelectCount);
        }

    }

    /**
     * Returns true only when the path had a strip thumbnail: it then removes the view, the map
     * entry and the list entry, and refreshes the counter.
     */
    public boolean removeSelected(String path) {
        boolean hasKey = false;
        if (selectedViews.containsKey(path)) {
            selectedImageLayout.removeView(selectedViews.get(path));
            selectedViews.remove(path);
            removePathFromList(selectedPaths, path);
            sendNumText.setText(selectedPaths.size() + "/" + maxSelectCount);

            hasKey = true;
        }

        return hasKey;
    }
    /**
     * Removes only the first equal entry; later duplicates stay in the list.
     */
    private void removePathFromList(ArrayList<String> paths, String rawPath) {
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).equals(rawPath)) {
                paths.remove(i);
                break;
            }
        }
    }
    /**
     * Opens this app's details screen in system settings; onActivityResult acts only on request
     * code 2, so coming back from settings changes nothing.
     */
    private void openPermissionSettings(int requestCode){
        Toast.makeText(this, "请添加拍照权限", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent,requestCode);
    }

    /**
     * Returns true only below API 23 or when the permission is already granted. Otherwise it
     * returns false after asking for the permission, or, if a rationale should be shown, after
     * opening settings; onRequestPermissionsResult then continues the flow.
     */
    public boolean ensurePermission(Activity activity, String permissionType, int requestCode) {
        boolean hasPermission=false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, permissionType)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionType)){
                    openPermissionSettings(requestCode);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{permissionType}, requestCode);
                }
            }else{
                hasPermission=true;
            }
        }else{
            hasPermission=true;
        }
        return hasPermission;
    }

    public void setListeners() {

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开相机
                if(ensurePermission(PicfilterActivity.this, Manifest.permission.CAMERA,cameraRequestCode)){
                    openCamera();
                }
            }
        });
        // On the folder page the activity finishes; on the grid page it returns to the folder
        // list.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == 0) {
                    finish();
                }
                viewPager.setCurrentItem(0);
            }
        });

        // Returns the selected paths under "dataList" with result code 111.
        sendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putStringArrayListExtra("dataList", selectedPaths);
                setResult(111, intent);
                finish();
            }
        });
    }

    //打开相机的
    private void openCamera() {
        // The photo goes to a new file in cameraDir, created if missing, through a file Uri in
        // EXTRA_OUTPUT. cameraUri and cameraPath are kept for onActivityResult, and request code 2
        // identifies this result.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(cameraDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        File file1 = new File(file, newImageName()+".jpg");
        cameraUri = Uri.fromFile(file1);
        cameraPath = file1.getPath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled: a grant opens the camera, and a refusal with "never
        // ask again" (no rationale left to show) opens the settings screen. An empty grantResults
        // array, which a cancelled prompt can produce, is ignored.
        if(cameraRequestCode==requestCode){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openCamera();
            } else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                openPermissionSettings(requestCode);
            }
        }
    }

    /**
     * Rows come newest-modified first, so each folder's first entry is its latest image. Message 1
     * is sent even when the query returns null, which builds the pager with no folders.
     */
    private void loadImages() {
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, queryProjection, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
        collectImages(cursor);
        if (cursor != null) {
            cursor.close();
        }
        handler.sendEmptyMessage(1);

    }

    /**
     * The folder key is the path up to and including its last "/": "/sdcard/DCIM/Camera/a.jpg"
     * gives "/sdcard/DCIM/Camera/". Only names ending in .jpg or .png, in any case, are kept, so a
     * folder with neither is never listed. An interrupted thread returns early and leaves partial
     * results.
     */
    private void collectImages(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (Thread.interrupted()) {
                    return;
                }
                String[] path = new String[1];
                String data = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                path[0] = data.substring(0, data.lastIndexOf("/") + 1);

                if (data.toLowerCase().endsWith(".jpg") || data.toLowerCase().endsWith(".png")) {
                    if (map.get(path[0]) != null) {
                        map.get(path[0]).add(data);
                    } else {
                        ArrayList<String> pictures = new ArrayList<String>();
                        pictures.add(data);
                        map.put(path[0], pictures);
                        stringList.add(path[0]);
                    }
                }

            } while (cursor.moveToNext());
            if(debugEnabled){
                Log.e("picfilter","stringList : "+stringList);
            }

            cursor.close();
        }

    }

    /**
     * One class serves both pages: the "num" argument selects the folder list (0) or the image
     * grid (1).
     */
    public  static class MyFragment extends Fragment {
        static MyFragment newInstance(int num) {

            if(debugEnabled){
                Log.e("picfilter","newInstance num : "+num);
            }
            MyFragment f = new MyFragment();

            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = null;
            // A fragment without arguments is treated as the grid page.
            if (getArguments() == null) {
                fragmentNum = 1;
                if (debugEnabled) {
                    Log.e("picfilter", "getArguments : null");
                }
            } else {
                fragmentNum = getArguments().getInt("num");
                if (debugEnabled) {
                    Log.e("picfilter", "mNum : " + fragmentNum);
                }
            }
            if (fragmentNum == 0) {
                v = inflater.inflate(R.layout.pic_filter_list, container, false);
                ListView listView = (ListView) v.findViewById(R.id.pic_filter_listView);
                listView.setAdapter(listAdapter);

                // A folder tap switches to the grid, shows the left button and feeds the grid the
                // images of folder stringList.get(arg2).
                listView.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                            long arg3) {
                        viewPager.setCurrentItem(1);
                        leftButton.setVisibility(View.VISIBLE);
                        gridViewAdapter.setImages(map.get(stringList.get(arg2)));

                    }
                });
            }
            if (fragmentNum == 1) {
                v = inflater.inflate(R.layout.pic_filter_gridview, container, false);
                GridView gridView = (GridView) v.findViewById(R.id.gridView);
                // Each grid view built replaces the static gridViewAdapter; it shares the
                // selectedPaths list object, so selections made here are visible to it.
                gridViewAdapter=new GridViewAdapter(appContext, pickedPaths, selectedPaths, ImageManager.getInstance(appContext));
                gridView.setAdapter(gridViewAdapter);
                gridViewAdapter.setOnItemListener(new GridViewAdapter.OnItemListener(){

                    @Override
                    public void onItemToggled(final ToggleButton toggle, int index, final String path,
                                              boolean checked) {
                        // At the limit every toggle is undone with a toast. With 9 of 9 chosen,
                        // unchecking a chosen image still lands here: removeSelected returns true
                        // and the counter drops to 8/9. Checking a new image instead makes
                        // removeSelected return false, so the send button shakes.
                        if (selectedPaths.size() >= maxSelectCount) {
                            toggle.setChecked(false);
                            Toast.makeText(appContext, "最多可选" + maxSelectCount
                                    + "张图片", Toast.LENGTH_SHORT).show();
                            if (!instance.removeSelected(path)) {
                                sendLayout.startAnimation(shakeAnimation);
                            }

                        } else {
                            if (checked) {
                                // A path that already has a strip thumbnail is left as it is.
                                if (instance.selectedViews.containsKey(path)) {

                                } else {
                                    final ImageView imageView = (ImageView) LayoutInflater.from(appContext).inflate(R.layout.horizonta_list_item,
                                            instance.selectedImageLayout,
                                            false);
                                    instance.selectedImageLayout.addView(imageView);
                                    // Scrolls the strip to its end 100 ms later: with a layout 900
                                    // px wide in a 720 px scroll view the offset is 180; zero or
                                    // less means everything fits.
                                    imageView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (instance == null) {
                                                return;
                                            }
                                            int offest = instance.selectedImageLayout.getMeasuredWidth()
                                                    - instance.selectedScrollView.getWidth();
                                            if (offest > 0) {
                                                instance.selectedScrollView.smoothScrollTo(offest, 0);
                                            }
                                        }
                                    }, 100);
                                    instance.selectedViews.put(path, imageView);
                                    selectedPaths.add(path);
                                    imageView.setImageBitmap(instance.decodeSampledBitmap(path));
                                    // Tapping a strip thumbnail unchecks the grid toggle it came
                                    // from and removes the path.
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            toggle.setChecked(false);
                                            instance.removeSelected(path);

                                        }
                                    });
                                    sendNumText.setText(selectedPaths.size() + "/" + maxSelectCount);
                                }
                            } else {
                                instance.removeSelected(path);

                            }
                        }
                    }
                });
            }
            return v;
        }
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (fragmentNum == 0) {

            }
            if (fragmentNum == 1) {

            }
        }
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

        }
    }
    /**
     * One row per folder in stringList; getItem and getItemId are not used for lookups, and rows
     * index map and stringList directly.
     */
    class MyListPisAdapter extends BaseAdapter {
        private ViewHoledr holder = null;
        public String folderName="";

        @Override
        public int getCount() {
            return stringList.size();
        }
        @Override
        public Object getItem(int arg0) {
            return null;
        }
        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //判断如果没有的话就创建一个新的,如果有就复用
            View view = null;
            if (convertView == null) {
                view = View.inflate(PicfilterActivity.this, R.layout.pic_filter_list_item, null);
                holder = new ViewHoledr();
                holder.thumbView= (ImageView) view.findViewById(R.id.pic_filter_item_imageView);
                holder.nameView = (TextView) view.findViewById(R.id.pic_filter_item_textView);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHoledr) convertView.getTag();
            }
            // The row thumbnail is the folder's first image, its most recently modified, loaded at
            // 100 by 100.
            ImageManager.getInstance(appContext).display(holder.thumbView, map.get(stringList.get(position)).get(0), R.drawable.default_avatar, 100, 100);
            // Derives the display name: "/sdcard/DCIM/Camera/" loses its trailing slash, then
            // keeps the text after the last "/", giving "Camera", shown as "Camera(12)" for 12
            // images.
            folderName=stringList.get(position);
            folderName=folderName.substring(0,stringList.get(position).length()-1);
            folderName=folderName.substring(folderName.lastIndexOf("/")+1);
            holder.nameView.setText(folderName + "(" + map.get(stringList.get(position)).size() + ")");
            return view;
        }


    }
    /**
     * Always two pages; each getItem call builds a fresh MyFragment whose "num" is the page
     * position.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return MyFragment.newInstance(position);
        }

    }
    /**
     * Caches a row's image and text views in the row's tag so reused rows skip findViewById.
     */
    static class ViewHoledr {
        ImageView thumbView;
        TextView nameView;

    }
    static class ViewHoledr1 {

    }

    /**
     * Current milliseconds plus a random integer from 1 to 100000, written as decimal text; used
     * as the camera file name.
     */
    public String newImageName() {
        String fileName = "";
        double num = Math.random() * 100000 + 1;
        long time = System.currentTimeMillis() + (int) num;
        fileName = time + "";
        return fileName;
    }

    /**
     * A bounds-only pass reads the size, then the sample size is the larger of ceil(width/200) and
     * ceil(height/200), applied only when both exceed 1. For 4000x3000 the factors are 20 and 15,
     * so 20 is requested, which BitmapFactory rounds down to a power of two, 16. A 1000x150 image
     * gives 5 and 1, so it decodes at full size.
     */
    private Bitmap decodeSampledBitmap(String filePath){
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = (int) Math.ceil(options.outWidth / 200f);
        int height = (int) Math.ceil(options.outHeight / 200f);
        if (width > 1 && height > 1) {
            if (width > height)
                options.inSampleSize = width;
            else {
                options.inSampleSize = height;
            }
        }

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        return  bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera request is handled: on RESULT_OK the file Uri and path are returned with
        // result code 222 and the picker closes; a cancelled capture leaves it open.
        switch(requestCode){
            case 2:
                if (resultCode != RESULT_OK) {
                    break;
                }
                Intent intent=new Intent();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                intent.putExtra("camera_path", cameraPath);

                setResult(222,intent);
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops a delayed message 2 from touching the pager after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        // Static references are cleared only when this is still the current instance, so a newer
        // activity keeps its own views.
        if (instance == this) {
            instance = null;
            viewPager = null;
            leftButton = null;
            sendLayout = null;
            sendNumText = null;
            listAdapter = null;
            gridViewAdapter = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat while the key is held. Back is handled here only
        // when the left button is visible. Otherwise the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            if (leftButton.getVisibility() == View.VISIBLE) {
                if(viewPager.getCurrentItem()==0){
                    finish();
                }else{
                    viewPager.setCurrentItem(0);
                }
                // Returning true consumes Back, so the default handling does not also finish the
                // activity.
                return true;
            }

        }


        return super.onKeyDown(keyCode, event);
    }

}
