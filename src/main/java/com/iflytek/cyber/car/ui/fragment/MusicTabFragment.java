/*
 * Music tab showing the current track's title, artist, album art, elapsed time and duration, with
 * play/pause, next, previous and a seek bar. What it displays comes from the MusicStorage
 * singleton (playing flag and current content) and from the engine service's media player. The
 * service also calls back into the tab through the playback callback and Observer interfaces once
 * they are registered. User commands do not touch the player directly: controlMusic sends action
 * intents to EngineService. The one exception is seeking, which is recorded while the thumb moves
 * and applied to the media player when the touch ends. Next and previous are only clickable while
 * updatePlay is in effect.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iflyos.iace.iflyos.MediaPlayer;

import com.iflytek.cyber.car.GlideApp;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.impl.media.MediaPlayerHandler;
import com.iflytek.cyber.car.impl.media.PlaybackControllerHandler;
import com.iflytek.cyber.car.model.music.MusicImage;
import com.iflytek.cyber.car.model.music.MusicStorage;
import com.iflytek.cyber.car.ui.activity.MainActivity;
import com.iflytek.cyber.car.util.NetUtils;
import com.iflytek.cyber.car.util.VoiceTipsUtils;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;
import com.iflytek.cyber.iot.show.core.model.PlayerViewContent;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The seek bar runs in milliseconds once a duration is known (its max is set to the player's
 * duration), so its progress can be passed straight to format and setPosition.
 */
public class MusicTabFragment extends TabBaseFragment implements PlaybackControllerHandler.PlaybackCallback, Observer, OnSeekChangeListener {
    private MainActivity activity;
    private ImageView ivAlbum;
    private CircularProgressBar progressBar;
    private TextView tvSong;
    private TextView tvArtist;
    private ImageButton ivPlayPause;
    private ImageButton ivNext;
    private ImageButton ivPrevious;
    private NestedScrollView scrollView;
    private TextView tvCurrentPosition;
    private TextView tvDuration;
    private IndicatorSeekBar seekBar = null;
    /**
     * True between touch start and touch end on the seek bar. While it is set, onPositionUpdated
     * stops writing progress so the playback position does not pull the thumb away from the user.
     */
    private boolean seekBarDragging = false;
    /**
     * Position in ms chosen by the user during a drag, or -1 when no seek is pending.
     */
    private long seekBarProgressTarget = -1;
    private int albumHeight = 0;

