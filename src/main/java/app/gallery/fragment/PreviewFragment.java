/*
 * Shows one media file full screen, found by the album and file indexes passed as arguments in
 * MediaPickerActivity's static albums list. The user can toggle the file in the shared selection,
 * capped at MediaPickerActivity.maxSelected, and each change is announced by sending MSG_REFRESH
 * to the activity's static handler when one is set. Videos get a play button that hands the
 * content URI to an outside player, and the accept button finishes the picker through the
 * activity.
 */
package app.gallery.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.gallery.base.BaseFragment;
import app.gallery.model.AlbumModel;
import app.gallery.util.MediaUtils;

import com.garlabex.mygallery.bean.FileItemMedia;
import com.garlabex.mygallery.ui.activity.MediaPickerActivity;
import com.garlabex.mygallery.utils.photoview.PhotoView;

import app.gallery.picker.res.DrawableRes;
import app.gallery.picker.res.IdRes;
import app.gallery.picker.res.LayoutRes;
import app.gallery.picker.res.StringRes;

import com.bumptech.glide.Glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PreviewFragment extends BaseFragment {

    public static final String ALBUM_POSITION_KEY = "POSITION_LIST_ALBUM";
    public static final String FILE_POSITION_KEY = "POSITION_LIST_FILE";

    public PhotoView photoView;
    public ImageView hideButton, checkedButton, acceptButton, playButton;
    public TextView selectedCountView;

    public int mediaType = MediaPickerActivity.MEDIA_TYPE_IMAGE;
    public AlbumModel currentAlbum = null;
    public FileItemMedia currentMedia = null;

    public static PreviewFragment newInstance(int albumPosition, int photoPosition) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putInt(ALBUM_POSITION_KEY, albumPosition);
        args.putInt(FILE_POSITION_KEY, photoPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both indexes stay 0, and getInt also yields 0 for an absent key, so
        // the first file of the first album is shown.
        int albumPosition = 0, currentPosition = 0;
        if (getArguments() != null) {
            albumPosition = getArguments().getInt(ALBUM_POSITION_KEY);
            currentPosition = getArguments().getInt(FILE_POSITION_KEY);
        }

        // Resolved in onCreate, before any view exists, so currentMedia is ready when bindViews
        // runs; an index past the end of either list throws here.
        currentAlbum = MediaPickerActivity.albums.get(albumPosition);
        currentMedia = currentAlbum.getFiles().get(currentPosition);
        mediaType = currentMedia.getMediaType();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_preview, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clears the image before the view is torn down so the PhotoView drops its reference to
        // the loaded bitmap.
        photoView.setImageBitmap(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupClickListeners();
    }

    private void bindViews(final View view) {
        photoView = view.findViewById(IdRes.photoView);
        hideButton = view.findViewById(IdRes.imgHidePreview);
        checkedButton = view.findViewById(IdRes.imgCheckedPreview);
        acceptButton = view.findViewById(IdRes.imgAcceptPreview);
        selectedCountView = view.findViewById(IdRes.tvSelectedPreview);
        playButton = view.findViewById(IdRes.imgPlay);

        // The check icon and counter reflect the selection as it stands when the view is built.
        updateCheckedIcon();
        updateSelectionCount();
        photoView.setVisibility(View.VISIBLE);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide loads the file path off the main thread and sets the result on photoView when
        // ready.
        Glide.with(activity).load(currentMedia.getPath()).into(photoView);
        // Media type 2 is a video: only then the play button is shown
        playButton.setVisibility(mediaType == MediaPickerActivity.MEDIA_TYPE_VIDEO ? View.VISIBLE : View.GONE);
    }

    private void setupClickListeners() {
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        checkedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting always succeeds; selecting is refused once the shared list holds
                // maxSelected items, e.g. with a limit of 5, four selected allows one more and
                // five shows the toast.
                if (currentMedia.isSelected()) {
                    // Both the shared list, through MediaUtils, and the item's own flag change,
                    // because the icon reads the flag while the counter reads the list.
                    MediaUtils.removeSelected(activity, currentMedia);
                    currentMedia.setSelected(false);
                    updateCheckedIcon();
                    updateSelectionCount();
                    // The handler is static and may be unset, so the refresh message is only sent
                    // when it exists.
                    if (MediaPickerActivity.refreshHandler != null)
                        MediaPickerActivity.refreshHandler.sendEmptyMessage(MediaPickerActivity.MSG_REFRESH);
                } else {
                    int maxSelected = MediaPickerActivity.maxSelected;
                    int countSelected = MediaPickerActivity.selectedFiles.size();
                    if (countSelected < maxSelected) {
                        MediaUtils.addSelected(activity, currentMedia);
                        currentMedia.setSelected(true);
                        updateCheckedIcon();
                        updateSelectionCount();
                        if (MediaPickerActivity.refreshHandler != null)
                            MediaPickerActivity.refreshHandler.sendEmptyMessage(MediaPickerActivity.MSG_REFRESH);
                    } else {
                        // The toast joins the limit text, the number and the media word with
                        // spaces, e.g. a limit of 5 puts " 5 " between the two strings.
                        Toast.makeText(activity, activity.getString(StringRes.max_files_selected) + " " + maxSelected + " " + activity.getString(StringRes.media_files), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MediaPickerActivity) activity).finishWithResult();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri videoUri = Uri.parse(currentMedia.getContentUri());
                if (videoUri == null) {
                    Toast.makeText(getContext(), StringRes.error_no_video_activity, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(videoUri, "video/*");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), StringRes.error_no_video_activity, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void updateCheckedIcon() {
        checkedButton.setImageResource(currentMedia.isSelected() ? DrawableRes.ic_checked_media : DrawableRes.ic_uncheck_media);
    }

    /**
     * Same label and icon rules as the grid screen's counter, so both screens show one count for
     * the shared list.
     */
    @SuppressLint("SetTextI18n")
    private void updateSelectionCount() {
        if (MediaPickerActivity.selectedFiles == null) return;

        int count = MediaPickerActivity.selectedFiles.size();
        selectedCountView.setText(activity.getString(StringRes.media_selected) + " (" + count + ")");

        if (count == 0) {
            acceptButton.setImageResource(DrawableRes.ic_accept_none_media);
        } else {
            acceptButton.setImageResource(DrawableRes.ic_accept_media);
        }
    }

}
