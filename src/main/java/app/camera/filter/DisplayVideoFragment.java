/*
 * Plays one video in a BetterVideoPlayer and keeps the playback position across pause and resume.
 * Path, display name and an ad flag travel in the fragment arguments, set by newInstance and
 * copied to fields in onCreate; onViewCreated then binds the player, which starts on its own.
 * onPause stores the position in resumePosition, onResume seeks back to it, and onDestroy releases
 * the player.
 */
package app.camera.filter;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.BaseFragment;
import app.strings.CommonUtils;

/**
 * Plays one video file given by path. Of the implemented player callbacks, only the error callback
 * and onCompletion do anything.
 */
public class DisplayVideoFragment extends BaseFragment implements BetterVideoCallback {
    public BetterVideoPlayer videoPlayer;
    public ImageView hideButton;
    public ImageView homeButton;
    public TextView nameText;
    public static final String KEY_PATH_FILE = "path_file";
    public static final String KEY_FILE_NAME = "file_name";
    public static final String KEY_SHOW_ADS = "SHOW_ADS";
    public String filePath = "";
    public String fileName = "";
    public boolean showAds = false;
    /**
     * Written by onPause and read by onResume; it stays 0 until the first pause, so the first
     * resume seeks to the start.
     */
    public int resumePosition = 0;

    public static DisplayVideoFragment newInstance(String pathFile, String fileName, boolean showAds) {
        DisplayVideoFragment fragment = new DisplayVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PATH_FILE, pathFile);
        bundle.putString(KEY_FILE_NAME, fileName);
        bundle.putBoolean(KEY_SHOW_ADS, showAds);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filePath = getArguments().getString(KEY_PATH_FILE);
            fileName = getArguments().getString(KEY_FILE_NAME);
            showAds = getArguments().getBoolean(KEY_SHOW_ADS);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display_video, container, false);
    }

    /**
     * The player is released before super.onDestroy; the null check covers a fragment whose view
     * was never created.
     */
    @Override
    public void onDestroy() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * The position is read before pausing so that resume returns to the frame that was showing.
     */
    @Override
    public void onPause() {
        if (videoPlayer != null) {
            resumePosition = videoPlayer.getCurrentPosition();
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }
        }
        super.onPause();
    }

    /**
     * onViewCreated has already bound the player by the first resume, so this also runs at startup
     * with resumePosition 0. The seek is posted 500 ms later rather than run at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            new Handler().postDelayed(() -> videoPlayer.seekTo(resumePosition), 500);
        }
    }

    /**
     * Autoplay is enabled and this fragment is registered as callback, so onError and onCompletion
     * receive this player's events.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideButton = view.findViewById(R.id.imgHideDisplayVideo);
        homeButton = view.findViewById(R.id.imgHomeDisplayVideo);
        nameText = view.findViewById(R.id.tvNameDisplayVideo);
        videoPlayer = view.findViewById(R.id.betterVideo);
        videoPlayer.setAutoPlay(true);
        videoPlayer.setSource(filePath);
        videoPlayer.setCallback(this);
        nameText.setText(fileName);
        hideButton.setOnClickListener(view1 -> activity.onBackPressed());
        homeButton.setOnClickListener(view1 -> ((MainActivity) activity).replaceFragment(new HomeFragment()));
    }

    @Override
    public void onBuffering(int percent) {
    }

    public void a(int i, BetterVideoPlayer betterVideoPlayer) {

    }

    @Override
    public void onStarted(BetterVideoPlayer betterVideoPlayer) {

    }

    @Override
    public void onToggleControls(BetterVideoPlayer betterVideoPlayer, boolean isShowing) {

    }

    @Override
    public void onPaused(BetterVideoPlayer betterVideoPlayer) {

    }

    /**
     * Any playback error shows a toast and leaves the screen by popping back.
     */
    @Override
    public void onError(BetterVideoPlayer betterVideoPlayer, Exception e) {
        CommonUtils.showToast(activity, R.string.video_error, activity, Toast.LENGTH_SHORT);
        activity.onBackPressed();
    }

    @Override
    public void onPreparing(BetterVideoPlayer betterVideoPlayer) {

    }

    @Override
    public void onPrepared(BetterVideoPlayer betterVideoPlayer) {

    }

    public void f(BetterVideoPlayer betterVideoPlayer) {

    }

    /**
     * Pauses only if the player still reports playing, leaving it at its current position.
     */
    @Override
    public void onCompletion(BetterVideoPlayer betterVideoPlayer) {
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

}
