/*
 * Streams one track from the server through a MediaPlayer and lets the user play, seek, set music
 * volume and queue a download. Intent extras name the track and its two categories, and afterViews
 * builds the stream and cover URLs from them. It then starts async preparation and wires up the
 * controller and volume bar. The musicBound flag, set only by the prepared callback, gates the
 * MediaPlayerControl getters, so the controller reads zeros until the player is ready. A
 * notification with id 0 is posted on pause and cleared on resume and destroy, and tapping it
 * reopens the player with the same extras.
 */
package regin.ua.khalsa.ui.player;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import regin.ua.khalsa.R;
import regin.ua.khalsa.api.entity.Media;
import regin.ua.khalsa.manager.impl.DBService_;
import regin.ua.khalsa.ui.BaseActivity;
import regin.ua.khalsa.ui.player.controller.ExtendedMediaController;

@EActivity(R.layout.activity_player)
public class PlayerActivity extends BaseActivity implements MediaController.MediaPlayerControl {
    /**
     * Created in onCreate and released in onDestroy; every control method below goes through it.
     */
    private MediaPlayer mediaPlayer;
    private ExtendedMediaController mediaController;
    @ViewById
    protected Toolbar toolbar;
    @ViewById
    protected ImageView imageView;
    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;
    @Extra
    protected Boolean playLocal;
    @Extra
    protected Media media;
    @Extra
    protected String category;
    @Extra
    protected String secondCategory;
    /**
     * Saved with instance state; it is true only from the prepared callback until the next reset
     * or destroy, and the controller getters read it so they never query an unprepared player.
     */
    @InstanceState
    protected boolean musicBound;
    private AudioManager audioManager;
    /**
     * Latest buffering percentage, 0 to 100, reported while streaming; getBufferPercentage returns
     * it once the player is prepared.
     */
    private int bufferPercentage;

    @ViewById
    protected ImageView download;

