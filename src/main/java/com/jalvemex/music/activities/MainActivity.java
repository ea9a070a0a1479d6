/*
 * Hosts the app's main screen: a navigation drawer that swaps content fragments, a sliding panel
 * that grows a mini player into a full player, and a toolbar menu for a sleep timer. onCreate
 * reads update info from the launch intent, binds to MediaPlayerService, registers a receiver for
 * finish and error broadcasts, and builds the drawer; onDestroy undoes that binding, registration
 * and timer. The bound service is reached through playerService, which is set only while
 * connected; media keys and error dialogs act on it. When the sleep timer fires, it broadcasts a
 * stop action and clears the static timer settings that the dialog reads. The update check runs
 * either right after onCreate or after the tutorial returns through onActivityResult.
 */
package com.jalvemex.music.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.jalvemex.music.AppConstants;
import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.LocalBinder;
import com.jalvemex.music.MediaPlayerService;
import com.jalvemex.music.R;
import com.jalvemex.music.TrackerType;
import com.jalvemex.music.UserSession;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.fragments.CloudboxFolderFragment;
import com.jalvemex.music.fragments.HiChannelListFragment;
import com.jalvemex.music.fragments.OfflineMusicFragment;
import com.jalvemex.music.fragments.PlaylistFragment;
import com.jalvemex.music.fragments.SongListFragment;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields are read and written from main-thread callbacks; the sleep timer's background thread
 * reaches them only through handler.
 */
public class MainActivity extends AppCompatActivity
{
    
    /**
     * The mini player and the full player's controls cross-fade through their alpha values as the
     * panel slides, and the collapse and expand callbacks hide one or the other.
     */
    RelativeLayout miniPlayer;
    LinearLayout miniPlayerControls;
    SlidingUpPanelLayout slidingLayout;

    /**
     * Null until onServiceConnected runs after the asynchronous bind in onCreate, and null again
     * after onServiceDisconnected; dispatchKeyEvent checks for null before use.
     */
    MediaPlayerService playerService; // 負責背景音樂播放與控制
    /**
     * Last drawer identifier shown as content (1 to 5), used to restore the highlight after the
     * settings item, which opens another activity.
     */
    int selectedIndex;

    private String logTag = MainActivity.class.getSimpleName();

    Context context;
    Boolean forceUpdate = false;
    /**
     * Created on the main thread with the activity, so runnables posted from the Timer thread run
     * on the UI thread.
     */
    final Handler handler = new Handler();
    Timer sleepTimer;
    TimerTask sleepTimerTask;
    /**
     * These two fields are static, and they are cleared wherever the timer is cancelled, also when
     * this activity is destroyed. A value of -1 with null text means no timer is set.
     */
    static String sleepTimerText = null;
    /**
     * When a timer is set, holds the picker value from 1 to 240; the dialog uses it to preset the
     * picker and to skip restarting when the same value is chosen again.
     */
    static int sleepMinutes = -1;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;

    /** User Information Section ( Drawer Start ) */
    private UserSession userAccount;
    private Target avatarTarget;
    private String userName;
    private Drawable avatarDrawable;

    /** User Information Section ( Drawer End ) */


    /** DataBase Information Section */
    private MusicDao startupHelper;
    private Boolean firstStart;

    /** Drawer面板相關 */
    Drawer drawer;
    /**
     * latestVersion and updateTimestamp come from launch extras; if either is null, checkForUpdate
     * does nothing.
     */
    private String latestVersion;
    private String currentVersion;
    private String updateTimestamp;

