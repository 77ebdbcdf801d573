/*
 * Shows the signed-in user's friends grouped by initial letter, under a header of shortcut rows
 * (new friends, global contacts, my classes, community classes) and beside a side letter index. On
 * creation the friends come from a local database and from a saved table that gives, for each
 * letter, the list index of its first friend. A pull-to-refresh posts a request, rewrites that
 * database and table, and reloads from them. The static letterPositions map, the letterList index
 * and the friends list must stay in step, because the letter view, the scroll overlay and the
 * adapter all use them. Broadcasts from elsewhere in the app, item taps and delete requests from
 * the adapter arrive through the receiver and the handler fields. Tapping search slides the title
 * and the list up before opening the search screen, and a result code of 0 slides them back.
 */
package com.lanlelia.nvchuang.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lanlelia.nvchuang.R;
import com.lanlelia.nvchuang.common.BadgeView;
import com.lanlelia.nvchuang.common.CustomCommitDialog;
import com.lanlelia.nvchuang.common.LetterView;
import com.lanlelia.nvchuang.common.XListView;
import com.lanlelia.nvchuang.database.LocalDataManager;
import com.lanlelia.nvchuang.main.AddClassTipActivity;
import com.lanlelia.nvchuang.main.AddPersonInfoTipActivity;
import com.lanlelia.nvchuang.main.AnimatedFragment;
import com.lanlelia.nvchuang.main.BaseActivity;
import com.lanlelia.nvchuang.main.MainTabActivity;
import com.lanlelia.nvchuang.model.CommunityClassModel;
import com.lanlelia.nvchuang.model.LetterPosModel;
import com.lanlelia.nvchuang.model.LoginUserModel;
import com.lanlelia.nvchuang.model.UserInfo;
import com.lanlelia.nvchuang.model.UserModel;
import com.lanlelia.nvchuang.receiver.CService;
import com.lanlelia.nvchuang.responseModel.FriendsModel;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.AppHelper;
import com.lanlelia.nvchuang.utils.MyApplication;
import com.lanlelia.nvchuang.utils.ResponseDecoder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.AjaxCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the title and header rows and receives the XListView refresh callbacks. The
 * receiver, the letter listener, the scroll listener and the handler are field initializers, so
 * they exist before onCreateView wires them to the views.
 */