    @ViewById(R.id.seekBar)
    protected SeekBarCompat volumeSeekbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player must exist before afterViews runs, since resetMediaPlayer stops and resets it
        // there; the volume-control stream makes the hardware keys adjust music volume on this
        // screen.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag first makes the controller getters return zeros instead of calling the
        // released player.
        musicBound = false;
        mediaPlayer.stop();
        mediaPlayer.release();
        // Removes the notification posted by onPause, which also runs just before destruction.
        notificationManager.cancel(0);
    }


    @Override
    protected void onPause() {
        // Posted on every pause, so leaving the screen keeps a way back to the playing track.
        startNotification();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Id 0 matches the one used in startNotification and onDestroy.
        notificationManager.cancel(0);
    }

    private void startNotification() {
        Intent intent = new Intent(this, PlayerActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The track's extras go along, so a player started from the notification can set itself up.
        intent.putExtras(getIntent());
        // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an earlier pending
        // intent, so the notification opens the track posted most recently.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n  = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_play_arrow_white_48dp)
                .setContentTitle("Now playing:")
                .setContentText(media.getFilename())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(0, n);
    }

    /**
     * Assigned at the end of afterViews; onPause, onResume and onDestroy rely on that having run.
     */
    NotificationManager notificationManager;

    @AfterViews
    protected void afterViews() {
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            setTitle(media.getFilename());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(v -> finish());
        // The stream URL is the server folder for category and secondCategory plus the file name,
        // with spaces encoded, so a file named "Morning Kirtan.mp3" becomes
        // "Morning%20Kirtan.mp3". The prepared callback is delivered on the main thread after
        // afterViews returns, so setController below has run before the callback calls show().
        resetMediaPlayer(("http://khalsaonline.net/data//mp3//" + category + "/" + secondCategory + "/" + media.getFilename()).replace(" ", "%20"));
        setController();
        initControls();
        // The cover is looked up as image.jpg in the same folder as the track.
        setAlbumImage("http://khalsaonline.net/data//mp3//" + category + "/" + secondCategory + "/image.jpg");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void setController() {
        // Anchored to the album image and driven by this activity's MediaPlayerControl methods.
        mediaController = new ExtendedMediaController(this, false);
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(findViewById(R.id.imageView));
        mediaController.setEnabled(true);
    }


    private void initControls() {
        try {
            audioManager = (AudioManager)getSystemService(Activity.AUDIO_SERVICE);
            // The bar mirrors the music stream: its max is the device's top volume index and its
            // progress is the current index.
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            // The listener is attached after setProgress, so initialising the bar does not write
            // the volume back.
            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each move writes the index straight to the music stream with no flags, so no
                    // system volume UI appears; with a max of 15, dragging to 7 sets the volume to
                    // 7.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        } catch (Exception e) {
            // The listener is the last step, so any failure here is logged and leaves the bar
            // without it.
            e.printStackTrace();
        }
    }

    private void resetMediaPlayer(String datasource) {
        // Stop and reset return the player to the idle state that setDataSource requires, and
        // dropping musicBound makes the controller show zeros until preparation ends.
        musicBound = false;
        mediaPlayer.stop();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(datasource);
            // prepareAsync returns at once; the spinner stays until the prepared callback hides
            // it.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> {
                progressBar.setVisibility(View.GONE);
                mediaController.show();
                // From here on the controller getters read the live player.
                musicBound = true;
            });
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferPercentage = percent);
        } catch (Exception e) {
            // A bad source or I/O error is only logged: musicBound stays false and the spinner
            // keeps showing.
            e.printStackTrace();
        }
    }

    private void setTitle(String title) {
        // Called only after afterViews has checked that the action bar is non-null.
        getSupportActionBar().setTitle(title);
    }

    private void setAlbumImage(String path) {
        Picasso.with(this).load(path).fit().centerInside().into(imageView, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // Any load failure, such as a missing image.jpg, falls back to the bundled blank
                // cover.
                imageView.setImageResource(R.drawable.blankart);
            }
        });
    }

    @Click(R.id.download)
    public void downloadClicked() {

        try {
            // The record is filled and saved before the download is queued; a SQLException is
            // rethrown unchecked, so no toast or download follows a failed insert.
            media.setContentType("mp3");
            media.setCoverLink("http://khalsaonline.net/data//mp3//" + category + "/" + secondCategory + "/image.jpg");
            // The stored path names a Media folder on external storage plus the file name, the
            // same folder and name given as the request's destination below.
            media.setLocalPath(Environment.getExternalStorageDirectory() + "/Media/" + media.getFilename());
            DBService_.getInstance_(this).getMediaDao().create(media);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

         Toast.makeText(this, "Downloading started", Toast.LENGTH_SHORT).show();
        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Same encoded URL as the stream built in afterViews.
        Uri downloadUri = Uri.parse(("http://khalsaonline.net/data//mp3//" + category + "/" + secondCategory + "/" + media.getFilename()).replace(" ", "%20"));
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);
        // Roaming is disallowed, and the system notification stays visible through completion.
        request.setAllowedOverRoaming(false).setTitle("Downloading song: " + media.getFilename())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).setDestinationInExternalPublicDir("/Media", media.getFilename());
        // enqueue hands the transfer to the system DownloadManager, which carries it on outside
        // this activity.
        mgr.enqueue(request);
    }

    /**
     * Media controller methods
     */
    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        // Before preparation each getter returns 0 or false, so the controller shows an empty,
        // stopped progress bar.
        return musicBound ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return musicBound ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        // Seeks requested before preparation are dropped.
        if (musicBound)
            mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return musicBound ? mediaPlayer.isPlaying() : false;
    }

    @Override
    public int getBufferPercentage() {
        return musicBound ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        // Returning true here and in both seek methods keeps the pause and seek controls available
        // in the controller.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // 0 is returned as the session id until the player is prepared.
        return musicBound ? mediaPlayer.getAudioSessionId() : 0;
    }
}
