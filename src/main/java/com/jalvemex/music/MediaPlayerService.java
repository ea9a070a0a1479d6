/*
 * Plays a list of MediaItem entries as a bound foreground service. Each item goes to an
 * ExoPlayerWrapper when its kind is 2 and to a platform MediaPlayer otherwise, and initPlayer
 * releases the one player before it creates the other. Commands arrive from bound callers, from
 * the notification buttons through controlReceiver, and from system events such as calls,
 * headsets, Bluetooth and the app's stop and continue broadcasts; those events park playback in
 * HaltForPlay so that only they resume it. Track changes go through skipNext, skipPrevious or
 * playCurrent, which move currentIndex and orderIndex over playOrder and then either play a
 * downloaded mp3 through loadArtwork and playUrl or start a StreamUrlFetchTask. Player callbacks
 * update the shared state, buffering flag and errorCount, and most changes end in
 * updateNotification, which relies on showNotification having built remoteViewsList.
 */
package com.jalvemex.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.metadata.GeobMetadata;
import com.google.android.exoplayer.metadata.PrivMetadata;
import com.google.android.exoplayer.metadata.TxxxMetadata;
import com.jalvemex.music.activities.MainActivity;
import com.jalvemex.music.player.AudioListener;
import com.jalvemex.music.player.DataSourceFactory;
import com.jalvemex.music.player.ExoEventHandler;
import com.jalvemex.music.player.ExoPlayerWrapper;
import com.jalvemex.music.player.PlayerListener;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.MediaItem;
import com.jalvemex.music.utility.AppLogger;
import com.jalvemex.music.utility.BitmapBlurer;
import com.jalvemex.music.utility.PreferenceHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

