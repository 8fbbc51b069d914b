/*
 * A music player dialog, opened from MainActivity, mirrors the engine's playback: track text and
 * art come from MusicStorage, and position and duration come from the playback controller's media
 * player. Play, pause, next and previous are sent through EngineAction. onCreate registers the
 * dialog as an Observer of the engine service and as a playback callback. A render-player log
 * entry redraws everything through setMusicView, while position and state callbacks drive the seek
 * bar and buttons. A drag on the seek bar records a target in onSeeking and applies it with
 * setPosition when the touch ends.
 */
package com.iflytek.cyber.car.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iflyos.iace.iflyos.MediaPlayer;

import com.iflytek.cyber.car.GlideApp;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.impl.media.MediaPlayerHandler;
import com.iflytek.cyber.car.impl.media.PlaybackControllerHandler;
import com.iflytek.cyber.car.model.music.MusicImage;
import com.iflytek.cyber.car.model.music.MusicStorage;
import com.iflytek.cyber.car.ui.activity.MainActivity;
import com.iflytek.cyber.car.ui.activity.MusicGroupActivity;
import com.iflytek.cyber.car.util.NetUtils;
import com.iflytek.cyber.car.util.VoiceTipsUtils;
import com.iflytek.cyber.headset.R;
import com.iflytek.cyber.iot.show.core.model.PlayerViewContent;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

