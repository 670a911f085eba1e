package com.torsavia.cast.xcast;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsavia.cast.core.service.capability.listeners.ResponseListener;
import com.torsavia.cast.core.service.command.ServiceCommandError;
import com.torsavia.cast.xcast.player.MediaItem;
import com.torsavia.cast.xcast.player.PlayState;
import com.torsavia.cast.xcast.player.PlayerManager;

import unnamed.PlaybackListener;
import unnamed.RefreshListener;
import unnamed.TimeFormat;
import unnamed.Toaster;

/**
 * The item playing on the device, with play/pause, stop and its progress. Arguments: "data", the
 * item to play, and "refresh": attach to what is playing and start nothing.
 */
public class PlayFragment extends Fragment implements PlaybackListener, RefreshListener {
    protected MediaItem item;
    private TextView titleView;
    private TextView stateView;
    private TextView timeView;
    private SeekBar progressBar;
    private Button playPauseButton;

    private final ResponseListener<Object> updateOnAnswer = new ResponseListener<Object>() {
        @Override
        public void onSuccess(Object object) {
            showState();
        }

        @Override
        public void onError(ServiceCommandError error) {
            Toaster.showToast(R.string.play_failed);
            showState();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.title);
        stateView = view.findViewById(R.id.play_state);
        timeView = view.findViewById(R.id.time);
        progressBar = view.findViewById(R.id.progress);
        playPauseButton = view.findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerManager player = PlayerManager.getInstance();
                if (player.getPlayState() == PlayState.PLAYING) {
                    player.pause(updateOnAnswer);
                } else if (player.getPlayState() == PlayState.PAUSED) {
                    player.resume(updateOnAnswer);
                } else if (item != null) {
                    player.play(item, updateOnAnswer);
                }
            }
        });
        view.findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ControlActivity) getActivity()).stopPlayback();
                showState();
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PlayerManager.getInstance().seek(seekBar.getProgress(), updateOnAnswer);
            }
        });

        PlayerManager.getInstance().addPlaybackListener(this);
        ((ControlActivity) getActivity()).addRefreshListener(this);
        item = (MediaItem) getArguments().getSerializable("data");
        if (getArguments().getBoolean("refresh") || item == null) {
            item = PlayerManager.getInstance().getCurrentItem();
            showState();
        } else {
            PlayerManager.getInstance().play(item, updateOnAnswer);
        }
    }

    protected void showState() {
        if (titleView == null) return;
        PlayerManager player = PlayerManager.getInstance();
        // The queue may have moved on to its next item: the screen follows what the device plays.
        if (player.getCurrentItem() != null) item = player.getCurrentItem();
        titleView.setText(item == null ? "" : item.getTitle());
        PlayState state = player.getPlayState();
        stateView.setText(state == PlayState.PLAYING ? R.string.state_playing
                : state == PlayState.PAUSED ? R.string.state_paused : R.string.state_stopped);
        playPauseButton.setText(state == PlayState.PLAYING ? R.string.pause : R.string.play);
        showProgress(player.getPosition());
    }

    private void showProgress(long position) {
        long duration = PlayerManager.getInstance().getDuration();
        progressBar.setMax((int) duration);
        progressBar.setProgress((int) position);
        timeView.setText(TimeFormat.formatDuration(position) + " / " + TimeFormat.formatDuration(duration));
    }

    @Override
    public void onProgress(long position) {
        showState();
    }

    @Override
    public void onComplete() {
        showState();
    }

    @Override
    public void onRefresh() {
        showState();
    }

    @Override
    public void onDestroyView() {
        PlayerManager.getInstance().removePlaybackListener(this);
        titleView = null;
        super.onDestroyView();
    }
}
