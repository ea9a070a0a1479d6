package com.jalvemex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.jalvemex.music.activities.Screens;
import com.jalvemex.music.model.MediaItem;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.DemoUser;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPlayerServiceTest {
    private MediaPlayerService service;
    private String base;

    @Before
    public void bind() throws Exception {
        base = StandInServer.start();
        DemoUser.signIn();
        Screens.playableMedia();
        Screens.createServiceOnBind();
        Application app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, MediaPlayerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void destroy() {
        service.onDestroy();
    }

    private MediaItem song(String id, String title) {
        MediaItem item = new MediaItem();
        item.setMediaId(id);
        item.setTitle(title);
        item.setCover(base + "/files/cover1.png");
        return item;
    }

    private void play(ArrayList items, int index) {
        service.setPlaylist(items);
        service.setIndex(index);
        service.pause();
        service.playPause();
    }

    @Test
    public void aCloudSongPlaysFromTheUrlThatTheApiGives() throws Exception {
        ArrayList items = new ArrayList();
        items.add(song("1001", "Blue Evening"));
        items.add(song("1002", "Harbour Lights"));
        play(items, 1);
        Screens.until("playing", new Callable<Boolean>() {
            public Boolean call() {
                return service.isPlaying2() && service.albumArtBlurred != null;
            }
        });
        assertEquals(DataSource.toDataSource(base + "/files/tone.wav"), shadowOf(MediaPlayerService.mediaPlayer).getDataSource());
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        assertEquals(1, service.getCurrentIndex());
        assertNotNull(service.albumArt);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.notification_collapsed, shown.contentView.getLayoutId());
        assertEquals(R.layout.notification_expanded, shown.bigContentView.getLayoutId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(shown.getChannelId()).getImportance());
    }
}