    /**
     * Handles only the three actions added to the filter in onCreate; it runs on the main thread,
     * so it can show dialogs directly.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equals(AppConstants.ACTION_FINISH))
            {
                // Finishing leads to onDestroy, which unregisters this receiver and unbinds the
                // service.
                finish();
            }
            else if (action.equals(AppConstants.ACTION_CONNECTION_LOSS))
            {
                new MaterialDialog.Builder(MainActivity.this).title("未連結網路").content("請確定網路連線後再點選音樂播放").positiveText("確定").positiveColor(Color.BLUE).cancelable(false).show();
            }
            else if (action.equals(AppConstants.ACTION_RADIO_LINK_ERROR))
            {
                String title, message;

                // The service's current URL string is read as a status code: "403" gets its own
                // message, "404" falls through to share the "200" message, and any other value
                // goes to default.
                switch (playerService.getCurrentUrl())
                {
                    case "403":
                        // Forbidden (403)
                        title = "伺服器拒絕存取";
                        message = "目前網路環境無法取得伺服器連接許可，請洽網路供應商ip變動問題或參考設定>常見問題(錯誤代碼403)";
                        break;

                    case "404":
                        // Not Found (404)
                    case "200":
                        // OK (200)
                        title = "網路電台訊源有誤";
                        message = "電台訊源有誤，連絡電台排除障礙中，請稍候再試(錯誤代碼404)";
                        break;

                    default:
                        title = "服務暫不可用請稍後再試";
                        // An empty code leaves the dialog body blank; any other value is shown
                        // after an error-code label, so "500" appears as the label followed by
                        // 500.
                        message = playerService.getCurrentUrl().isEmpty() ? playerService.getCurrentUrl() : "錯誤代碼： " + playerService.getCurrentUrl();
                        break;
                }

                new MaterialDialog.Builder(MainActivity.this).title(title).content(message).positiveText("確定").cancelable(false).callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        super.onPositive(dialog);
                        // Clears the service's stored value once the user confirms, so the next
                        // error dialog shows only what the service sets afterwards.
                        playerService.setCurrentUrl("");
                    }
                }).show();
            }
        }
    };

    /**
     * The cast to LocalBinder needs the service to return that binder type from its bind.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            LocalBinder binder = (LocalBinder) service;
            playerService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            playerService = null;
        }
    };

    /**
     * Runs on every back stack change: with entries present, the toolbar shows a back arrow whose
     * click pops the stack (set in onCreate); with none, the drawer icon returns.
     */
    final void updateDrawerIndicator()
    {
        // Get changes on BackStack
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            drawerToggle.setDrawerIndicatorEnabled(false); // Disable drawer opening
            drawerToggle.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha); // Indicate actions back
        }
        else
        {
            drawerToggle.setDrawerIndicatorEnabled(true); // Return to drawer opening
        }
    }

    /**
     * Needs both extras from the launch intent; it is called from onCreate when the tutorial is
     * skipped, or from onActivityResult after the tutorial.
     */
    private void checkForUpdate()
    {
        if (latestVersion != null && updateTimestamp != null)
        {
            try
            {
                currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                // Current epoch seconds compared with the update timestamp as strings
                int compareTimeStamp = Long.valueOf(System.currentTimeMillis() / 1000L).toString().compareTo(updateTimestamp);

                // Any difference in version name counts, not only a higher one, and the second
                // check needs the current seconds string to sort after the stored one; for example
                // "1600" against "1500" gives a positive compare because '6' comes after '5'.
                if (!latestVersion.equals(currentVersion) && compareTimeStamp > 0)
                {
                    new MaterialDialog.Builder(context).title("有新版本更新").content("JalvemexMusic 隨意聽有新版本 " + latestVersion + "是否前往下載更新？").positiveText("確定").negativeText("取消").cancelable(false).callback(new MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onPositive(MaterialDialog dialog)
                        {
                            super.onPositive(dialog);
                            // Opens the store address through ACTION_VIEW, so whichever app
                            // handles that URI takes over; this activity stays in place.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.STORE_URL));
                            startActivity(intent);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog)
                        {
                            super.onNegative(dialog);
                            // Only a forced update ends the activity on decline; otherwise the
                            // dialog just closes and the app stays usable.
                            if (forceUpdate)
                            {
                                finish();
                                Toast.makeText(context, "此次更新是必須的！更新後才能使用隨意廳", Toast.LENGTH_LONG).show();
                            }
                        }
                    }).show();
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pads single digits, so 5 becomes "05" and 12 stays "12"; the sleep dialog passes a minute
     * from 0 to 59.
     */
    public String twoDigits(int n)
    {
        String result = String.valueOf(n);
        if (n < 10) result = "0" + result;
        return result;
    }

    /**
     * Stops only the pending run; the static minutes and text are cleared by resetSleepTimer, so
     * callers pair the two. Setting the field to null makes a second call do nothing.
     */
    public void cancelSleepTimer()
    {
        if (sleepTimer != null)
        {
            sleepTimer.cancel();
            sleepTimer = null;
        }
    }

    /**
     * A null bitmap falls back to the default user icon; index 0 is the same position onResume
     * passes to updateName, the drawer's user row.
     */
    public void setAvatar(Bitmap bitmap)
    {
        if (bitmap != null)
            avatarDrawable = new BitmapDrawable(getResources(), bitmap);
        else
            avatarDrawable = getResources().getDrawable(R.drawable.drawer_icon_user);

        drawer.updateIcon(avatarDrawable, 0);
    }

    /**
     * The flag works as a root-level switch: true pops the whole back stack and does not record
     * the replace, so the new fragment becomes the first level; false records the replace so Back
     * returns to the previous fragment. A failed commit, such as one after state is saved, is
     * printed and the switch does not happen.
     */
    public void showFragment(android.support.v4.app.Fragment fragment, String name, boolean addToBackStack)
    {
        if (addToBackStack)
        {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment, name);
        if (!addToBackStack)
        {
            transaction.addToBackStack(null);
        }
        try
        {
            transaction.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Picasso keeps only a weak reference to a Target, so the field keeps this one alive while the
     * load runs; it is created once and reused on each onResume.
     */
    public void loadAvatar(String url)
    {
        if (avatarTarget == null)
        {
            avatarTarget = new Target()
            {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                {
                    // Only a loaded bitmap updates the drawer; the placeholder and error drawables
                    // reach the empty callbacks below, so on failure the icon stays as it was.
                    setAvatar(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable drawable)
                {

                }

                @Override
                public void onPrepareLoad(Drawable drawable)
                {

                }
            };
        }

        Picasso.with(MainActivity.this).load(url).placeholder(R.drawable.drawer_icon_user).error(R.drawable.drawer_icon_user).into(avatarTarget);
    }

    /**
     * The task runs on the Timer's own thread; posting to handler moves the broadcast and the
     * field changes to the main thread.
     */
    public void createSleepTask()
    {
        sleepTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent();
                        intent.setAction(AppConstants.ACTION_STOP_PLAYER);
                        sendBroadcast(intent);
                        // After firing, the settings are cleared and the now-finished timer is
                        // dropped, so the dialog next opens with the default of 30 and a hidden
                        // end-time label.
                        resetSleepTimer();
                        cancelSleepTimer();
                    }
                });
            }
        };
    }

    /**
     * Makes a new Timer on each call, so the caller must cancel the old one first, as the dialog's
     * confirm does. For 240 minutes the delay is 240 × 60 × 1000 = 14,400,000 ms, well within int
     * range.
     */
    public void startSleepTimer(int minutes)
    {
        sleepTimer = new Timer();
        createSleepTask();
        // Start in minutes parameter
        sleepTimer.schedule(sleepTimerTask, minutes * 60 * 1000);
    }

    public void resetSleepTimer()
    {
        sleepMinutes = -1;
        sleepTimerText = null;
    }

    /**
     * Acts only on ACTION_UP so each press triggers once. PAUSE acts only while playing and PLAY
     * only while paused, so either key toggles in one direction only. Every event still goes to
     * super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT && action == KeyEvent.ACTION_UP)
        {
            if (playerService != null && !playerService.getPlaylist().isEmpty())
            {
                playerService.skipNext();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS && action == KeyEvent.ACTION_UP)
        {
            if (playerService != null && !playerService.getPlaylist().isEmpty())
            {
                playerService.skipPrevious();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE && action == KeyEvent.ACTION_UP)
        {
            if (playerService != null && playerService.isPlaying())
            {
                playerService.playPause();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY && action == KeyEvent.ACTION_UP)
        {
            if (playerService != null && playerService.isPaused())
            {
                playerService.playPause();
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the tutorial launched from onCreate; the result code is ignored, so
        // the update check runs however the tutorial ended.
        if (requestCode == 0)
        {
            checkForUpdate();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Sent on every back press, before any of the branches below run.
        sendBroadcast(new Intent(AppConstants.REQUIRE_FOCUS_TITLE_KEY));

        // Order matters: an open drawer closes first, then an expanded player collapses, and only
        // then does the fragment back stack decide between asking to exit and popping.
        if (drawer.isDrawerOpen())
        { // 抽屜是打開
            drawer.closeDrawer();
        }
        else if (slidingLayout.getPanelState() == PanelState.EXPANDED){ // 大PLAYER 是 展開
            slidingLayout.setPanelState(PanelState.COLLAPSED);
        }
        else if (getSupportFragmentManager().getBackStackEntryCount() == 0)
        { // 第一層
            new MaterialDialog.Builder(MainActivity.this).title("感謝您使用XuiteMusic隨意聽").content("若要離開程式請按確定").positiveText("確定").negativeText("取消").positiveColor(Color.BLUE).negativeColor(Color.DKGRAY).cancelable(false).callback(new MaterialDialog.ButtonCallback()
            {
                @Override
                public void onPositive(MaterialDialog dialog)
                {
                    super.onPositive(dialog);
                    finish();
                }

                @Override
                public void onNegative(MaterialDialog dialog)
                {
                    super.onNegative(dialog);
                    dialog.dismiss();
                }
            }).show();
        }
        else
        { // 第二層或以上：
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);

        Bundle data = this.getIntent().getExtras();
        // Extras are absent on some launches; the three fields then keep null and false, and
        // checkForUpdate does nothing.
        if (data != null)
        {
            latestVersion = data.getString("verNameInOnline");
            updateTimestamp = data.getString("timestamp");
            forceUpdate = data.getBoolean("forceToUpdate");
        }
        

        Intent intent = new Intent(this, MediaPlayerService.class);

        // Binding is asynchronous, so playerService is still null when onCreate returns.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        GlobalTempleMusics templeApp = (GlobalTempleMusics) getApplication();
        Tracker tracker = templeApp.getTracker(TrackerType.APP_TRACKER);
        tracker.setScreenName("MainActivity");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // 註冊廣播
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.ACTION_FINISH);
        filter.addAction(AppConstants.ACTION_CONNECTION_LOSS);
        filter.addAction(AppConstants.ACTION_RADIO_LINK_ERROR);

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(actionReceiver, filter);

        startupHelper = new MusicDao(this);
        startupHelper.clearSearchHistory(); // 每次開始程式，就清空一次丟棄暫時的搜尋紀錄。

        // Default avatar and name must exist before the drawer is built, because the user row is
        // made from them; onResume replaces them for a logged-in user.
        avatarDrawable = getResources().getDrawable(R.drawable.drawer_icon_user);

        userName = getResources().getString(R.string.drawer_item_user);

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar); // Set Action Bar including Drawer Toggle Button

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener()
        {
            @Override
            public void onPanelCollapsed(View panel)
            {
                miniPlayerControls.setVisibility(View.INVISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color_primary_dark));
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset)
            { // 滑動中的回應

                // For example, slideOffset 0.25 gives the mini player alpha 0.75 and the controls
                // 0.25; both stay visible while sliding and are hidden again by the collapse or
                // expand callback.
                miniPlayer.setAlpha(1 - slideOffset);
                miniPlayerControls.setAlpha(slideOffset);
                miniPlayer.setVisibility(View.VISIBLE);
                miniPlayerControls.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPanelAnchored(View panel)
            {

            }

            @Override
            public void onPanelExpanded(View panel)
            { // panel 是收起來

                miniPlayer.setVisibility(View.INVISIBLE);

                // Hide keyboard when collapsed.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // setStatusBarColor exists only from Lollipop onward, hence the version check
                    // here and in the collapse callback.
                    getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color_primary_dark_player));
                }
            }

            @Override
            public void onPanelHidden(View panel)
            {

            }

        });

        // Build the navigation drawer
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .withHeader(R.layout.drawer_header)
                .withTranslucentStatusBar(false)
                .withOnDrawerListener(new Drawer.OnDrawerListener()
                {
                    @Override
                    public void onDrawerOpened(View drawerView)
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView)
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset)
                    {

                    }
                })
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(userName).withIcon(avatarDrawable).withEnabled(false), // User item
                        new PrimaryDrawerItem().withName(R.string.drawer_item_cloudbox).withIcon(R.drawable.drawer_icon_cloudbox).withSelectedIcon(R.drawable.drawer_icon_cloudbox_selected).withIdentifier(1),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_playlist).withIcon(R.drawable.drawer_icon_playlist).withSelectedIcon(R.drawable.drawer_icon_playlist_selected).withIdentifier(2),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_offline).withIcon(R.drawable.drawer_icon_offline).withSelectedIcon(R.drawable.drawer_icon_offline_selected).withIdentifier(3),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_online).withIcon(R.drawable.drawer_icon_online).withSelectedIcon(R.drawable.drawer_icon_online_selected).withIdentifier(4),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_hichannel).withIcon(R.drawable.drawer_icon_hichannel).withSelectedIcon(R.drawable.drawer_icon_hichannel_selected).withIdentifier(5),
                        new PrimaryDrawerItem().withName(R.string.drawer_item_setting).withIcon(R.drawable.drawer_icon_setting).withSelectedIcon(R.drawable.drawer_icon_setting_selected).withIdentifier(6))
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
                {
                    @Override
                    public boolean onItemClick(AdapterView adapterView, View view, int pos, long id, IDrawerItem iDrawerItem)
                    {
                        // 目的是讓大player縮小，顯示目標Fragment
                        if ( slidingLayout.getPanelState() == PanelState.EXPANDED){
                            slidingLayout.setPanelState(PanelState.COLLAPSED);
                        }

                        // The value from getIdentifier() is compared with the numbers 1–6 given to
                        // the items above. Changing an item's number requires changing the
                        // matching branch here.
                        if (iDrawerItem.getIdentifier() == 1)
                        {
                            // Reuses a fragment still registered under its tag; otherwise a new
                            // one is made. The tag passed to showFragment must match the one
                            // looked up.
                            Fragment cloudboxFragment = getSupportFragmentManager().findFragmentByTag("CloudboxFolder");
                            if (cloudboxFragment == null)
                            {
                                cloudboxFragment = new CloudboxFolderFragment();
                            }

                            // Passing true pops the back stack, so each drawer choice starts a
                            // fresh first level.
                            showFragment(cloudboxFragment, "CloudboxFolder", true);
                            selectedIndex = iDrawerItem.getIdentifier();
                        }
                        else if (iDrawerItem.getIdentifier() == 2)
                        {
                            Fragment playlistFragment = getSupportFragmentManager().findFragmentByTag("Playlist");
                            if (playlistFragment == null)
                            {
                                playlistFragment = new PlaylistFragment();
                            }

                            showFragment(playlistFragment, "Playlist", true);
                            selectedIndex = iDrawerItem.getIdentifier();
                        }
                        else if (iDrawerItem.getIdentifier() == 3)
                        {
                            Fragment offlineMusicFragment = getSupportFragmentManager().findFragmentByTag("OfflineMusic");
                            if (offlineMusicFragment == null)
                            {
                                offlineMusicFragment = new OfflineMusicFragment();
                            }

                            showFragment(offlineMusicFragment, "OfflineMusic", true);
                            selectedIndex = iDrawerItem.getIdentifier();
                        }
                        else if (iDrawerItem.getIdentifier() == 4)
                        {
                            Fragment songListFragment = getSupportFragmentManager().findFragmentByTag("OnlineMusic");
                            if (songListFragment == null)
                            {
                                songListFragment = new SongListFragment();
                            }

                            showFragment(songListFragment, "OnlineMusic", true);
                            selectedIndex = iDrawerItem.getIdentifier();
                        }
                        else if (iDrawerItem.getIdentifier() == 5)
                        {
                            Fragment hiChannelFragment = getSupportFragmentManager().findFragmentByTag("HiChannel");

                            if (hiChannelFragment == null)
                            {
                                hiChannelFragment = new HiChannelListFragment();
                            }

                            showFragment(hiChannelFragment, "HiChannel", true);
                            selectedIndex = iDrawerItem.getIdentifier();
                        }
                        else if (iDrawerItem.getIdentifier() == 6)
                        {
                            Intent gotoSetting = new Intent(MainActivity.this, SettingActivity.class);
                            startActivity(gotoSetting);
                            // Settings is a separate activity, so the highlight goes back to the
                            // last content item; before any content item is picked, selectedIndex
                            // is 0.
                            drawer.setSelectionByIdentifier(selectedIndex);
                        }
                        // Returning false leaves the drawer library's default handling of the
                        // click in place.
                        return false;
                    }
                })
                .build();

        // Picks the first content item as the starting highlight.
        drawer.setSelectionByIdentifier(1);

        drawerToggle = drawer.getActionBarDrawerToggle();

        // This click handler is used only while the drawer indicator is disabled, which
        // updateDrawerIndicator does when the back stack is not empty.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getSupportFragmentManager().popBackStack();
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                updateDrawerIndicator();
            }
        });

        // Found after the panel listener is set; that is fine because the listener uses them only
        // when the panel moves, after onCreate.
        miniPlayer = (RelativeLayout) findViewById(R.id.mini_player);
        miniPlayerControls = (LinearLayout) findViewById(R.id.mp_function_up);

        //Bind from Intent ( created by Android Deep Linking Feature )
        Intent appLinkIntent = getIntent();
        String appLinkScheme = appLinkIntent.getScheme();
        Uri appLinkData = appLinkIntent.getData();
        // A launch with a scheme and data skips both the tutorial and the update check; only the
        // one matching scheme also selects item 5.
        if (appLinkScheme != null && appLinkData != null)
        {
            if (appLinkScheme.equals("xuitemusic"))
            {
                drawer.setSelectionByIdentifier(5);
            }
        }
        else
        {
            // A missing preference reads as false, so the tutorial shows. It is started for result
            // with code 0 so onActivityResult can run the update check afterwards.
            firstStart = getSharedPreferences("jalvemexMusicCache", MODE_PRIVATE).getBoolean("user_first_start_application", false);
            if (!firstStart)
            {
                startActivityForResult(new Intent(this, TutorialActivity.class), 0);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            else
            {
                checkForUpdate();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling here also clears the static text and minutes, so they do not outlive the
        // timer that set them.
        super.onDestroy();

        // Releases what onCreate acquired. Cancelling the timer stops a pending sleep broadcast
        // from firing after the activity is gone, and clearing its setting lets the next dialog
        // start a timer again.
        unbindService(serviceConnection);
        unregisterReceiver(actionReceiver);
        resetSleepTimer();
        cancelSleepTimer();
        startupHelper.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_setSleepTimer)
        {
            // The dialog's custom layout must contain the numberPicker and setTime views used
            // below.
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
            dialogBuilder.customView(R.layout.sleep_timer_layout, true);

            dialogBuilder.positiveText("確定");
            dialogBuilder.negativeText("取消");
            dialogBuilder.neutralText("重設");
            dialogBuilder.title("設定睡眠時間");

            dialogBuilder.callback(new MaterialDialog.ButtonCallback()
            {
                @Override
                public void onPositive(MaterialDialog dialog)
                {
                    super.onPositive(dialog);
                    dialog.dismiss();

                    // The custom view is still reachable after dismiss, so the picker value can be
                    // read here.
                    NumberPicker numberPicker = (NumberPicker) dialog.getCustomView().findViewById(R.id.numberPicker);

                    // Picking the same minutes as the running timer keeps it unchanged and just
                    // shows the existing end time.
                    if (sleepMinutes != numberPicker.getValue())
                    {
                        sleepMinutes = numberPicker.getValue();
                        // End time is the current clock time plus the minutes; for example 23:50
                        // plus 30 gives minute 80, hour 23 + 1 = 24, which wraps to 0, and minute
                        // 20, giving 0:20.
                        Calendar now = Calendar.getInstance();
                        int nowHour = now.get(Calendar.HOUR_OF_DAY);
                        int nowMinute = now.get(Calendar.MINUTE);
                        nowMinute = nowMinute + sleepMinutes;
                        nowHour = nowHour + (nowMinute / 60);
                        nowHour = nowHour % 24;
                        nowMinute = nowMinute % 60;

                        // Only the minute is zero-padded; the hour is written as is.
                        sleepTimerText = "將於 " + Integer.toString(nowHour) + ":" + twoDigits(nowMinute) + " 關閉";

                        cancelSleepTimer();
                        startSleepTimer(sleepMinutes);
                    }

                    Toast.makeText(MainActivity.this, sleepTimerText, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNegative(MaterialDialog dialog)
                {
                    super.onNegative(dialog);
                    dialog.dismiss();
                }

                @Override
                public void onNeutral(MaterialDialog dialog)
                {
                    super.onNeutral(dialog);

                    // Clearing first means sleepTimerText is null below, so the end-time label is
                    // hidden.
                    resetSleepTimer();
                    cancelSleepTimer();

                    TextView setTime = (TextView) dialog.getCustomView().findViewById(R.id.setTime);
                    if (sleepTimerText == null)
                    {
                        setTime.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        setTime.setText(sleepTimerText);
                    }

                    Toast.makeText(MainActivity.this, "重置睡眠時間", Toast.LENGTH_SHORT).show();
                }
            });

            MaterialDialog dialog = dialogBuilder.show();
            View view = dialog.getCustomView();

            final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
            // The range is set before setValue so both 30 and any stored value from 1 to 240 fit.
            // The formatter pads like twoDigits, so 7 shows as "07".
            numberPicker.setMaxValue(240);
            numberPicker.setMinValue(1);
            numberPicker.setFormatter(new NumberPicker.Formatter()
            {
                @Override
                public String format(int i)
                {
                    String result = String.valueOf(i);
                    if (i < 10) result = "0" + result;
                    return result;
                }
            });
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
            {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal)
                {

                }
            });

            final TextView setTime = (TextView) view.findViewById(R.id.setTime);

            // -1 means no timer, so the picker opens at 30 minutes; otherwise it shows the running
            // timer's minutes.
            if (sleepMinutes == -1)
            {
                numberPicker.setValue(30);
            }
            else
            {
                numberPicker.setValue(sleepMinutes);
            }

            // The label shows the current end time when a timer is set and is hidden otherwise.
            if (sleepTimerText == null)
            {
                setTime.setVisibility(View.INVISIBLE);
            }
            else
            {
                setTime.setText(sleepTimerText);
            }
            // Returning true marks the item as handled so super does not see it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A new session is read on every resume, so logging in or out in another activity shows in
        // the drawer on return.
        userAccount = new UserSession(getApplicationContext());

        if (userAccount.hasAccessToken())
        {
            /* When user has logged in, get nickname and avatar image */
            loadAvatar(userAccount.getAvatarUrl());
            userName = userAccount.getNickname();
            drawer.updateName(userName, 0);
        }
        else
        {
            avatarDrawable = getResources().getDrawable(R.drawable.drawer_icon_user);
            drawer.updateIcon(avatarDrawable, 0);
            userName = getResources().getString(R.string.drawer_item_user);
            drawer.updateName(userName, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Add the drawer's state to the outState bundle
        outState = drawer.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The start and stop reports pair with onStop so analytics sees when this activity is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