public class PlayMusicPopupWindow extends Dialog implements View.OnClickListener, PlaybackControllerHandler.PlaybackCallback, Observer,
        OnSeekChangeListener {

    private MainActivity activity;

    private ImageView albumImage;
    private ImageView backImage;
    private ImageView groupImage;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ImageButton playButton;
    private TextView titleText;
    private TextView artistText;
    private TextView currentPositionText;
    private TextView durationText;
    private IndicatorSeekBar seekBar = null;
    private MediaPlayerHandler mediaPlayer;
    /**
     * Holds the pending user seek in milliseconds; -1 means none. onSeeking sets it only for user
     * changes, and onStopTrackingTouch uses it and resets it.
     */
    private long seekBarProgressTarget = -1;
    /**
     * True between the start and end of a touch, so onPositionUpdated does not move the thumb
     * under the user's finger.
     */
    private boolean seekBarDragging = false;

    public PlayMusicPopupWindow(@NonNull Context context, int style) {
        super(context, style);
        // The cast means only a MainActivity context works here; any other context throws
        // ClassCastException.
        this.activity = (MainActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_music, null);
        setContentView(contentView);
        previousButton = contentView.findViewById(R.id.btn_previous);
        nextButton = contentView.findViewById(R.id.btn_next);
        playButton = contentView.findViewById(R.id.btn_play);
        albumImage = contentView.findViewById(R.id.image_album);
        titleText = contentView.findViewById(R.id.text_title);
        artistText = contentView.findViewById(R.id.text_artist);
        currentPositionText = contentView.findViewById(R.id.current_position);
        durationText = contentView.findViewById(R.id.duration);
        seekBar = contentView.findViewById(R.id.seek_bar);
        backImage = contentView.findViewById(R.id.image_back);
        groupImage = contentView.findViewById(R.id.image_group);
        // requireNonNull throws if the engine has no playback controller yet. The media player
        // kept here serves every later position, duration and seek call.
        mediaPlayer = Objects.requireNonNull(activity.mEngineService.getPlaybackController()).getMediaPlayer();
        // Both are removed again in onStop, however the dialog is dismissed.
        activity.mEngineService.addObserver(this);
        activity.mEngineService.addPlaybackController(this);
        // The bar starts disabled with a placeholder max. updatePlayerView and onPositionUpdated
        // replace the max with the duration in milliseconds once it is known.
        seekBar.setMax(100);
        seekBar.setEnabled(false);
        seekBar.setOnSeekChangeListener(this);

        playButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        groupImage.setOnClickListener(this);
        setMusicView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (activity != null && activity.mEngineService != null) {
            activity.mEngineService.deleteObserver(this);
            Objects.requireNonNull(activity.mEngineService.getPlaybackController()).removePlaybackCallback(this);
        }
    }

    /**
     * Integer division truncates, and minutes do not wrap at 60. For example, 125999 ms gives 125
     * s and " 2:05" (minutes padded to width 2), and 3725000 ms gives "62:05".
     */
    private String formatTime(long milliSeconds) {
        long seconds = milliSeconds / 1000;
        long minute = seconds / 60;
        long second = seconds % 60;
        return String.format(Locale.getDefault(), "%2d:%02d", minute, second);
    }

    @Override
    public void onClick(View v) {
        // The back button removes only the observer here; the playback callback stays registered
        // until onStop.
        if (v == backImage) {
            dismiss();
            if (activity != null && activity.mEngineService != null) {
                activity.mEngineService.deleteObserver(this);
            }
        } else if (v == groupImage) {
            // Starts the group screen before dismissing, and removes both registrations at once.
            activity.startActivity(new Intent(activity, MusicGroupActivity.class));
            dismiss();
            if (activity != null && activity.mEngineService != null) {
                activity.mEngineService.deleteObserver(this);
                Objects.requireNonNull(activity.mEngineService.getPlaybackController()).removePlaybackCallback(this);
            }
        } else if (v == nextButton) {
            EngineAction.controlMusic(activity, "NEXT");
        } else if (v == previousButton) {
            EngineAction.controlMusic(activity, "PREVIOUS");
        } else if (v == playButton) {
            // The toggle decides from MusicStorage's flag, not from the media player's own state.
            if (MusicStorage.get().isMusicPlaying()) {
                EngineAction.controlMusic(activity, "PAUSE");
                if (NetUtils.isAvailable(activity)) {
                    // With a network, the UI switches to paused at once by feeding STOPPED into
                    // the state callback, without waiting for the engine to report it.
                    onPlaybackStateChanged(MediaPlayer.MediaState.STOPPED);
                }
            } else {
                // Play is sent only while the SPP link is in STATE_CONNECT; otherwise a voice tip
                // plays and no command is sent.
                if (SppController.get().getState() == SppController.STATE_CONNECT) {
                    EngineAction.controlMusic(activity, "PLAY");
                } else {
                    VoiceTipsUtils.play(activity, VoiceTipsUtils.Type.NO_DEVICE);
                }
            }
        }
    }

    /**
     * Runs on the UI thread because it touches views and is also reached from update(). A
     * bluetoothState of STATE_DISCONNECT hides the group image, STATE_CONNECT shows it, and any
     * other value leaves it as it is.
     */
    private void setMusicView() {
        activity.runOnUiThread(() -> {
            updatePlayerView(MusicStorage.get().getCurrentContent());
            updatePlaybackState(MusicStorage.get());
            if (activity.bluetoothState == SppController.STATE_DISCONNECT) {
                groupImage.setVisibility(View.GONE);
            } else if (activity.bluetoothState == SppController.STATE_CONNECT) {
                groupImage.setVisibility(View.VISIBLE);
            }
        });
    }

    private void updatePlaybackState(MusicStorage musicStorage) {
        if (!musicStorage.isMusicPlaying()) {
            updatePause();
        } else {
            updatePlay();
        }
    }

    /**
     * Title, artist and art change only when the content has art, but the times and seek bar
     * update for any non-null content. Null content shows the fixed prompt and the paused state.
     */
    private void updatePlayerView(PlayerViewContent viewContent) {
        if (viewContent != null) {
            MusicImage art = viewContent.getArt();
            if (art != null) {
                titleText.setText(viewContent.getTitle());
                artistText.setText(viewContent.getTitleSubtext1());
                updatePlay();
                // Only the first art source is used. A missing list or an empty first URL falls
                // back to the large music icon.
                if (art.sources != null && !art.sources.isEmpty() && !TextUtils.isEmpty(art.sources.get(0).url)) {
                    MusicImage.Source source = art.sources.get(0);
                    GlideApp.with(activity).load(source.url)
                            .into(albumImage);
                } else {
                    albumImage.setImageResource(R.mipmap.ic_music_big);
                }
            }
            currentPositionText.setText(formatTime(mediaPlayer.getPosition()));
            durationText.setText(formatTime(mediaPlayer.getDuration()));
            // Max and progress are both in milliseconds, matching the values given by
            // onPositionUpdated and seekParams.progress.
            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setProgress(mediaPlayer.getPosition());
        } else {
            titleText.setText("唤醒小飞，轻松听歌");
            artistText.setText("");
            updatePause();
        }
    }

    /**
     * Pause state dims previous and next to 0.38 alpha and removes their listeners. These buttons
     * receive listeners only in updatePlay, so they react only while it is in effect.
     */
    public void updatePause() {
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        nextButton.setBackground(null);
        previousButton.setBackground(null);

        previousButton.setOnClickListener(null);
        nextButton.setOnClickListener(null);

        previousButton.setAlpha(0.38f);
        nextButton.setAlpha(0.38f);
    }

    public void updatePlay() {
        playButton.setImageResource(R.drawable.ic_pause_black_24dp);
        nextButton.setBackgroundResource(R.drawable.item_background_material_borderless_light);
        previousButton.setBackgroundResource(R.drawable.item_background_material_borderless_light);

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        previousButton.setAlpha(1f);
        nextButton.setAlpha(1f);
    }

    /**
     * A duration of zero or less disables the bar. Otherwise the max is resynced if the duration
     * changed, and progress moves only when no drag is in progress.
     */
    @Override
    public void onPositionUpdated(long position) {
        if (mediaPlayer != null) {
            if (mediaPlayer.getDuration() <= 0) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (seekBar.getMax() != mediaPlayer.getDuration()) {
                    seekBar.setMax(mediaPlayer.getDuration());
                }
                if (!seekBarDragging) {
                    seekBar.setProgress(position);
                }
            }
        } else {
            seekBar.setProgress(0);
        }
    }

    /**
     * Every state other than PLAYING shows pause and clears the stored flag; the STOPPED branch
     * below repeats that. The duration check at the end decides the final enabled state of the
     * seek bar, even after PLAYING enabled it.
     */
    @Override
    public void onPlaybackStateChanged(MediaPlayer.MediaState mediaState) {
        if (mediaState == MediaPlayer.MediaState.PLAYING) {
            updatePlay();
            MusicStorage.get().setMusicPlaying(true);
            seekBar.setEnabled(true);
        } else {
            updatePause();
            MusicStorage.get().setMusicPlaying(false);
        }

        if (mediaState == MediaPlayer.MediaState.STOPPED) {
            updatePause();
            MusicStorage.get().setMusicPlaying(false);
        }

        // This dereferences mediaPlayer without the null check used in the other callbacks.
        if (mediaPlayer.getDuration() > 0) {
            durationText.setVisibility(View.VISIBLE);
            currentPositionText.setVisibility(View.VISIBLE);
            seekBar.setEnabled(true);
        } else {
            currentPositionText.setVisibility(View.INVISIBLE);
            durationText.setVisibility(View.INVISIBLE);
            seekBar.setEnabled(false);
        }
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        if (mediaPlayer != null) {
            if (mediaPlayer.getDuration() > 0) {
                durationText.setVisibility(View.VISIBLE);
                currentPositionText.setVisibility(View.VISIBLE);
                seekBar.setEnabled(true);

                currentPositionText.setText(formatTime(seekParams.progress));
                durationText.setText(formatTime(mediaPlayer.getDuration()));
            } else {
                currentPositionText.setVisibility(View.INVISIBLE);
                durationText.setVisibility(View.INVISIBLE);
                seekBar.setEnabled(false);
            }
            // Sets the same text as the positive-duration branch, so both branches end up showing
            // the seek position and duration.
            currentPositionText.setText(formatTime(seekParams.progress));
            durationText.setText(formatTime(mediaPlayer.getDuration()));
        } else {
            currentPositionText.setText(formatTime(0));
            durationText.setText(formatTime(0));
        }
        if (seekParams.fromUser) {
            seekBarProgressTarget = seekParams.progress;
        }
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        seekBarDragging = true;
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        seekBarDragging = false;
        if (seekBarProgressTarget != -1) {
            mediaPlayer.setPosition(seekBarProgressTarget);
            seekBarProgressTarget = -1;
        }
    }

    @Override
    public void update(Observable o, Object payload) {
        if (payload instanceof LogEntry) {
            if (((LogEntry) payload).getType() == LoggerHandler.RENDER_PLAYER_INFO) {
                setMusicView();
            }
        }
    }
}