public class SchoolContactFragment extends AnimatedFragment implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Set by newInstance and reset to null in onDestroy.
     */
    private static SchoolContactFragment instance;
    private XListView listView;
    private BadgeView newFriendBadge;
    private FriendsAdapter contactAdapter;
    private TextView totalCountText;
    private TextView overlayText;
    private LetterView letterView;
    private LinearLayout overlayLayout;
    /**
     * Used only by fetchNewFriend to build the pyin spellings of a friend added through a
     * broadcast.
     */
    private AppHelper pinyinUtil;
    private Gson gson;
    private LocalDataManager friendDao;
    /**
     * The rows shown by the adapter. A list row number minus 2 gives the index into this list,
     * because two header rows come before the first friend.
     */
    private List<FriendsModel> friends;
    private LinearLayout myClassLayout;
    private View loadingView;
    private String newFriendId;
    /**
     * Static map from a letter to the index in friends of the first friend under that letter. It
     * is filled from the saved LetterPosModel list and read by the letter listener.
     */
    public static HashMap<String, Integer> letterPositions;
    /**
     * First entry of the side index. Choosing it scrolls the list back to the top instead of
     * looking up a letter.
     */
    public static String upArrowLetter = "↑";
    /**
     * Letters in the order the letter view shows them, so the pos passed to onLetterChanged
     * indexes straight into this list. Entry 0 is always upArrowLetter.
     */
    private List<String> letterList = new ArrayList<String>();
    /**
     * Order in which the keys of the server's friend response are read. Index 0 is skipped when
     * parsing because the response has no group for the arrow.
     */
    private static final String[] letters = {upArrowLetter, "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Set only after registration succeeds, so onDestroy unregisters only a receiver that was
     * actually registered, and only once.
     */
    private boolean receiverRegistered;
    /**
     * Concatenation of the index letters handed to LetterView, for example "↑ACZ" when only groups
     * A, C and Z exist.
     */
    private String letterIndexText;
    private FrameLayout searchLayout;
    private View rootView;
    private CustomCommitDialog commitDialog;
    private View headView;
    private View tempView;
    private View titleLayout;
    private TranslateAnimation listSlideOutAnim;
    private TranslateAnimation listSlideInAnim;
    private TranslateAnimation titleSlideOutAnim;
    private TranslateAnimation titleSlideInAnim;
    private LinearLayout communityLayout;
    /**
     * Height of the title bar minus its top padding, measured when search is tapped. It is the
     * distance the slide animations move.
     */
    private int slideDistance = 0;
    private UserInfo userInfo;
    private DisplayImageOptions imageOptions;
    /**
     * Raw community response last rendered. An identical reply skips rebuilding the community
     * rows.
     */
    private String lastCommunityResponse = "";
    /**
     * Static values written from outside this class and applied by onResume to the friend whose id
     * equals pendingUserId. An empty pendingName means nothing is pending.
     */
    public static String pendingUserId = "";
    public static String pendingName = "";
    public static String pendingTitle = "";
    public static String pendingAvatar = "";

    /**
     * Creates a new fragment and records it as the current instance.
     */
    public static SchoolContactFragment newInstance() {
        instance = new SchoolContactFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * initViews must run first, because loadCommunityClasses and registerActionReceiver both use
     * the views, adapter and database it creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout parameters on the XML root are not
        // applied.
        rootView = inflater.inflate(R.layout.contact_view, null);
        // With immersive mode on KitKat or later, a spacer as tall as the status bar is shown so
        // the title is not drawn under it.
        if (BaseActivity.immersiveStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusView = rootView.findViewById(R.id.status_view);
            if (statusView != null) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight()));
                statusView.setBackgroundColor(getResources().getColor(R.color.title_bg_color));
            }
        }

        initViews();
        loadCommunityClasses();
        registerActionReceiver();
        return rootView;
    }

    /**
     * Looks up the platform dimension by name and returns its pixel size. It returns 0 when the
     * resource is missing or the lookup throws.
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Everything runs inside one try block. An exception part way through leaves every later field
     * null, and the other methods then fail inside their own catch blocks.
     */
    private void initViews() {
        // Placeholder image for loading, empty URIs and failures, with memory and disk caching and
        // a 300 ms fade. showCommunityClasses uses these options.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.defaultpic)
                .showImageForEmptyUri(R.mipmap.defaultpic)
                .showImageOnFail(R.mipmap.defaultpic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        try {
            // ImageLoader is a process-wide singleton, so it is configured only on the first call.
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
                ImageLoader.getInstance().init(config);
            }
            // The dialog theme is found by name, and getIdentifier returns 0 if the style does not
            // exist.
            int themeResId = getResources().getIdentifier("Theme_dialog", "style", getContext().getPackageName());
            commitDialog = new CustomCommitDialog(getContext(), themeResId);
            commitDialog.setCanceledOnTouchOutside(false);
            commitDialog.setCancelable(false);

            pinyinUtil = AppHelper.getInstance();
            gson = new Gson();
            userInfo = new UserInfo(getActivity());

            titleLayout = rootView.findViewById(R.id.title_layout_ll);
            TextView centerText = (TextView) rootView.findViewById(R.id.middle_tv);
            Button leftButton = (Button) rootView.findViewById(R.id.left_btn);
            Button rightButton = (Button) rootView.findViewById(R.id.right_btn);
            leftButton.setOnClickListener(this);
            leftButton.setBackgroundResource(R.drawable.nv_back_selector);

            // The invite button is hidden, yet it still gets the click listener further down.
            rightButton.setVisibility(View.GONE);
            rightButton.setBackgroundResource(R.drawable.school_contact_invite_selector);

            loadingView = rootView.findViewById(R.id.loading_layout);
            listView = (XListView) rootView.findViewById(R.id.contact_view_lv);
            overlayLayout = (LinearLayout) rootView.findViewById(R.id.contact_view_overlay_ll);
            overlayText = (TextView) rootView.findViewById(R.id.contact_view_overlay_tv);
            letterView = (LetterView) rootView.findViewById(R.id.contact_view_letter_view);
            tempView = rootView.findViewById(R.id.temp_view);
            headView = View.inflate(getActivity(), R.layout.new_contact_view_head, null);
            searchLayout = (FrameLayout) headView.findViewById(R.id.contact_view_search_fl);
            LinearLayout newFriendLayout = (LinearLayout) headView.findViewById(R.id.contact_view_new_friend_ll);
            newFriendBadge = (BadgeView) headView.findViewById(R.id.contact_view_new_friend_counts_bv);
            LinearLayout globalLayout = (LinearLayout) headView.findViewById(R.id.contact_view_global_ll);
            myClassLayout = (LinearLayout) headView.findViewById(R.id.contact_view_my_class_ll);
            communityLayout = (LinearLayout) headView.findViewById(R.id.contact_view_head_community_layout_ll);
            // The my-class row starts hidden when the flag is "0". myClassVisibilityAction toggles
            // it later.
            if ("0".equals(MyApplication.getMyClassFlag())) {
                myClassLayout.setVisibility(View.GONE);
            }

            // Header and footer are added before setAdapter. Together with the list's own header,
            // this puts the first friend at list position 2, which the scroll and letter listeners
            // depend on.
            listView.addHeaderView(headView);
            View footerView = View.inflate(getActivity(), R.layout.contact_view_footer, null);
            totalCountText = (TextView) footerView.findViewById(R.id.contact_view_total_counts_tv);
            listView.addFooterView(footerView);

            // Only pull-to-refresh is enabled, so onLoadMore is never needed.
            listView.setCanRefresh(true);
            listView.setCanLoadMore(false);
            listView.setXListViewListener(this);
            newFriendLayout.setOnClickListener(this);
            globalLayout.setOnClickListener(this);
            searchLayout.setOnClickListener(this);
            myClassLayout.setOnClickListener(this);
            letterView.setOnLetterChangeListener(letterChangeListener);
            listView.setOnScrollListener(scrollListener);
            rightButton.setOnClickListener(this);

            // The adapter gets the handler. Handler message 0 expects a friend id string in obj,
            // and message 1 expects a FriendsModel.
            contactAdapter = new FriendsAdapter(getActivity(), handler);
            centerText.setText(getResources().getString(R.string.main_menu_contact));
            listView.setAdapter(contactAdapter);

            friends = new ArrayList<FriendsModel>();
            // The static map is replaced each time a view is built, so it holds only entries
            // loaded since then.
            letterPositions = new HashMap<String, Integer>();
            friendDao = new LocalDataManager();
            // Every later database call depends on this open call having succeeded.
            friendDao.open(getActivity());
            // The badge starts with the number of unread friend-apply records for the current
            // user.
            int unreadCount = friendDao.countUnreadApplyRecords(MyApplication.getCurrentUserId());
            newFriendBadge.setText("" + unreadCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Skips the local load while MainTabActivity reports a dialog showing. In that case the data
     * comes in later through refreshDataAction, whose handler clears the flag. The receiver is
     * registered through MyApplication.registerNotExported and unregistered in onDestroy.
     */
    private void registerActionReceiver() {
        try {
            if (!MainTabActivity.isDialogShowing) {
                loadLocalFriends();
            }
            listView.setVisibility(View.VISIBLE);

            IntentFilter filter = new IntentFilter();
            filter.addAction(MyApplication.refreshDataAction);
            filter.addAction(CService.unreadApplyAction);
            filter.addAction(NewFriendsActivity.NEW_FRIEND_ACTION);
            filter.addAction(MyApplication.scrollToTopAction);
            filter.addAction(MyApplication.myClassVisibilityAction);
            filter.addAction(MyApplication.joinClassTipAction);
            filter.addAction(MyApplication.otherAction);
            MyApplication.registerNotExported(getActivity(), actionReceiver, filter);
            receiverRegistered = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the friends and the saved letter table from storage and rebuilds the index. Example:
     * saved entries {A,0} and {C,3} give letterIndexText "↑AC", letterList [↑,A,C] and
     * letterPositions A→0, C→3. The list has three entries, so the letter view is shown. A table
     * with no entries leaves only the arrow and hides the view.
     */
    private void loadLocalFriends() {
        try {
            friends = friendDao.getFriends(MyApplication.getCurrentUserId());
            contactAdapter.setFriends(friends);
            List<LetterPosModel> letterList = MyApplication.getLetterPositions(gson);
            // Null when no letter table has been saved yet. An empty table gives an index with
            // just the arrow.
            if (letterList == null) {
                letterList = new ArrayList<LetterPosModel>();
            }

            letterIndexText = upArrowLetter;
            // Clearing first stops a reload from appending the same letters a second time.
            if (this.letterList.size() > 0) {
                this.letterList.clear();
                this.letterView.clearLetters();
            }
            this.letterList.add(upArrowLetter);

            for (LetterPosModel item : letterList) {
                // Integer.parseInt throws on a non-numeric position. The catch block then leaves
                // the index only partly rebuilt.
                letterPositions.put(item.getLetter(), Integer.parseInt(item.getPosition()));
                letterIndexText += item.getLetter().toUpperCase();
                this.letterList.add(item.getLetter().toUpperCase());
            }

            letterView.setLetters(letterIndexText, this.letterList.size());

            if (1 == this.letterList.size()) {
                letterView.setVisibility(View.GONE);
            } else {
                letterView.setVisibility(View.VISIBLE);
            }
            totalCountText.setText(friends.size() + "位好友");
            loadingView.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the profile tip when the icon is empty or ends with avatar.png, or when the real name,
     * company or job is blank after trimming. A null field throws inside the condition, which is
     * caught, and no tip is shown.
     */
    private void showPersonInfoTip() {
        try {
            LoginUserModel me = MyApplication.getLoginUser();
            if ("".equals(me.getIcon()) || me.getIcon().endsWith("avatar.png") || "".equals(me.getRealName().trim())
                    || "".equals(me.getCompany().trim()) || "".equals(me.getJob().trim())) {
                startActivity(new Intent(getContext(), AddPersonInfoTipActivity.class));
                ((Activity) getContext()).overridePendingTransition(R.anim.push_bottom_in,
                        R.anim.push_bottom_out);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Result code 0 equals Activity.RESULT_CANCELED. In that case the title is made visible again
     * and it and the list slide back down. The animations come from initAnimations, which runs on
     * the search tap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 0:
                try {
                    titleLayout.setVisibility(View.VISIBLE);
                    titleLayout.startAnimation(titleSlideInAnim);
                    listView.startAnimation(listSlideInAnim);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
        }
    }

    /**
     * Builds four 200 ms vertical slides over slideDistance. The out slides go from 0 to
     * -slideDistance and the in slides go back to 0. With slideDistance 140, the title and list
     * both move up 140 px. fillAfter holds each view at its end position until clearAnimation is
     * called.
     */
    private void initAnimations() {
        try {
            listSlideOutAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -slideDistance);
            listSlideOutAnim.setDuration(200);
            listSlideOutAnim.setFillAfter(true);

            listSlideInAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -slideDistance, Animation.ABSOLUTE, 0);
            listSlideInAnim.setDuration(200);
            listSlideInAnim.setFillAfter(true);

            titleSlideOutAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, slideDistance * -1);
            titleSlideOutAnim.setDuration(200);
            titleSlideOutAnim.setFillAfter(true);

            titleSlideInAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, slideDistance * -1, Animation.ABSOLUTE, 0);
            titleSlideInAnim.setDuration(200);
            titleSlideInAnim.setFillAfter(true);

            // Starting the list slide also starts the title slide, so both move together. When the
            // list slide ends, the held positions are cleared, the title is hidden and the search
            // screen opens with request code 0, which leads back to onActivityResult.
            listSlideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    titleLayout.startAnimation(titleSlideOutAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    titleLayout.clearAnimation();
                    listView.clearAnimation();
                    titleLayout.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SearchActivity.class);
                    SchoolContactFragment.this.startActivityForResult(intent, 0);
                    ((Activity) getContext()).overridePendingTransition(R.anim.fade_in, R.anim.no_change);
                }
            });

            // When the title finishes sliding back, the list's held animation is cleared so it
            // stops being drawn at the fill position.
            titleSlideInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listView.clearAnimation();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches on the broadcast action. Every branch runs inside one catch, so a failure in one
     * action leaves the others unaffected.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                // Reloads the friends and rebuilds the letter index the same way loadLocalFriends
                // does. Here the letter view's visibility depends on whether letterPositions is
                // empty, not on the length of the index.
                if (MyApplication.refreshDataAction.equals(action)) {
                    // Clears the flag that registerActionReceiver checks before loading local
                    // friends.
                    MainTabActivity.isDialogShowing = false;
                    friends = friendDao.getFriends(MyApplication.getCurrentUserId());
                    List<LetterPosModel> letterList = MyApplication.getLetterPositions(gson);
                    if (letterList == null) {
                        letterList = new ArrayList<LetterPosModel>();
                    }

                    letterIndexText = upArrowLetter;
                    if (SchoolContactFragment.this.letterList.size() > 0) {
                        SchoolContactFragment.this.letterList.clear();
                    }
                    SchoolContactFragment.this.letterList.add(upArrowLetter);
                    for (LetterPosModel item : letterList) {
                        letterPositions.put(item.getLetter(), Integer.parseInt(item.getPosition()));
                        letterIndexText += item.getLetter().toUpperCase();
                        SchoolContactFragment.this.letterList.add(item.getLetter().toUpperCase());
                    }
                    letterView.setLetters(letterIndexText, SchoolContactFragment.this.letterList.size());
                    if (letterPositions.isEmpty()) {
                        letterView.setVisibility(View.GONE);
                    } else {
                        letterView.setVisibility(View.VISIBLE);
                    }

                    contactAdapter.setFriends(friends);

                    // The first data arrival replaces the loading view with the list.
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    totalCountText.setText(friends.size() + "位好友");

                    // About one second after the reload, message 5 checks whether the user's
                    // profile needs completing.
                    handler.sendEmptyMessageDelayed(5, 1000);
                } else if (CService.unreadApplyAction.equals(action)) {
                    // Shows the count sent with the broadcast. When that extra is absent, the
                    // badge shows "1".
                    if (intent.getStringExtra("unread_apply_counts") != null) {
                        newFriendBadge.setText(intent.getStringExtra("unread_apply_counts"));
                    } else {
                        newFriendBadge.setText("1");
                    }
                } else if (NewFriendsActivity.NEW_FRIEND_ACTION.equals(action)) {
                    // fetchNewFriend reads the newFriendId field, so the field is set before the
                    // call. A friend already in the database is not fetched again.
                    newFriendId = intent.getStringExtra("new_friend_id");
                    if (!friendDao.hasFriend(newFriendId)) {
                        fetchNewFriend();
                    }
                } else if (MyApplication.scrollToTopAction.equals(action)) {
                    if (listView != null) {
                        // Position 0 is the top of the list, including the header rows.
                        listView.setSelection(0);
                    }
                } else if (MyApplication.myClassVisibilityAction.equals(action)) {
                    if ("0".equals(MyApplication.getMyClassFlag())) {
                        myClassLayout.setVisibility(View.GONE);
                    } else {
                        myClassLayout.setVisibility(View.VISIBLE);
                    }
                } else if (MyApplication.joinClassTipAction.equals(action)) {
                    // Asks the handler to check for classes to join after 200 ms. Message 4 runs
                    // the check only when the join-class flag is "0".
                    handler.sendEmptyMessageDelayed(4, 200);
                } else if (MyApplication.otherAction.equals(action)) {

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * pos indexes letterList. Position 0 scrolls to the top. Any other letter jumps to its stored
     * friend index plus the two header rows: C stored at 3 selects row 5, and A stored at 0
     * selects row 2 through either branch. A letter missing from the map does nothing.
     */
    private LetterView.OnLetterChangeListener letterChangeListener = new LetterView.OnLetterChangeListener() {
        @Override
        public void onLetterChanged(int pos) {

            try {
                if (pos == 0) {
                    listView.setSelection(0);
                } else {
                    // An out-of-range pos makes letterList.get throw, which is caught.
                    if (letterPositions.containsKey(letterList.get(pos))) {
                        // list positions are offset by the two header rows
                        if (1 == letterPositions.get(letterList.get(pos)) + 1) {
                            listView.setSelection(2);
                        } else {
                            listView.setSelection(letterPositions.get(letterList.get(pos)) + 2);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Keeps a pinned overlay showing the initial of the first visible friend. Rows 0 and 1 are
     * headers, so they hide it, and any other row N maps to friends index N - 2. A blank initial
     * shows "#".
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            try {
                if (1 == firstVisibleItem || 0 == firstVisibleItem) {
                    overlayText.setText("");
                    overlayLayout.setVisibility(View.GONE);
                } else {
                    // When the first visible friend starts a new letter group, the overlay is
                    // pushed up by how far that row has scrolled. Example: a row bottom of 30 and
                    // an overlay height of 50 give top -20, so the overlay is padded -20 px and
                    // moves up as the next group arrives. A top above 0 resets the padding.
                    if (contactAdapter.isNewLetterAt(firstVisibleItem - 2)) {
                        overlayLayout.setVisibility(View.VISIBLE);
                        View firstVisibleItemView = view.getChildAt(0);
                        if (firstVisibleItemView != null) {
                            int bottom = firstVisibleItemView.getBottom();
                            int height = overlayText.getHeight();
                            int top = bottom - height;
                            if (top <= 0) {
                                overlayLayout.setPadding(0, top, 0, 0);
                                if ("".equals(friends.get(firstVisibleItem - 2).getPyinFirst().trim())) {
                                    overlayText.setText("#");
                                } else {
                                    overlayText.setText(friends.get(firstVisibleItem - 2).getPyinFirst().trim());
                                }
                            } else {
                                overlayLayout.setPadding(0, 0, 0, 0);
                                if ("".equals(friends.get(firstVisibleItem - 2).getPyinFirst().trim())) {
                                    overlayText.setText("#");
                                } else {
                                    overlayText.setText(friends.get(firstVisibleItem - 2).getPyinFirst().trim());
                                }
                            }
                        }
                    } else {
                        overlayLayout.setPadding(0, 0, 0, 0);
                        if ("".equals(friends.get(firstVisibleItem - 2).getPyinFirst().trim())) {
                            overlayText.setText("#");
                        } else {
                            overlayText.setText(friends.get(firstVisibleItem - 2).getPyinFirst().trim());
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Builds an intent for the tapped view and starts it at the end with a left-push transition.
     * The search case sets the intent to null, because its screen opens only after the slide
     * animation ends.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        try {
            switch (v.getId()) {
                case R.id.left_btn:
                    getActivity().finish();
                    break;
                case R.id.right_btn:
                    intent.setClass(getContext(), InviteActivity.class);
                    break;
                case R.id.contact_view_search_fl:
                    // Example: a title 200 px tall with 60 px of top padding gives slideDistance
                    // 140. The animations are rebuilt with each tap, so a changed title height is
                    // picked up.
                    slideDistance = titleLayout.getHeight() - titleLayout.getPaddingTop();
                    initAnimations();
                    intent = null;
                    // Ends any pull-to-refresh in progress before the list slides away.
                    listView.stopRefresh();
                    listView.startAnimation(listSlideOutAnim);
                    break;
                case R.id.contact_view_new_friend_ll:
                    intent.setClass(getContext(), NewFriendsActivity.class);
                    // Zeroes the badge here and broadcasts the clear action, so other holders of
                    // the unread count reset too.
                    newFriendBadge.setText("0");
                    Intent clearIntent = new Intent(MyApplication.clearUnreadApplyCountsAction);
                    getContext().sendBroadcast(clearIntent);
                    break;
                case R.id.contact_view_global_ll:
                    intent.setClass(getContext(), GlobalContactActivity.class);
                    break;
                // These two rows open the class list for fixed school ids. loadCommunityClasses
                // uses the same ids for its built-in entries.
                case R.id.contact_view_emba_ll:
                    intent.setClass(getContext(), ClassesActivity.class);
                    intent.putExtra("school_id", "503");
                    intent.putExtra("school_name", getResources().getString(R.string.contact_emba));
                    break;
                case R.id.contact_view_houmba_ll:
                    intent.setClass(getContext(), ClassesActivity.class);
                    intent.putExtra("school_id", "308");
                    intent.putExtra("school_name", getResources().getString(R.string.contact_houmba));
                    break;
                case R.id.contact_view_my_class_ll:
                    intent.setClass(getContext(), MyClassesActivity.class);
                    break;
                default:
                    break;
            }

            if (intent != null) {
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts getToBeAddClassList for the current user. When the result is "0", it opens the
     * join-class tip and passes the whole decoded response as the "data" extra. A failure is
     * ignored.
     */
    private void checkToBeAddClasses() {
        AjaxCallBack callBack = new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String strResult) {
                super.onSuccess(strResult);
                try {
                    // Every response in this class is passed through ResponseDecoder.decode before
                    // it is parsed as JSON.
                    JSONObject json = new JSONObject(ResponseDecoder.decode(strResult));
                    if ("0".equals(json.getString("result"))) {
                        Intent intent = new Intent(getContext(), AddClassTipActivity.class);
                        intent.putExtra("data", json.toString());
                        startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(R.anim.push_bottom_in,
                                R.anim.push_bottom_out);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        };

        try {
            JSONObject json = new JSONObject();
            json.put("current_uid", MyApplication.getCurrentUserId());
            json.put("action", "getToBeAddClassList");
            ApiRequest.postToServer(json.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds only the letter index and the footer count from the saved table, without reading
     * the friends again. Handler message 3 triggers it.
     */
    private void refreshLetters() {
        try {
            List<LetterPosModel> letterList = MyApplication.getLetterPositions(gson);

            if (letterList == null) {
                letterList = new ArrayList<LetterPosModel>();
            }

            letterIndexText = upArrowLetter;
            if (this.letterList.size() > 0) {
                this.letterList.clear();
                this.letterView.clearLetters();
            }
            this.letterList.add(upArrowLetter);

            for (LetterPosModel item : letterList) {
                letterPositions.put(item.getLetter(), Integer.parseInt(item.getPosition()));
                letterIndexText += item.getLetter().toUpperCase();
                this.letterList.add(item.getLetter().toUpperCase());
            }

            letterView.setLetters(letterIndexText, this.letterList.size());
            if (1 == this.letterList.size()) {
                letterView.setVisibility(View.GONE);
            } else {
                letterView.setVisibility(View.VISIBLE);
            }
            totalCountText.setText(friends.size() + "位好友");
            loadingView.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A pull on the list refetches the whole friend list from the server.
     */
    @Override
    public void onRefresh() {
        try {
            loadFriendList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Applies the pending static values to every friend whose id matches pendingUserId, redraws
     * the list, then clears all four values so they are applied once only.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (!"".equals(pendingName) && friends != null && friends.size() != 0) {
                for (FriendsModel user : friends) {
                    // Friends without an id are skipped, so an empty pendingUserId cannot match
                    // them.
                    if (user.getUserId() != null && pendingUserId.equals(user.getUserId())) {
                        user.setIcon(pendingName);
                        user.setCompany(pendingTitle);
                        user.setJob(pendingAvatar);
                    }
                }
                contactAdapter.notifyDataSetChanged();
                pendingUserId = "";
                pendingName = "";
                pendingTitle = "";
                pendingAvatar = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * The receiver is registered against the host activity, so it is unregistered through
     * getActivity(). The flag is cleared first, so a second destroy call does nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            instance = null;
            if (receiverRegistered) {
                receiverRegistered = false;
                getActivity().unregisterReceiver(actionReceiver);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the "friend" action with an empty keyword. The reply's data object holds one array of
     * friends for each letter key A to Z and "#".
     */
    private void loadFriendList() {
        AjaxCallBack callBack = new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String strResult) {
                super.onSuccess(strResult);
                try {
                    JSONObject json = new JSONObject(ResponseDecoder.decode(strResult));
                    if ("0".equals(json.getString("result"))) {
                        if (!"".equals(json.getString("data")) && json.getString("data") != null) {
                            JSONObject responseData = new JSONObject(json.getString("data"));
                            List<UserModel> usersList = new ArrayList<UserModel>();
                            List<LetterPosModel> letterPosList = new ArrayList<LetterPosModel>();

                            System.currentTimeMillis();
                            // Starts at index 1 because the arrow has no group. Every letter key
                            // must be present, otherwise get throws, the catch block runs and the
                            // refresh is stopped without saving anything.
                            for (int i = 0; i < letters.length; i++) {
                                if (i != 0) {
                                    List<FriendsModel> tempList = gson.fromJson(
                                            responseData.get(letters[i]).toString(), new TypeToken<List<FriendsModel>>() {
                                            }.getType());
                                    if (tempList.size() > 0) {
                                        LetterPosModel letterPos = new LetterPosModel();
                                        letterPos.setLetter(letters[i]);
                                        // The group's position is the number of friends collected
                                        // before it. Example: 3 friends under A and 2 under C give
                                        // A position 0 and C position 3, with 2 as C's count.
                                        letterPos.setPosition("" + usersList.size());
                                        letterPos.setCount("" + tempList.size());
                                        letterPosList.add(letterPos);

                                        for (FriendsModel friendTemp : tempList) {
                                            UserModel user = new UserModel();
                                            user.setUserId(friendTemp.getUserId());
                                            user.setRealName(friendTemp.getRealName());
                                            user.setIcon(friendTemp.getIcon());
                                            user.setCompany(friendTemp.getCompany());
                                            user.setJob(friendTemp.getJob());
                                            user.setPyin(friendTemp.getPyin());
                                            user.setPyinFirst(friendTemp.getPyinFirst());
                                            user.setIsFriend("1");
                                            user.setOwnerId(MyApplication.getCurrentUserId());
                                            usersList.add(user);
                                        }
                                    }
                                }
                            }

                            // The friends are saved first and the letter table second. Only then
                            // does loadLocalFriends read both back, so the list and the index come
                            // from the same refresh.
                            friendDao.saveFriends(usersList);
                            MyApplication.saveLetterPositions(gson, letterPosList);
                            loadLocalFriends();
                            // A successful refresh ends with finishRefresh. Empty data and
                            // exceptions end with stopRefresh.
                            listView.finishRefresh();
                        } else {
                            listView.stopRefresh();
                        }
                    } else {
                        // Any result other than "0" is treated as having no friends. The database,
                        // the in-memory list, the letter map and the saved letter table are all
                        // emptied.
                        friendDao.clearFriends();
                        friends.clear();
                        letterPositions.clear();
                        contactAdapter.notifyDataSetChanged();
                        MyApplication.saveLetterPositions(gson, new ArrayList<LetterPosModel>());
                        listView.finishRefresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listView.stopRefresh();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                listView.stopRefresh();
            }
        };
        try {
            JSONObject json = new JSONObject();
            json.put("current_uid", MyApplication.getCurrentUserId());
            json.put("action", "friend");
            json.put("keyword", "");
            ApiRequest.postToServer(json.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the profile for newFriendId with the userView action and inserts it as a friend of
     * the current user. pyin is built from the full real name and pyinFirst from its first
     * character. An empty name makes substring throw, which is caught, and nothing is inserted.
     */
    private void fetchNewFriend() {
        AjaxCallBack callBack = new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String strResult) {
                super.onSuccess(strResult);
                try {
                    JSONObject json = new JSONObject(ResponseDecoder.decode(strResult));
                    if ("0".equals(json.getString("result"))) {
                        if (!"".equals(json.getString("data")) && json.getString("data") != null) {
                            LoginUserModel curUser = gson.fromJson(json.getString("data"), LoginUserModel.class);
                            if (curUser != null) {
                                String pyinTemp = pinyinUtil.toPinyin(curUser.getRealName());
                                String pyinFirst = pinyinUtil.toPinyin(curUser.getRealName().substring(0, 1));
                                UserModel user = new UserModel();
                                user.setUserId(curUser.getUserId());
                                user.setRealName(curUser.getRealName());
                                user.setIcon(curUser.getIcon());
                                user.setCompany(curUser.getCompany());
                                user.setJob(curUser.getJob());
                                user.setPyinFirst(pyinFirst);
                                user.setPyin(pyinTemp);
                                user.setIsFriend("1");
                                user.setOwnerId(MyApplication.getCurrentUserId());

                                // After the insert, the list is reloaded from the database so the
                                // new friend appears.
                                friendDao.insertFriend(user);
                                loadLocalFriends();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        };
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", newFriendId);
            json.put("current_uid", MyApplication.getCurrentUserId());
            json.put("action", "userView");
            ApiRequest.postToServer(json.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts friendDel for the given user. On result "0" it deletes the friend and any stored temp
     * messages with them, reloads the list, and broadcasts deleteFriendAction with friend_id so
     * other screens can drop the friend. A failure leaves local data untouched.
     */
    private void deleteFriend(final String userId) {
        AjaxCallBack callBack = new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String strResult) {
                super.onSuccess(strResult);
                try {
                    JSONObject json = new JSONObject(ResponseDecoder.decode(strResult));
                    if ("0".equals(json.getString("result"))) {
                        friendDao.deleteFriend(userId);
                        friendDao.deleteTempMessage(MyApplication.getCurrentUserId(), userId);

                        loadLocalFriends();
                        Intent intent = new Intent(MyApplication.deleteFriendAction);
                        intent.putExtra("friend_id", userId);
                        getActivity().sendBroadcast(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        };
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", userId);
            json.put("current_uid", MyApplication.getCurrentUserId());
            json.put("action", "friendDel");

            ApiRequest.postToServer(json.toString(), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts with two built-in entries of type "0", then appends the server's community classes as
     * type "1". Nothing is requested when the community header row was not found.
     */
    private void loadCommunityClasses() {
        AjaxCallBack callBack;
        try {
            if (communityLayout != null) {
                final List<CommunityClassModel> communityList = new ArrayList<CommunityClassModel>();
                CommunityClassModel item = new CommunityClassModel();
                item.setId("503");
                item.setIcon("drawable://2130903188");
                item.setName(getResources().getString(R.string.contact_emba));
                item.setType("0");
                communityList.add(item);

                item = new CommunityClassModel();
                item.setId("308");
                item.setIcon("drawable://2130903207");
                item.setName(getResources().getString(R.string.contact_houmba));
                item.setType("0");
                communityList.add(item);

                callBack = new AjaxCallBack<String>() {

                    @Override
                    public void onSuccess(String strResult) {
                        super.onSuccess(strResult);
                        String lastResponse = "";
                        try {
                            JSONObject json = new JSONObject(ResponseDecoder.decode(strResult));
                            if ("0".equals(json.getString("result"))) {
                                // The refresh time is recorded for every "0" result, including one
                                // identical to the last.
                                MyApplication.setCommunityRefreshTime(System.currentTimeMillis());
                                // An identical raw reply returns early, and the finally block
                                // still runs.
                                if (lastCommunityResponse == null || lastCommunityResponse.equals(strResult)) {
                                    return;
                                } else {
                                    List<CommunityClassModel> tempList = gson.fromJson(json.getString("data"),
                                            new TypeToken<List<CommunityClassModel>>() {}.getType());
                                    for (CommunityClassModel communityClassModel : tempList) {
                                        communityClassModel.setType("1");
                                        communityList.add(communityClassModel);
                                    }
                                    lastResponse = strResult;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // Renders whenever the raw reply differs from the one remembered. This
                            // covers a non-"0" result or a parse error too, which show only the
                            // two built-in entries. The remembered value becomes strResult only
                            // after its data parsed. Example: the first reply R renders 2 + n rows
                            // and remembers R, and a second identical R leaves the rows as they
                            // are.
                            if (lastCommunityResponse == null || lastCommunityResponse.equals(strResult)) {
                                //nothing to do
                            } else {
                                showCommunityClasses(communityList);
                            }
                            lastCommunityResponse = lastResponse;
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);

                        // On a network failure, only the two built-in entries are shown.
                        showCommunityClasses(communityList);
                    }
                };

                JSONObject json = null;
                json = new JSONObject();
                json.put("user_id", MyApplication.getCurrentUserId());
                json.put("action", "communityContacts");

                ApiRequest.postToServer(json.toString(), callBack);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all existing rows and inflates one row per entry. Type "1" opens the community class
     * screen and any other type opens the class list, each with id, name and icon extras. An empty
     * or null icon is passed as "", which shows the options' empty-URI placeholder.
     */
    private void showCommunityClasses(final List<CommunityClassModel> list) {
        try {
            communityLayout.removeAllViews();

            for (final CommunityClassModel communityClass : list) {
                View child = View.inflate(getContext(), R.layout.contact_view_head_item, null);
                ImageView communityIcon = (ImageView) child.findViewById(R.id.community_class_icon_iv);
                TextView communityName = (TextView) child.findViewById(R.id.community_class_name_tv);

                if (communityClass.getIcon() != null && !"".equals(communityClass.getIcon())) {
                    ImageLoader.getInstance().displayImage(communityClass.getIcon(),
                            communityIcon, imageOptions);
                } else {
                    ImageLoader.getInstance().displayImage("",
                            communityIcon, imageOptions);
                }

                communityName.setText(communityClass.getName());

                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        if ("1".equals(communityClass.getType())) {
                            intent.setClass(getContext(), CommunityClassesActivity.class);
                        } else {
                            intent.setClass(getContext(), ClassesActivity.class);
                        }
                        intent.putExtra("school_id", communityClass.getId());
                        intent.putExtra("school_name", communityClass.getName());
                        intent.putExtra("school_icon", communityClass.getIcon());
                        startActivity(intent);
                    }
                });
                communityLayout.addView(child);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * In immersive mode, sizes the spacer to the title height plus the status bar height. If the
     * title has not been laid out yet and its height is 0, message 6 retries every 100 ms.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        try {
            if (BaseActivity.immersiveStatusBar && Build
                    .VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (titleLayout != null && handler != null && tempView != null) {
                    if (titleLayout.getHeight() == 0) {
                        handler.sendEmptyMessageDelayed(6, 100);
                    } else {
                        tempView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                titleLayout.getHeight() + getStatusBarHeight()));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. The adapter and the receiver both post to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Intent intent;
                switch (msg.what) {
                    // Opens the detail screen for the friend id that the adapter sent in obj.
                    case 0:
                        intent = new Intent();
                        intent.setClass(getContext(), ContactDetailActivity.class);
                        intent.putExtra("friend_id", ((String) msg.obj));
                        getContext().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    // Shows a delete confirmation for the FriendsModel in obj. The button
                    // listeners are replaced on every message, so the confirm button always
                    // deletes the friend from the latest request.
                    case 1:
                        final FriendsModel friend = (FriendsModel) msg.obj;
                        commitDialog.showMessage("提示", "删除好友 '" + friend.getRealName() + "' ?",
                                "确定", "取消", true);
                        commitDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commitDialog.dismiss();
                            }
                        });

                        commitDialog.getSureBtn().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteFriend(friend.getUserId());
                                commitDialog.dismiss();
                            }
                        });
                        break;
                    case 3:
                        refreshLetters();
                        break;
                    // Runs the join-class check only while the join-class flag is "0".
                    case 4:
                        if ("0".equals(MyApplication.getJoinClassFlag())) {
                            checkToBeAddClasses();
                        }

                        break;
                    case 5:
                        showPersonInfoTip();
                        break;
                    // Polls every 100 ms until the title has a height, then sets the spacer the
                    // same way onHiddenChanged does.
                    case 6:
                        if (titleLayout.getHeight() == 0) {
                            handler.sendEmptyMessageDelayed(6, 100);
                        } else {
                            tempView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    titleLayout.getHeight() + getStatusBarHeight()));
                        }
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