// 播放服務
public class MediaPlayerService extends Service
        implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, AudioCapabilitiesReceiver.Listener, PlayerListener,
        AudioListener {

    /**
     * Serves as the log tag, the notification channel id and the prefix of every action string
     * below.
     */
    static final String TAG = MediaPlayerService.class.getSimpleName();
    private static final String START_ACTION = TAG + ".ACTION_START";
    /**
     * The four control actions are registered for controlReceiver in onCreate, and
     * pendingBroadcast wraps them as the click targets of the notification buttons.
     */
    static final String QUIT_ACTION = TAG + ".ACTION_QUIT";
    static final String PREV_ACTION = TAG + ".ACTION_PREV";
    public static final String PLAY_ACTION = TAG + ".ACTION_PLAY";
    static final String NEXT_ACTION = TAG + ".ACTION_NEXT";
    /**
     * Applied to both channels of the MediaPlayer by resumeWithVolume when audioFocus is
     * NoFocusCanDuck; the ExoPlayer volume is not changed by it.
     */
    public final float duckVolume = 0.1f;
    /**
     * startForeground and updateNotification both use this id, so each update replaces the
     * foreground notification instead of adding a new one.
     */
    final int notificationId = 33435800;
    /**
     * Both player references are static, so they belong to the class rather than to one service
     * instance; every release path sets them back to null, and the code checks for null before
     * each use.
     */
    static MediaPlayer mediaPlayer = null;
    static ExoPlayerWrapper exoPlayer = null;
    /**
     * Only written by setCurrentUrl and read by getCurrentUrl; playback itself takes its path from
     * the MediaItem.
     */
    String currentUrl = "";
    /**
     * Position in playlist of the item in play, while orderIndex is the matching position in
     * playOrder; the two are equal only while playOrder is in identity order.
     */
    int currentIndex = 0;
    /**
     * Loaded from PreferenceHelper in onCreate.
     */
    int playType = 0;
    /**
     * Milliseconds, derived in onBufferingUpdate from the buffered percentage.
     */
    private int bufferedPosition;
    /**
     * True while a track is being fetched or prepared; updateNotification then shows the buffering
     * spinner and hides the play button.
     */
    boolean buffering = true;
    /**
     * Holds MediaItem objects in a raw list, so each read casts; getPlaylist hands out this same
     * object.
     */
    ArrayList playlist = new ArrayList();
    /**
     * One FocusInfo per playlist index, built by rebuildPlayOrder and reordered by
     * shufflePlayOrder; orderIndex indexes it, and each entry's playlistIndex leads back into
     * playlist.
     */
    private ArrayList playOrder = new ArrayList();
    private Boolean ignoreFocus = false;
    String arch = null;
    int screenHeight;
    int screenWidth;

    private ProgressDialog progressDialog;
    /**
     * Set true and consumed at once in initPlayer's ExoPlayer branch, so a newly built wrapper is
     * always prepared.
     */
    private boolean preparePending;
    int playOrderSize = 0;
    int orderIndex = 0;
    private ExoEventHandler exoEventHandler;
    private MusicDao musicDao;
    /**
     * storageRoot ends in "/" (set in onCreate) so file names can be appended directly.
     */
    private String storageRoot, tempDir;
    private String cachedUrl = null;
    /**
     * Preparing is set by playUrl and by ExoPlayer buffering, Playing by onPrepared, READY or a
     * resume, Paused only by playPause on a non-kind-2 MediaPlayer, HaltForPlay by calls and
     * ACTION_STOP_PLAYER, and Stopped by most other paths.
     */
    public PlayerState state = PlayerState.Stopped;
    /**
     * AutoNext and StopAtLast let the skip methods move the indices; any other mode leaves them,
     * so the same item plays again. setPlaylist resets it to AutoNext.
     */
    public EndOfTrackAction autoNextMode = EndOfTrackAction.AutoNext;
    /**
     * Random walks playOrder by orderIndex; Sequential starts each step from currentIndex.
     */
    public ShuffleMode playMode = ShuffleMode.Sequential;
    private String downloadPath;
    /**
     * Counts failures since the last successful start: onPrepared, READY and setPlaylist reset it,
     * onPlayerError allows five retries, and onError compares it with the playlist size.
     */
    public int errorCount = 0;

    boolean flag = false;
    Uri currentUri = null;

    PauseReason lastStopReason = PauseReason.UserRequest;

    /**
     * albumArt is the full decoded cover shown in the notification; albumArtBlurred is a 50x50
     * blurred and darkened copy. artworkTarget and loadArtwork always set the two together.
     */
    public Bitmap albumArt;
    public Bitmap albumArtBlurred;

    // 當前系統音效狀況
    AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;

    /**
     * Built anew by every showNotification call and posted again by updateNotification after its
     * views change.
     */
    private Notification notification;

    /**
     * Holds the collapsed view and, from Jelly Bean on, the expanded view; it stays null until the
     * first showNotification, which updateNotification checks before use.
     */
    private ArrayList remoteViewsList;

    /**
     * Kept in a field so onDestroy can pass the same listener with LISTEN_NONE.
     */
    private PhoneStateListener phoneListener;

    /**
     * Lets other parts of the app halt and resume playback, and refreshes the notification when a
     * cover has loaded.
     */
    public final BroadcastReceiver focusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a playing channel is halted; playPause first sets Stopped or Paused, and the
            // state is then overwritten with HaltForPlay so that ACTION_CONTINUE_PLAYER resumes
            // this halt and never a pause the user chose.
            if (action.equals(AppConstants.ACTION_STOP_PLAYER)) {
                if (state == PlayerState.Playing) {
                    playPause();
                    state = PlayerState.HaltForPlay;
                }
            }

            // playPause in HaltForPlay goes to resumeWithVolume; without a player there is nothing
            // to resume, so the broadcast is ignored.
            if (action.equals(AppConstants.ACTION_CONTINUE_PLAYER)) {
                if (exoPlayer != null || mediaPlayer != null) {
                    if (state == PlayerState.HaltForPlay) {
                        playPause();
                    }
                }
            }

            // The cover has come: the notification of the item in play shows it.
            if (action.equals(AppConstants.ACTION_PLAY_ITEM_CHANGED) && state != PlayerState.Stopped) {
                updateNotification();
            }
        }
    };

    /**
     * Created once in the constructor and returned from onBind for every client.
     */
    private final IBinder binder;

    /**
     * 意圖廣播監聽器
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps each notification button to the same method a bound caller would use; any other
            // action matches no branch and is ignored.
            String action = intent.getAction();
            if (QUIT_ACTION.equals(action)) {
                stopPlayback();
            } else if (PREV_ACTION.equals(action)) {
                skipPrevious();
            } else if (PLAY_ACTION.equals(action)) {
                playPause();
            } else if (NEXT_ACTION.equals(action)) {
                skipNext();
            }
        }
    };
    /**
     * Receives covers that Picasso loads from an item's cover URL for streamed items.
     */
    private Target artworkTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom from) {
            // 處理虛化背景
            Bitmap resized = ThumbnailUtils.extractThumbnail(loadedImage, 50, 50);
            // Shrinks the cover to a 50x50 centre crop before blurring with the value 20, then
            // darkens the result with applyOverlay mode 0, which recycles the blurred bitmap.
            Bitmap blurred = BitmapBlurer.blurBitmap(getApplication(), resized, 20);
            Bitmap overlaid = applyOverlay(blurred, 0);
            albumArt = loadedImage;
            albumArtBlurred = overlaid;
            // 廣播回應
            Intent intent = new Intent();
            // focusReceiver takes this broadcast and refreshes the notification unless playback is
            // Stopped.
            intent.setAction(AppConstants.ACTION_PLAY_ITEM_CHANGED);
            sendBroadcast(intent);
        }

        // On failure the previous albumArt stays in place, so the notification keeps the last
        // cover.
        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    };
    /**
     * Pauses on audio becoming noisy and restarts playback when a wired headset or Bluetooth
     * device connects.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Both branches do the same thing; whichever player exists is paused when state is
            // Playing.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (exoPlayer != null) {
                    if (state == PlayerState.Playing) {
                        playPause();
                    }
                } else if (mediaPlayer != null) {
                    if (state == PlayerState.Playing) {
                        playPause();
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The extra is 0 for unplugged and 1 for plugged; -1 is the fallback when the
                // extra is absent and ends in the default branch.
                int plugState = intent.getIntExtra("state", -1);
                switch (plugState) {
                    case 0:
                        Log.d(TAG, "Headset is unplugged");
                        break;
                    case 1:
                        Log.d(TAG, "Headset is plugged");
                        // An ExoPlayer channel restarts from the current item through playCurrent
                        // only when Stopped, while a MediaPlayer resumes through playPause only
                        // when Paused.
                        if (exoPlayer != null && state == PlayerState.Stopped) {
                            playCurrent();
                        } else if (mediaPlayer != null && state == PlayerState.Paused) {
                            playPause();
                        }
                        break;
                    default:
                        Log.d(TAG, "I have no idea what the headset state is");
                }
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Log.d(TAG, "BluetoothDevice is plugged");
                if (exoPlayer != null && state == PlayerState.Stopped) {
                    playCurrent();
                } else if (mediaPlayer != null && state == PlayerState.Paused) {
                    playPause();
                }
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // Disconnecting only logs; the becoming-noisy branch is where pausing happens.
                Log.d(TAG, "BluetoothDevice is unplugged");
            }
        }
    };

    /**
     * The binder exists before any onBind call can arrive.
     */
    public MediaPlayerService() {
        binder = new LocalBinder(this);
    }

    /**
     * Marks Stopped first so that callbacks during release see it, then drops the notification and
     * both players, tells listeners through ACTION_FINISH, and ends the service; onDestroy's later
     * release calls find null players and do nothing.
     */
    final void stopPlayback() {
        state = PlayerState.Stopped;
        stopForegroundAndRelease(true);
        sendBroadcast(new Intent(AppConstants.ACTION_FINISH));
        stopSelf();
    }

    /**
     * Judged by playlist position, not playOrder; with currentIndex 0 it returns false and the
     * notification's previous button is disabled.
     */
    private boolean hasPrevious() {
        return(playlist != null && (currentIndex - 1) >= 0);
    }

    /**
     * With five items, currentIndex 4 gives 5 < 5, which is false, so the next button is disabled
     * on the last playlist item.
     */
    private boolean hasNext() {
        return(playlist != null && (currentIndex + 1) < playlist.size());
    }

    /**
     * The callback parameter named state shadows the field, which is why the field is reached
     * through MediaPlayerService.this.
     */
    private void listenPhoneState() {
        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    // Returning to idle resumes only a HaltForPlay set by a call or by
                    // ACTION_STOP_PLAYER.
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (exoPlayer != null || mediaPlayer != null) {
                            if (MediaPlayerService.this.state == PlayerState.HaltForPlay) {
                                playPause();
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        // Ringing and off-hook both pause and mark HaltForPlay, so the later idle
                        // state can resume.
                        if (MediaPlayerService.this.state == PlayerState.Playing) {
                            playPause();
                            MediaPlayerService.this.state = PlayerState.HaltForPlay;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (MediaPlayerService.this.state == PlayerState.Playing) {
                            playPause();
                            MediaPlayerService.this.state = PlayerState.HaltForPlay;
                        }
                }
            }
        };
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Every button uses request code 0, but the intents differ in action, so each action gets its
     * own PendingIntent; FLAG_UPDATE_CURRENT reuses an existing one in place of creating a
     * duplicate.
     */
    private PendingIntent pendingBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);

        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Darkens a bitmap by painting black over a mutable ARGB_8888 copy: alpha 100 of 255 for mode
     * 0, about 39 percent, and 178 for mode 1, about 70 percent. The input is recycled at the end,
     * so callers must use only the returned bitmap.
     */
    public Bitmap applyOverlay(Bitmap blurConvert, int mode) {
        Bitmap result = blurConvert.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        if (mode == 0) {
            paint.setColor(Color.BLACK);
            paint.setAlpha(100);
        } else if (mode == 1) {
            paint.setColor(Color.BLACK);
            paint.setAlpha(178);
        }
        canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
        canvas.drawBitmap(result, 0, 0, paint);
        blurConvert.recycle();
        return result;
    }

    /**
     * Prepares the player that matches the current item's kind and posts the foreground
     * notification first so playback starts from a foreground service.
     */
    void initPlayer() {
        showNotification();
        // kind 2 plays through ExoPlayer, everything else through MediaPlayer
        if (((MediaItem) playlist.get(currentIndex)).getKind() == 2) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (exoPlayer == null) {
                // "?" stays as the version when the package lookup fails, and the user agent is
                // still built.
                String version = "?";
                try {
                    String packageName = getPackageName();
                    version = getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                String USER_AGENT = "ExoPlayerDemo/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/1.5.3";
                // The wrapper is bound to the current item's local path at construction, which is
                // why a new wrapper is built for each kind-2 item.
                exoPlayer = new ExoPlayerWrapper(new DataSourceFactory(this, USER_AGENT, ((MediaItem) playlist.get(currentIndex)).getLocalPath()));
                exoPlayer.addAudioListener(this);
                exoPlayer.addPlayerListener(this);
                preparePending = true;

                // 初始化需要Sync的資料
                exoEventHandler = new ExoEventHandler();
                exoEventHandler.init();
                exoPlayer.addAudioListener(exoEventHandler);
                exoPlayer.addPlayerEventListener(exoEventHandler);
                exoPlayer.addErrorListener(exoEventHandler);

                if (preparePending) {
                    exoPlayer.prepare();
                    preparePending = false;
                }
            } else {
                // An existing wrapper is released with the notification, and the recursive call
                // then finds exoPlayer null and builds a fresh one with the new item's path.
                stopForegroundAndRelease(true);
                initPlayer();
            }

        } else {
            // Switching to a non-kind-2 item releases the ExoPlayer side so that only the
            // MediaPlayer remains.
            if (exoPlayer != null) {
                exoPlayer.release();
                exoPlayer = null;
                exoEventHandler.release();
                exoEventHandler = null;
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();

                // In order for us to receive the onPrepared callback, we set our class to observe the Media Player:
                mediaPlayer.setOnPreparedListener(this);
                // Playback of the next item starts once the current one completes.
                mediaPlayer.setOnCompletionListener(this);
                // 進度改變時的片段
                mediaPlayer.setOnBufferingUpdateListener(this);
                // 有錯誤回傳錯誤內容及編號
                mediaPlayer.setOnErrorListener(this);
                // 播放聲音資料時，鎖定CPU保持播放不中斷。
                mediaPlayer.setWakeMode(getApplicationContext(),
                        PowerManager.PARTIAL_WAKE_LOCK);
                // 播放音訊類型為音樂
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                // reset returns the existing MediaPlayer to the Idle state, the only state in
                // which playUrl's setDataSource is allowed.
                mediaPlayer.reset();
            }
        }
    }

    /**
     * Only the MediaPlayer seeks; with an ExoPlayer channel the call does nothing.
     */
    public void seekTo(int milliseconds) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(milliseconds);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelRatio) {

    }

    /**
     * Retries the current item on each of the first five consecutive errors; the sixth (errorCount
     * 6 > 5) gives up. READY in onPlayerStateChanged resets the count, so only failures in a row
     * add up.
     */
    @Override
    public void onPlayerError(Exception e) {
        errorCount = errorCount + 1;
        if (errorCount <= 5) {
            Toast.makeText(getApplicationContext(), "連線錯誤，正嘗試重新連線" + Integer.toString(errorCount) + "次", Toast.LENGTH_SHORT).show();
            playCurrent();
        } else {
            // Giving up resets the counter, stops and releases everything, and sets preparePending
            // for the next wrapper.
            errorCount = 0;
            preparePending = true;
            // 釋放 播放狀態
            buffering = false;
            state = PlayerState.Stopped;

            // 釋放 播放器執行資料
            stopForegroundAndRelease(true);

            //update notification
            updateNotification();

            // The broadcast tells listeners whether the stream failed on a working connection or
            // the device is offline.
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = networkInfo != null && networkInfo.isConnected();
            if (isConnected) {
                sendBroadcast(new Intent(AppConstants.ACTION_RADIO_LINK_ERROR));
            } else {
                sendBroadcast(new Intent(AppConstants.ACTION_CONNECTION_LOSS));
            }
        }
    }

    /**
     * Reads the cover embedded in a local audio file and builds the same two bitmaps as
     * artworkTarget; a file without one falls back to AlbumArtLoader.
     */
    public void loadArtwork(String localPath) {
        MediaMetadataRetriever metaRetriver;
        metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(localPath);
        if (metaRetriver.getEmbeddedPicture() != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(metaRetriver.getEmbeddedPicture()));
            // 處理虛化背景
            Bitmap resized = ThumbnailUtils.extractThumbnail(bitmap, 50, 50);
            Bitmap blurred = BitmapBlurer.blurBitmap(getApplication(), resized, 20);
            Bitmap overlaid = applyOverlay(blurred, 0);
            albumArt = bitmap;
            albumArtBlurred = overlaid;
            // 廣播回應
            Intent intent = new Intent();
            intent.setAction(AppConstants.ACTION_PLAY_ITEM_CHANGED);
            sendBroadcast(intent);
        } else {
            // AlbumArtLoader receives the service itself and runs asynchronously.
            new AlbumArtLoader(MediaPlayerService.this).execute();
        }
        // The retriever is released either way. release() declares IOException from API 29 on.
        try {
            metaRetriver.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops whatever plays before swapping in a new list: a playing player is paused or stopped
     * but kept, an idle one is released with the notification.
     */
    public void setPlaylist(ArrayList newItems) {
        // 播放模式回到預設模式
        autoNextMode = EndOfTrackAction.AutoNext;
        errorCount = 0;

        if (exoPlayer != null) {
            if (exoPlayer.getPlayer().isPlaying()) {
                // 暫停
                state = PlayerState.Stopped;
                exoPlayer.pause();
            } else {
                state = PlayerState.Stopped;
                stopForegroundAndRelease(true);
            }
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // 暫停
                state = PlayerState.Stopped;
                mediaPlayer.stop();
            } else {
                state = PlayerState.Stopped;
                stopForegroundAndRelease(true);
            }
        }

        // Replaces the contents of the existing list, so references from getPlaylist see the new
        // items; rebuildPlayOrder then restores identity order and undoes any previous shuffle.
        // currentIndex and orderIndex are not changed here; setIndex sets them.
        playlist.clear();
        playlist.addAll(newItems);
        rebuildPlayOrder();
    }

    @Override
    public void onMetadata(Map metadata) {
        // Only logs the ID3 frames by type; nothing in the player state changes.
        for (Map.Entry entry : (Set<Map.Entry>) metadata.entrySet()) {
            if (TxxxMetadata.TYPE.equals(entry.getKey())) {
                TxxxMetadata txxxMetadata = (TxxxMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s",
                        TxxxMetadata.TYPE, txxxMetadata.description, txxxMetadata.value));
            } else if (PrivMetadata.TYPE.equals(entry.getKey())) {
                PrivMetadata privMetadata = (PrivMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: owner=%s",
                        PrivMetadata.TYPE, privMetadata.owner));
            } else if (GeobMetadata.TYPE.equals(entry.getKey())) {
                GeobMetadata geobMetadata = (GeobMetadata) entry.getValue();
                Log.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                        GeobMetadata.TYPE, geobMetadata.mimeType, geobMetadata.filename,
                        geobMetadata.description));
            } else {
                Log.i(TAG, String.format("ID3 TimedMetadata %s", entry.getKey()));
            }
        }
    }

    /**
     * With remove false only the foreground status ends and the players stay untouched. With true
     * the notification is removed and both players plus the event handler are released; the null
     * checks make repeated calls harmless.
     */
    void stopForegroundAndRelease(boolean remove) {
        stopForeground(remove);

        if (remove) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        if (remove) {
            if (exoPlayer != null) {
                exoPlayer.release();
                exoPlayer = null;
                exoEventHandler.release();
                exoEventHandler = null;
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Maps each ExoPlayer state to the service state: buffering and preparing become Preparing
        // with buffering shown, ended and idle become Stopped, and ready becomes Playing. An
        // unknown state only clears buffering.
        StringBuilder text = new StringBuilder();
        text.append("playWhenReady=").append(playWhenReady).append(", playbackState=");
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text.append("buffering");
                state = PlayerState.Preparing;
                buffering = true;
                break;
            case ExoPlayer.STATE_ENDED:
                text.append("ended");
                state = PlayerState.Stopped;
                buffering = false;
                break;
            case ExoPlayer.STATE_IDLE:
                text.append("idle");
                state = PlayerState.Stopped;
                buffering = false;
                break;
            case ExoPlayer.STATE_PREPARING:
                text.append("preparing");
                state = PlayerState.Preparing;
                buffering = true;
                break;
            case ExoPlayer.STATE_READY:
                text.append("ready");
                state = PlayerState.Playing;
                buffering = false;
                // Reaching READY counts as success, so onPlayerError's retry budget starts over.
                errorCount = 0;
                break;
            default:
                text.append("unknown");
                buffering = false;
                break;
        }
        Log.i(TAG, text.toString());

        // update notification
        updateNotification();
    }

    // 播放/暫停
    public void playPause() {
        // An empty playlist makes this a no-op. While Preparing or Playing, the ExoPlayer and
        // kind-2 items stop (state Stopped), while other MediaPlayer items pause (state Paused).
        // When neither player reports playing, only the notification is refreshed.
        if (!playlist.isEmpty()) {
            switch (state) {
                case Preparing:
                case Playing:
                    if (exoPlayer != null && exoPlayer.getPlayer().isPlaying()) {
                        // 暫停
                        state = PlayerState.Stopped;
                        exoPlayer.pause();
                    } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        // 暫停
                        if (((MediaItem) playlist.get(currentIndex)).getKind() == 2) {
                            state = PlayerState.Stopped;
                            mediaPlayer.stop();
                        } else {
                            state = PlayerState.Paused;
                            mediaPlayer.pause();
                        }
                    }
                    updateNotification();
                    break;
                case Stopped:
                    // Stepping both indices back by one makes the skipNext call below land on the
                    // same item again. In sequential mode, currentIndex 3 becomes 2 and skipNext
                    // steps it back to 3. In random mode, orderIndex 5 becomes 4 and skipNext
                    // returns it to 5. At index 0 both become -1 and then step back to 0. In
                    // OneSongCycle skipNext keeps both, so they are kept here too.
                    if (autoNextMode == EndOfTrackAction.AutoNext || autoNextMode == EndOfTrackAction.StopAtLast) {
                        currentIndex -= 1;
                        orderIndex -= 1;
                    }
                    skipNext();
                    break;
                // Resuming sets Playing before resumeWithVolume, which may still start nothing
                // when audio focus is absent.
                case Paused:
                case HaltForPlay:
                    state = PlayerState.Playing;

                    // resume
                    resumeWithVolume();
                    break;
            }
        }
    }

    /**
     * The parameter shadows currentIndex and selects which item's cover to load; getCover must
     * return a non-null string because isEmpty is called on it.
     */
    public void loadTrackArtwork(int currentIndex) {
        if (!((MediaItem) playlist.get(currentIndex)).getCover().isEmpty()) {
            Picasso.with(getApplicationContext()).load(Uri.parse(((MediaItem) playlist.get(currentIndex)).getCover())).into(artworkTarget);
        } else {
            new AlbumArtLoader(MediaPlayerService.this).execute();
        }
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    /**
     * Only marks Playing or Paused as Stopped and reposts the notification; neither player is
     * touched here.
     */
    public void pause() {
        showNotification();
        if (state == PlayerState.Playing || state == PlayerState.Paused) {
            state = PlayerState.Stopped;
        }
    }

    /**
     * Keeps both indices in step; with playOrder entries whose playlistIndex values are [2, 0, 1],
     * setIndex(0) gives orderIndex 1.
     */
    public void setIndex(int index) {
        this.currentIndex = index;
        this.orderIndex = orderIndexOf(currentIndex);
    }

    // The play-order position of a playlist index; in Sequential mode the two are the same.
    private int orderIndexOf(int index) {
        // A linear search; when no entry matches, for example while playOrder is empty, the
        // playlist index itself is returned.
        for (int i = 0; i < playOrder.size(); i++) {
            if (((FocusInfo) playOrder.get(i)).playlistIndex == index) {
                return i;
            }
        }
        return index;
    }

    /**
     * Stores the URL as the current item's local path before initPlayer reads it, so an ExoPlayer
     * wrapper is built for this URL.
     */
    public void playUrl(String url) {
        ((MediaItem) playlist.get(currentIndex)).setLocalPath(url);
        try {
            // Preparing is set and shown before initPlayer so the notification shows the buffering
            // state during setup.
            state = PlayerState.Preparing;
            updateNotification();
            initPlayer();
            // The ExoPlayer starts at once; the MediaPlayer prepares asynchronously, and
            // onPrepared then sets Playing and starts it.
            if (exoPlayer != null) {
                exoPlayer.getPlayer().start();
            } else {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The file cannot be read: the item stops instead of showing that it buffers.
            buffering = false;
            state = PlayerState.Stopped;
            updateNotification();
        } catch (IllegalStateException e) {
            // The state set above stays Preparing when this exception is caught.
            Log.e("MusicService", "IllegalStateException playing next song: " + e.getMessage());
        }
    }

    /**
     * Applies the focus-dependent volume and starts whichever player is not yet playing; volume is
     * only set on the MediaPlayer.
     */
    void resumeWithVolume() {
        if (audioFocus == AudioFocusState.NoFocusNoDuck) {
            // Without audio focus and without ducking, nothing is started
            return;
        }
        if (audioFocus == AudioFocusState.NoFocusCanDuck) {
            // We're permitted to play, but only if we 'duck', ie: play softly
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(duckVolume, duckVolume);
            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(1.0f, 1.0f); // we can be loud
            }
        }
        // 確認目前沒有在播放中
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            state = PlayerState.Playing;
            buffering = false;
            mediaPlayer.start();
            updateNotification();
        }
        // A channel halted by a call or ACTION_STOP_PLAYER plays on.
        if (exoPlayer != null && !exoPlayer.getPlayer().isPlaying()) {
            exoPlayer.getPlayer().start();
        }
    }

    protected void setBufferedPosition(int bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
    }

    // 上一首
    public void skipPrevious() {
        // Moves back one step in the play order and starts that item; buffering is set first so
        // the notification shows the spinner during the switch.
        buffering = true;
        if (state != PlayerState.Stopped) {
            state = PlayerState.Stopped;
        }
        // 若在媒體播放器上執行stop
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // 判斷播放模式
        if (playMode == ShuffleMode.Random) { // 若此為亂數播放模式
            // 判斷播放迴圈
            if (autoNextMode == EndOfTrackAction.AutoNext ||
                    autoNextMode == EndOfTrackAction.StopAtLast) { // 若為自動播放下一首
                // 重新掛載當前的索引值
                orderIndex = --orderIndex <= -1 ? 0 : orderIndex;
                // Marks the entry as played and maps the play-order position back to the playlist
                // item.
                currentIndex = ((FocusInfo) playOrder.get(orderIndex)).playlistIndex;
                ((FocusInfo) playOrder.get(orderIndex)).wasPlaying = true;
            }
        } else if (playMode == ShuffleMode.Sequential) // 若此為循序播放模式
        {
            // 若為自動播放下一首
            if (autoNextMode == EndOfTrackAction.AutoNext ||
                    autoNextMode == EndOfTrackAction.StopAtLast) {
                // 執行現在播放的指定值
                orderIndex = currentIndex;
                // 重新掛載當前的索引值
                orderIndex = --orderIndex <= -1 ? 0 : orderIndex;
                currentIndex = ((FocusInfo) playOrder.get(orderIndex)).playlistIndex;
                ((FocusInfo) playOrder.get(orderIndex)).wasPlaying = true;
            }
        }
        updateNotification();

        Intent intent = new Intent();
        intent.setAction(AppConstants.ACTION_PLAY_ITEM_PREPARING);
        sendBroadcast(intent);

        // Play using a stream.
        if (!((MediaItem) playlist.get(currentIndex)).isLocal()) {
            new StreamUrlFetchTask(this).execute();
            loadTrackArtwork(currentIndex);
        } else { // Play using a local file.
            // storageRoot ends in "/", giving <root>JalvemexMusic/xDownloads/<mediaId>.mp3. If the
            // file is missing, the item streams instead and its download flag is set to 0.
            downloadPath = storageRoot + "JalvemexMusic" + "/xDownloads/" +
                    ((MediaItem) playlist.get(currentIndex)).getMediaId() + ".mp3";
            // The existence check decides between playing the downloaded file and streaming.
            File fpath = new File(downloadPath);
            if (fpath != null && fpath.exists()) {
                loadArtwork(downloadPath);
                playUrl(downloadPath);
            } else {
                new StreamUrlFetchTask(this).execute();
                loadTrackArtwork(currentIndex);
                musicDao.updateSongDownloaded(((MediaItem) playlist.get(currentIndex)).getId(), 0);
            }
        }
    }

    // 下一首
    public void skipNext() {
        // Moves forward one step in the play order, with the same stop-and-broadcast steps as
        // skipPrevious.
        buffering = true;
        if (state != PlayerState.Stopped) {
            state = PlayerState.Stopped;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // 判斷播放模式
        if (playMode == ShuffleMode.Random) { // 若此為亂數播放模式
            if (autoNextMode == EndOfTrackAction.AutoNext || // 若為自動播放下一首
                    autoNextMode == EndOfTrackAction.StopAtLast) {
                // 重新掛載當前的索引值
                orderIndex = ++orderIndex >= playlist.size() ? 0 : orderIndex;
                currentIndex = ((FocusInfo) playOrder.get(orderIndex)).playlistIndex;
                ((FocusInfo) playOrder.get(orderIndex)).wasPlaying = true;
            }
        } else if (playMode == ShuffleMode.Sequential) { // 若此為循序播放模式
            // 若為自動播放下一首
            if (autoNextMode == EndOfTrackAction.AutoNext ||
                    autoNextMode == EndOfTrackAction.StopAtLast) {
                // 執行現在播放的指定值
                orderIndex = currentIndex;
                // 重新掛載當前的索引值
                orderIndex = ++orderIndex >= playlist.size() ? 0 : orderIndex;
                currentIndex = ((FocusInfo) playOrder.get(orderIndex)).playlistIndex;
                ((FocusInfo) playOrder.get(orderIndex)).wasPlaying = true;
            }
        }
        updateNotification();

        // 廣播回應
        Intent intent = new Intent();
        intent.setAction(AppConstants.ACTION_PLAY_ITEM_PREPARING);
        sendBroadcast(intent);

        // Play using a stream.
        if (!((MediaItem) playlist.get(currentIndex)).isLocal()) {
            new StreamUrlFetchTask(this).execute();
            loadTrackArtwork(currentIndex);
        } else { // Play using a local file.
            // Builds the same download path layout as skipPrevious.
            downloadPath = storageRoot +
                    "JalvemexMusic" + "/xDownloads/" +
                    ((MediaItem) playlist.get(currentIndex)).getMediaId() +
                    ".mp3";
            File fpath = new File(downloadPath);

            if (fpath != null && fpath.exists()) {
                loadArtwork(downloadPath);
                playUrl(downloadPath);
            } else {
                new StreamUrlFetchTask(this).execute();
                loadTrackArtwork(currentIndex);
                musicDao.updateSongDownloaded(((MediaItem) playlist.get(currentIndex)).getId(), 0);
            }
        }
    }

    /**
     * Restarts the item at currentIndex without moving it; unlike the skip methods it also pauses
     * a playing ExoPlayer first.
     */
    public void playCurrent() {
        buffering = true; // 表示現在正在嘗試播放並暫時不開啟任何工作列功能
        if (state != PlayerState.Stopped) {
            state = PlayerState.Stopped;
        }
        if (exoPlayer != null) {
            if (exoPlayer.getPlayer().isPlaying()) {
                exoPlayer.pause();
            }
        }
        // 若在媒體播放器上執行stop
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // 執行現在播放的指定值
        orderIndex = orderIndexOf(currentIndex);
        ((FocusInfo) playOrder.get(orderIndex)).wasPlaying = true;
        updateNotification();

        // 廣播回應
        Intent intent = new Intent();
        intent.setAction(AppConstants.ACTION_PLAY_ITEM_PREPARING);
        sendBroadcast(intent);

        // Play using a stream.
        if (!((MediaItem) playlist.get(currentIndex)).isLocal()) {
            new StreamUrlFetchTask(this).execute();
            loadTrackArtwork(currentIndex);
        } else { // Play using a local file.
            downloadPath = storageRoot +
                    "JalvemexMusic" + "/xDownloads/" +
                    ((MediaItem) playlist.get(currentIndex)).getMediaId() +
                    ".mp3";
            File file = new File(downloadPath);
            // A missing download streams instead and clears the item's downloaded flag in the
            // database.
            if (!file.exists()) {
                new StreamUrlFetchTask(this).execute();
                loadTrackArtwork(currentIndex);
                musicDao.updateSongDownloaded(
                        ((MediaItem) playlist.get(currentIndex)).getId(), 0);
            } else {
                loadArtwork(downloadPath);
                playUrl(downloadPath);
            }
        }
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Returns the live list, not a copy; changes through it reach playback directly.
     */
    public ArrayList getPlaylist() {
        return playlist;
    }

    /**
     * Builds a fresh notification with empty layouts and posts it as the foreground notification;
     * buttons, title, cover and state are only filled in by updateNotification.
     */
    void showNotification() {
        // 建立通知嘗試前往播放器介面
        Intent backIntent = new Intent(getApplication(), MainActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification opens MainActivity, and SINGLE_TOP reuses it when it is already
        // on top.
        PendingIntent resultIntent = PendingIntent.getActivity(getApplication(), 0, backIntent, PendingIntent.FLAG_IMMUTABLE);

        // Create collapsed notification view
        RemoteViews collapsedView;
        collapsedView = new RemoteViews(getPackageName(), R.layout.notification_collapsed);
        remoteViewsList = new ArrayList(2);
        remoteViewsList.add(collapsedView);

        notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContent(collapsedView)
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(resultIntent)
                .build();
        // From Android 8 on, a notification shows only in one of the app's channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel uses TAG as its id and low importance; the stored notification is
            // rebuilt through recoverBuilder so it carries that channel id.
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(TAG, getString(R.string.notification_channel_player), NotificationManager.IMPORTANCE_LOW));
            notification = Notification.Builder.recoverBuilder(this, notification).setChannelId(TAG).build();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The expanded layout is added to remoteViewsList so every update fills both views.
            notification.bigContentView = new RemoteViews(getPackageName(), R.layout.notification_expanded);
            remoteViewsList.add(notification.bigContentView);
        }
        startForeground(notificationId, notification);
    }

    public void updateNotification() {

        // remoteViewsList is created by showNotification, which runs first when no notification
        // was shown yet. Click intents are set again on every update so both the collapsed and
        // expanded views carry them.
        if (remoteViewsList == null) {
            showNotification();
        }
        for (Object next : remoteViewsList) {
            RemoteViews remoteViews = (RemoteViews) next;
            // 添加意圖廣播到按鈕控制
            remoteViews.setOnClickPendingIntent(R.id.media_quit, pendingBroadcast(QUIT_ACTION));
            remoteViews.setOnClickPendingIntent(R.id.track_prev, pendingBroadcast(PREV_ACTION));
            remoteViews.setOnClickPendingIntent(R.id.track_play, pendingBroadcast(PLAY_ACTION));
            remoteViews.setOnClickPendingIntent(R.id.track_next, pendingBroadcast(NEXT_ACTION));

            // 更新按鈕文字
            remoteViews.setTextViewText(R.id.track_title, playlist.size() != 0 &&
                    ((MediaItem) playlist.get(currentIndex)).getTitle() != null ?
                    ((MediaItem) playlist.get(currentIndex)).getTitle() : getString(R.string.loading));

            // 更新按鈕圖片
            remoteViews.setImageViewBitmap(R.id.track_image, albumArt);

            // 更新按鈕狀態
            remoteViews.setBoolean(R.id.track_prev, "setEnabled", hasPrevious());
            // The play button is disabled only in Preparing and HaltForPlay.
            remoteViews.setBoolean(R.id.track_play, "setEnabled",
                    state == PlayerState.Playing || state == PlayerState.Paused || state == PlayerState.Stopped);
            remoteViews.setBoolean(R.id.track_next, "setEnabled", hasNext());

            // 更新緩衝
            remoteViews.setViewVisibility(R.id.track_buffering, buffering ? View.VISIBLE : View.GONE);

            remoteViews.setViewVisibility(R.id.track_play, !buffering ? View.VISIBLE : View.GONE);

            // Picks the icon: stop for a playing kind-2 item, pause for a playing item of another
            // kind, play in any other case; without a player the icon is left as it was.
            if (state == PlayerState.Playing || state == PlayerState.Paused || state == PlayerState.Stopped) {
                try {
                    if (exoPlayer != null) {
                        if (this.state.equals(PlayerState.Playing)) {
                            // 若現在正在播放中則將按鈕改為停止
                            if (((MediaItem) playlist.get(currentIndex)).getKind() == 2) {
                                remoteViews.setImageViewResource(R.id.track_play, R.drawable.ic_action_playback_stop);
                            } else {
                                // 若現在正在播放中則將按鈕改為暫停
                                remoteViews.setImageViewResource(R.id.track_play, R.drawable.ic_action_playback_pause);
                            }
                        } else {
                            // 若不是播放中即為播放
                            remoteViews.setImageViewResource(R.id.track_play, R.drawable.ic_action_playback_play);
                        }
                    } else if (mediaPlayer != null) {
                        if (this.state.equals(PlayerState.Playing)) {
                            // 若現在正在播放中則將按鈕改為停止
                            if (((MediaItem) playlist.get(currentIndex)).getKind() == 2) {
                                remoteViews.setImageViewResource(R.id.track_play, R.drawable.ic_action_playback_stop);
                            } else {
                                // 若現在正在播放中則將按鈕改為暫停
                                remoteViews.setImageViewResource(R.id.track_play, R.drawable.ic_action_playback_pause);
                            }
                        } else {
                            // 若不是播放中即為播放
                            remoteViews.setImageViewResource(R.id.track_play, R.drawable.ic_action_playback_play);
                        }
                    }
                } catch (IllegalStateException ignored) {

                }
            }
        }
        // notify with the foreground id replaces the current notification in place.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(notificationId, notification);
    }


    /**
     * Only the MediaPlayer reports a position; an ExoPlayer channel reads as 0.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else return 0;
    }

    /**
     * orderIndex keeps its number, so it points to whichever entry now sits there until setIndex
     * or playCurrent recomputes it.
     */
    public void shufflePlayOrder() {
        Collections.shuffle(playOrder);
    }

    /**
     * Rebuilds identity order: entry i maps to playlist index i with wasPlaying false.
     */
    public void rebuildPlayOrder() {
        playOrder.clear();
        for (int i = 0; i < playlist.size(); i++) {
            FocusInfo fi = new FocusInfo(this);
            fi.playlistIndex = i;
            fi.wasPlaying = false;
            playOrder.add(fi);
        }
    }

    public int getBufferedPosition() {
        return bufferedPosition;
    }

    /**
     * Only an existing ExoPlayer wrapper is told about new audio capabilities.
     */
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (exoPlayer != null) {
            exoPlayer.refreshAudioCapabilities();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        // Turns the percentage into milliseconds: a 180000 ms track at 50 percent gives 90000.
        // getDuration returns 0 outside Playing, Paused and HaltForPlay, so the value stays 0
        // while preparing.
        setBufferedPosition(getDuration() * percent / 100);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // An empty list stops the player, and so does StopAtLast after the last item of the play
        // order. Otherwise playback moves on as if the user pressed next.
        if (playlist.isEmpty()) {
            player.stop();
        } else if (autoNextMode == EndOfTrackAction.StopAtLast && orderIndex + 1 >= playlist.size()) {
            state = PlayerState.Stopped;
            updateNotification();
        } else {
            skipNext();
        }
    }

    /**
     * Reads the screen size and architecture, opens the DAO, sets the storage paths, starts the
     * phone listener and registers the three receivers.
     */
    @Override
    public void onCreate() {
        // 取得螢幕解析度
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        //先確認系統架構及記錄之
        arch = System.getProperty("os.arch");
        Log.i(TAG, "system arch: " + arch);

        musicDao = new MusicDao(getApplicationContext());
        storageRoot = Environment.getExternalStorageDirectory().getPath() + "/";
        tempDir = storageRoot +
                "JalvemexMusic" + "/Temp";
        // 開始監聽來電狀態
        listenPhoneState();
        // The preference is read once here; later changes need a new service instance.
        playType = PreferenceHelper.getPlayType(getApplicationContext());

        // 初始化必須使用的ProgressDialog
        progressDialog = new ProgressDialog(getApplication());

        // 啟用音效自動調整
        audioFocus = AudioFocusState.Focused;

        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(AppConstants.ACTION_CONTINUE_PLAYER);
        receiverFilter.addAction(AppConstants.ACTION_STOP_PLAYER);
        receiverFilter.addAction(AppConstants.ACTION_PLAY_ITEM_CHANGED);
        // Carries the app-wide stop, continue and item-changed broadcasts for focusReceiver.
        registerReceiver(focusReceiver, receiverFilter);

        IntentFilter controlFilter = new IntentFilter();
        controlFilter.addAction(QUIT_ACTION);
        controlFilter.addAction(PREV_ACTION);
        controlFilter.addAction(PLAY_ACTION);
        controlFilter.addAction(NEXT_ACTION);
        registerReceiver(controlReceiver, controlFilter);

        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Noisy audio, wired headset plugs and Bluetooth ACL connections all go to
        // headsetReceiver.
        registerReceiver(headsetReceiver, headsetFilter);
    }

    @Override
    public void onDestroy() {
        // Closes the database, clears the list and releases both players before the listeners are
        // removed.
        super.onDestroy();
        musicDao.close();
        state = PlayerState.Stopped;
        playlist.clear();
        stopForegroundAndRelease(true);
        // The phone listener that onCreate registered goes with the service.
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);

        if (focusReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the error is only written to file when analytics is enabled, and the
                // other receivers are still removed.
                unregisterReceiver(focusReceiver);
            } catch (IllegalArgumentException e) {
                if (AppConstants.ANALYTICS_ENABLED) {
                    AppLogger.logErrorToFile(TAG, e.toString());
                }
            }
        }
        if (headsetReceiver != null) {
            try {
                unregisterReceiver(headsetReceiver);
            } catch (IllegalArgumentException e) {
                if (AppConstants.ANALYTICS_ENABLED) {
                    AppLogger.logErrorToFile(TAG, e.toString());
                }
            }
        }
        if (controlReceiver != null) {
            try {
                unregisterReceiver(controlReceiver);
            } catch (IllegalArgumentException e) {
                if (AppConstants.ANALYTICS_ENABLED) {
                    AppLogger.logErrorToFile(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        errorCount = errorCount + 1;

        ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && (networkInfo.isConnected());

        //check error type
        if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            Log.e(TAG, "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));
            if (isConnected) {
                if (errorCount < playlist.size()) {//avoid error after skip to next
                    skipNext();
                } else {
                    // && binds tighter than ||, so nothing is done when the player is null, or
                    // when it is Stopped and not playing; otherwise it is stopped.
                    if (player == null || state == PlayerState.Stopped && !player.isPlaying()) {
                    } else {
                        buffering = false;
                        player.stop();
                        state = PlayerState.Stopped;
                    }
                }
            } else {
                // Offline, playback stops if it was not already Stopped, and
                // ACTION_CONNECTION_LOSS goes out either way.
                if (player == null || state == PlayerState.Stopped) {

                } else {
                    buffering = false;
                    player.stop();
                    state = PlayerState.Stopped;
                }
                sendBroadcast(new Intent(AppConstants.ACTION_CONNECTION_LOSS));
            }

            updateNotification();
        } else if (what == -38 && extra == 0) {
            player.reset();
        } else {
            // The player is in its Error state: playUrl resets it and sets the source again before
            // preparing it.
            playUrl(((MediaItem) playlist.get(currentIndex)).getLocalPath());
        }

        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started instances are not recreated by the system after the process is killed; the
        // player lives while clients bind to it.
        return START_NOT_STICKY;
    }


    @Override
    public void onPrepared(MediaPlayer player) {
        // Prepared playback counts as success: the error count resets and resumeWithVolume starts
        // the player subject to audio focus.
        state = PlayerState.Playing;
        buffering = false;
        errorCount = 0;
        resumeWithVolume();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Gives an id only while Playing or Paused, so HaltForPlay and Preparing return null;
     * getTrackId below ignores the state.
     */
    public String getCurrentTrackId() {
        if (playlist.size() == 0 || currentIndex >= playlist.size()) {
            return null;
        }
        return (state == PlayerState.Playing || state == PlayerState.Paused) ? ((MediaItem) playlist.get(currentIndex)).getMediaId() : null;
    }

    public String getTrackId() { // Get current track id by index
        if (playlist.isEmpty() || currentIndex >= playlist.size()) {
            return null;
        }
        return ((MediaItem) playlist.get(currentIndex)).getMediaId();
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    /**
     * Only the MediaPlayer reports a duration, and only in states where one is known; otherwise it
     * returns 0.
     */
    public int getDuration() {
        if (
                mediaPlayer != null &&
                        (state == PlayerState.Playing ||
                                state == PlayerState.Paused ||
                                state == PlayerState.HaltForPlay)
                ) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    public boolean isPreparing() {
        return state == PlayerState.Preparing;
    }

    /**
     * A halt by a call or broadcast also counts as paused.
     */
    public boolean isPaused() {
        return state == PlayerState.Paused || state == PlayerState.HaltForPlay;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }
}