    /**
     * Shared by play, next and previous, dispatched on view id. Pause is sent whenever
     * MusicStorage says music is playing. When the network is available, the UI is also switched
     * to the stopped state right away rather than waiting for a callback. Play is sent only if the
     * Bluetooth SPP link is connected; otherwise a "no device" voice tip is played.
     */
    private View.OnClickListener playbackControlListener = v -> {
        switch (v.getId()) {
            case R.id.play: {
                L.e("被点击");
                if (MusicStorage.get().isMusicPlaying()) {
                    controlMusic("PAUSE");
                    if (NetUtils.isAvailable(activity)) {
                        onPlaybackStateChanged(MediaPlayer.MediaState.STOPPED);
                    }
                } else {
                    if (SppController.get().getState() == SppController.STATE_CONNECT) {
                        controlMusic("PLAY");
                    } else {
                        VoiceTipsUtils.play(activity, VoiceTipsUtils.Type.NO_DEVICE);
                    }
                }
                break;
            }
            case R.id.next: {
                controlMusic("NEXT");
                break;
            }
            case R.id.previous: {
                controlMusic("PREVIOUS");
                break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null if the host is not a MainActivity; the delayed registration and
        // onDestroy check for that before using the engine service.
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_music, container, false);
        ivPlayPause = view.findViewById(R.id.play);
        ivNext = view.findViewById(R.id.next);
        ivPrevious = view.findViewById(R.id.previous);
        ivAlbum = view.findViewById(R.id.album);
        progressBar = view.findViewById(R.id.progress_bar);
        tvSong = view.findViewById(R.id.song);
        tvArtist = view.findViewById(R.id.artist);
        scrollView = view.findViewById(R.id.music_scroll_view);
        tvCurrentPosition = view.findViewById(R.id.current_position);
        tvDuration = view.findViewById(R.id.duration);
        seekBar = view.findViewById(R.id.seek_bar);
        seekBar.setMax(100.f);
        seekBar.setEnabled(false);
        seekBar.setOnSeekChangeListener(this);

        ivPlayPause.setOnClickListener(playbackControlListener);

        // Registration waits 5000 ms and is skipped if the service is not bound by then, in which
        // case this tab gets no playback or render callbacks, or if the tab is gone by then.
        scrollView.postDelayed(() -> {
            if (activity != null && activity.mEngineService != null && isAdded()) {
                activity.mEngineService.addObserver(this);
                activity.mEngineService.addPlaybackController(this);
            }
        }, 5000);


        return view;
    }

    /**
     * Converts ms to minutes:seconds with the minutes space-padded to two places. For example,
     * 125000 ms is 125 s, which gives " 2:05"; 3 900 000 ms gives "65:00".
     */
    private String format(long ms) {
        return String.format(Locale.getDefault(), "%2d:%02d",
                ms / 1000 / 60,
                ms / 1000 % 60);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        setMusicView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made by the delayed task in onCreateView. It runs only when the
        // service is bound at destroy time.
        if (activity != null && activity.mEngineService != null) {
            activity.mEngineService.deleteObserver(this);
            activity.mEngineService.getPlaybackController().removePlaybackCallback(this);
        }
    }

    private void setMusicView() {
        updatePlayerView(MusicStorage.get().getCurrentContent());
        updatePlaybackState(MusicStorage.get());
    }

    private void updatePlaybackState(MusicStorage musicStorage) {

        if (!musicStorage.isMusicPlaying()) {
            updatePause();
        } else {
            updatePlay();
        }
    }

    /**
     * Nothing is done once the fragment is detached. Title, artist, the pause icon and album art
     * are set only when the content has art, and the image is loaded from the first art source.
     * Time labels and seek bar come from the service's media player, which requires a bound
     * service with a playback controller. Null content shows the wake-up prompt and paused
     * controls.
     */
    private void updatePlayerView(PlayerViewContent content) {
        if (isDetached())
            return;
        if (content != null) {
            MusicImage art = content.getArt();
            if (art != null) {
                tvSong.setText(content.getTitle());
                tvArtist.setText(content.getTitleSubtext1());
                updatePlay();
                if (art.sources != null) {
                    MusicImage.Source source = art.sources.get(0);
                    GlideApp.with(activity).load(source.url).into(ivAlbum);
                }
            }
            if (activity.mEngineService == null || activity.mEngineService.getPlaybackController() == null) {
                return;
            }
            MediaPlayerHandler mediaPlayer = activity.mEngineService.getPlaybackController().getMediaPlayer();
            tvCurrentPosition.setText(format(mediaPlayer.getPosition()));
            tvDuration.setText(format(mediaPlayer.getDuration()));
            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setProgress(mediaPlayer.getPosition());
        } else {
            tvSong.setText("唤醒小飞，轻松听歌");
            tvArtist.setText("");
            updatePause();
        }
    }

    @Override
    public void scrollTop() {
        int scrollY = scrollView.getScrollY();
        if (scrollY == 0) {
            return;
        }
        ValueAnimator anim = ValueAnimator.ofInt(scrollY, 0);
        anim.addUpdateListener(valueAnimator -> {
            int newY = (int) valueAnimator.getAnimatedValue();
            scrollView.scrollTo(0, newY);
        });
        anim.setDuration(Math.min(150, scrollY / 3));
        anim.start();
    }

    @Override
    public int getScrollY() {
        // Returns 0 before onCreateView has bound the scroll view.
        return scrollView != null ? scrollView.getScrollY() : 0;
    }

    @Override
    public void onPositionUpdated(long position) {
        if (!MusicStorage.get().isMusicPlaying()) {
            progressBar.setVisibility(View.GONE);
        } else if (position > 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (activity.mEngineService == null || activity.mEngineService.getPlaybackController() == null) {
            return;
        }

        MediaPlayerHandler mediaPlayer = activity.mEngineService.getPlaybackController().getMediaPlayer();
        if (mediaPlayer != null) {
            // An unknown duration (0 or negative) leaves the seek bar disabled. Otherwise its max
            // is kept equal to the duration so that position and progress share the same ms scale.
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
     * Next and previous are disabled by removing their click listeners and dimming them to 0.38
     * alpha. updatePlay restores the shared listener and 0.87 alpha.
     */
    public void updatePause() {
        ivPlayPause.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        ivNext.setBackground(null);
        ivPrevious.setBackground(null);
        ivPrevious.setOnClickListener(null);
        ivNext.setOnClickListener(null);
        ivPrevious.setAlpha(0.38f);
        ivNext.setAlpha(0.38f);
    }

    public void updatePlay() {
        ivPlayPause.setImageResource(R.drawable.ic_pause_black_24dp);
        ivNext.setBackgroundResource(R.drawable.item_background_material_borderless_light);
        ivPrevious.setBackgroundResource(R.drawable.item_background_material_borderless_light);
        ivNext.setOnClickListener(playbackControlListener);
        ivPrevious.setOnClickListener(playbackControlListener);
        ivPrevious.setAlpha(0.87f);
        ivNext.setAlpha(0.87f);
    }

    @Override
    public void onPlaybackStateChanged(MediaPlayer.MediaState state) {
        L.e("state:" + state.name());
        if (state == MediaPlayer.MediaState.PLAYING) {
            updatePlay();
            MusicStorage.get().setMusicPlaying(true);
            seekBar.setEnabled(true);
        } else {
            updatePause();
            MusicStorage.get().setMusicPlaying(false);
        }
        if (state == MediaPlayer.MediaState.STOPPED) {
            updatePause();
            MusicStorage.get().setMusicPlaying(false);
        }
        if (activity.mEngineService == null || activity.mEngineService.getPlaybackController() == null) {
            return;
        }
        if (activity.mEngineService.getPlaybackController().getMediaPlayer().getDuration() > 0) {
            tvDuration.setVisibility(View.VISIBLE);
            tvCurrentPosition.setVisibility(View.VISIBLE);
            seekBar.setEnabled(true);
        } else {
            tvCurrentPosition.setVisibility(View.INVISIBLE);
            tvDuration.setVisibility(View.INVISIBLE);
            seekBar.setEnabled(false);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof LogEntry) {
            int type = ((LogEntry) arg).getType();
            if (type == LoggerHandler.RENDER_PLAYER_INFO) {
                ivPrevious.post(this::setMusicView);
            }
        }
    }

    public void controlMusic(String action) {
        // The string is matched against four commands. Any other string leaves the intent without
        // an action, but the service is still started with it.
        Intent intent = new Intent(activity, EngineService.class);
        switch (action) {
            case "PREVIOUS":
                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PREVOIUS_MUSIC");
                break;
            case "NEXT":
                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.NEXT_MUSIC");
                break;
            case "PLAY":
                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PLAY_MUSIC");
                break;
            case "PAUSE":
                intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PAUSE_MUSIC");
                break;
        }
        EngineAction.startService(activity, intent);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        if (activity.mEngineService == null || activity.mEngineService.getPlaybackController() == null) {
            return;
        }
        MediaPlayerHandler mediaPlayer = activity.mEngineService.getPlaybackController().getMediaPlayer();
        if (mediaPlayer != null) {
            if (mediaPlayer.getDuration() > 0) {
                tvDuration.setVisibility(View.VISIBLE);
                tvCurrentPosition.setVisibility(View.VISIBLE);
                seekBar.setEnabled(true);
                tvCurrentPosition.setText(format(seekParams.progress));
                tvDuration.setText(format(mediaPlayer.getDuration()));
            } else {
                tvCurrentPosition.setVisibility(View.INVISIBLE);
                tvDuration.setVisibility(View.INVISIBLE);
                seekBar.setEnabled(false);
            }
            tvCurrentPosition.setText(format(seekParams.progress));
            tvDuration.setText(format(mediaPlayer.getDuration()));
        } else {
            tvCurrentPosition.setText(format(0));
            tvDuration.setText(format(0));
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
        // The dragging flag is cleared before the service check, so position updates resume even
        // when no seek can be applied. A pending target is sent once and then reset to -1.
        seekBarDragging = false;
        if (activity.mEngineService == null || activity.mEngineService.getPlaybackController() == null) {
            return;
        }
        MediaPlayerHandler mediaPlayer = activity.mEngineService.getPlaybackController().getMediaPlayer();
        if (seekBarProgressTarget != -1) {
            mediaPlayer.setPosition(seekBarProgressTarget);
            seekBarProgressTarget = -1;
        }

    }
}
