/*
 * Lists video items in a RecyclerView, puts native-ad rows among them, and handles per-row actions
 * through a popup menu and dialogs. Binding picks an ad or video layout by position, loads a
 * thumbnail with Glide and shows name, size and duration. The display mode and the selectable flag
 * decide whether a row shows a check box or the more button. Opening the more menu records the row
 * in selectedPosition, which the menu handler and the detail, rename, share and delete actions
 * then read. Clicks, long clicks, renames and deletions are reported to an optional
 * OnVideoActionListener.
 */
package app.video.gallery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.videoeffects.bean.VideoItem;
import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import androidx.annotation.NonNull;

import app.ads.AdManager;
import app.camera.filter.DisplayVideoFragment;
import app.effects.catalog.AdShareUtils;
import app.effects.catalog.KeyboardUtils;
import app.effects.catalog.MediaUtils;
import app.effects.catalog.TimeUtils;
import app.effects.catalog.UriPathUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> implements PopupMenu.OnMenuItemClickListener {
    /**
     * View types returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AD = 1;
    /**
     * Backing list. Its size is the item count, and every position, ad rows included, indexes it
     * directly.
     */
    public List<VideoItem> videoItems;
    /**
     * Ads are fetched from AdManager once, at construction. Ad rows cycle through them by position
     * modulo their count, and the ad view is left unpopulated when the list is empty.
     */
    public List<UnifiedNativeAd> nativeAds;

    public boolean selectable = false;
    /**
     * Only the values 2 and 3 change behaviour here: they control check box visibility and stop a
     * click from opening the player. Any other value gives the plain list with the more button.
     */
    public int displayMode;
    public Context context;

    /**
     * Row last chosen through the more menu. It stays -1 until then, so the range checks in the
     * dialog actions reject it.
     */
    public int selectedPosition = -1;

    public OnVideoActionListener listener = null;

    public VideoListAdapter(Context context, List<VideoItem> videoItems, int displayMode) {
        this.context = context;
        this.videoItems = videoItems;
        this.displayMode = displayMode;
        nativeAds = AdManager.getInstance().getNativeAds();
    }

    // Every seventh position shows a native ad
    @Override
    public int getItemViewType(int position) {
        // Positions 0, 7 and 14 give TYPE_AD. Position 6 gives 6 % 7 = 6 and is a video row.
        if (position % 7 == 0) {
            return TYPE_AD;
        }
        return TYPE_VIDEO;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType is the value returned by getItemViewType. AdViewHolder extends VideoViewHolder, so
        // both layouts share one holder type, and the ad layout also goes through the video view
        // lookups.
        if (viewType == TYPE_AD) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_item_video_ads, viewGroup, false);
            return new AdViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.adapter_list_video, viewGroup, false);
        return new VideoViewHolder(itemView);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull VideoViewHolder videoViewHolder, final int position) {
        if (getItemViewType(position) == TYPE_AD) {
            // Position modulo the ad count picks the ad. With 3 ads, position 7 gives 7 % 3 = 1,
            // the second ad, and position 14 gives index 2.
            if (!nativeAds.isEmpty()) {
                AdShareUtils.populateAdView(nativeAds.get(position % nativeAds.size()),
                        ((AdViewHolder) videoViewHolder).nativeAdView);
            }
        }
        // Ad rows also reach this point, so they are bound with the video item at their own
        // position as well.
        VideoItem videoItem = videoItems.get(position);
        // The thumbnail is center-cropped and shows the gallery placeholder while loading. It is
        // cached on disk in all forms and also kept in the memory cache.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);
        Glide.with(context).load(videoItem.getPath())
                .apply(options)
                .into(videoViewHolder.thumbnailImage);
        String name = videoItem.getTitle();
        videoViewHolder.nameText.setText(name);
        String content = videoItem.getSize();
        // The size string from the item is shown as returned, after the localized size label and a
        // colon.
        videoViewHolder.contentText.setText(context.getString(R.string.size) + ": " + content);
        videoViewHolder.durationText.setText(TimeUtils.formatDuration(videoItem.getDuration()));
        // The lambda captures this bind's position, so the menu acts on the position the row had when
        // it was last bound.
        videoViewHolder.moreButton.setOnClickListener(v -> showMoreMenu(v, position));
        // Mode 3 always shows the check box, mode 2 only while selectable; otherwise the more menu is shown
        if (displayMode == 3) {
            videoViewHolder.checkBox.setVisibility(View.VISIBLE);
            videoViewHolder.moreButton.setVisibility(View.GONE);
            videoViewHolder.checkBox.setChecked(videoItem.selected);
        } else if (displayMode == 2) {
            if (selectable) {
                videoViewHolder.checkBox.setVisibility(View.VISIBLE);
                videoViewHolder.moreButton.setVisibility(View.GONE);
                videoViewHolder.checkBox.setChecked(videoItem.selected);
            } else {
                videoViewHolder.checkBox.setVisibility(View.GONE);
                videoViewHolder.moreButton.setVisibility(View.VISIBLE);
            }
        } else {
            videoViewHolder.checkBox.setVisibility(View.GONE);
            videoViewHolder.moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the given list itself rather than a copy and rebinds every row.
     */
    public void setVideoItems(List<VideoItem> videoItems) {
        this.videoItems = videoItems;
        notifyDataSetChanged();
    }

    /**
     * Every row must rebind, because in mode 2 the check box visibility is read from selectable
     * only while binding.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }

    /**
     * Returns the adapter so the setter can be chained after construction.
     */
    public VideoListAdapter setListener(OnVideoActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Holds the views of one row and handles its clicks and long clicks. The lookups run for both
     * layouts, because AdViewHolder extends this class.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public ImageView thumbnailImage;
        public ImageView moreButton;
        public TextView nameText;
        public TextView contentText;
        public TextView durationText;
        public CheckBox checkBox;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnailImage = itemView.findViewById(R.id.imgVideo);
            moreButton = itemView.findViewById(R.id.imgMoreVideo);
            nameText = itemView.findViewById(R.id.tvNameVideo);
            contentText = itemView.findViewById(R.id.tvContentVideo);
            durationText = itemView.findViewById(R.id.tvDurationVideo);
            checkBox = itemView.findViewById(R.id.checkboxVideo);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position returned by getAdapterPosition() indexes videoItems directly, the same way binding does.
            int position = getAdapterPosition();
            // Negative positions (the row is being removed or the list refreshed) are ignored.
            if (position < 0) {
                return;
            }
            VideoItem item = videoItems.get(position);
            // In modes 2 and 3 a click only reaches the listener. In the other modes it also opens
            // the player fragment, which requires context to be a MainActivity, or the cast
            // throws.
            if (displayMode != 3 && displayMode != 2) {
                ((MainActivity) context).addFragment(DisplayVideoFragment.newInstance(item.getPath(), item.getTitle(), true ));
            }
            if (listener != null) {
                listener.onVideoClicked(item, position);
            }

        }

        @Override
        public boolean onLongClick(View v) {
            // Uses the same negative-position guard as onClick. The long click is consumed in
            // every case, so no plain click follows it.
            int position = getAdapterPosition();
            if (position < 0) {
                return true;
            }
            VideoItem item = videoItems.get(position);
            if (listener != null) {
                listener.onVideoLongClicked(item, position);
            }
            return true;
        }
    }

    /**
     * Adds the native ad view to the row views that VideoViewHolder already looked up.
     */
    public class AdViewHolder extends VideoViewHolder {
        public UnifiedNativeAdView nativeAdView;

        public AdViewHolder(View itemView) {
            super(itemView);
            nativeAdView = itemView.findViewById(R.id.ad_view);
        }
    }

    /**
     * Records the row first, so that onMenuItemClick and the dialog actions it starts know which
     * item to act on.
     */
    private void showMoreMenu(View moreButton, int position) {
        selectedPosition = position;
        PopupMenu popupMenu = new PopupMenu(context, moreButton);
        popupMenu.getMenuInflater().inflate(R.menu.menu_more_photo_adapter, popupMenu.getMenu());
        // The share and edit entries are made visible here, whatever the menu resource sets.
        popupMenu.getMenu().findItem(R.id.action_menu_share).setVisible(true);
        popupMenu.getMenu().findItem(R.id.action_menu_edit).setVisible(true);

        String red = "#ff0000";
        String editColor = "#000";
        // Builds an HTML title with Edit in black and (Ads) in red, separated by three spaces.
        // Html.fromHtml turns it into styled text for the menu item.
        String text = formatColoredText("Edit", editColor) + "   " + formatColoredText("(Ads)", red);
        popupMenu.getMenu().findItem(R.id.action_menu_edit).setTitle(Html.fromHtml(text));

        // Force the popup to show the menu icons through its internal helper
        try {
            // Looks for the declared field mPopup on PopupMenu, reads the helper it holds and
            // calls its setForceShowIcon(true) by reflection. If the field or method is absent or
            // access fails, the exception is printed and the menu still opens, only without forced
            // icons.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter itself handles the chosen entry, using the selectedPosition set above.
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    /**
     * Wraps the text in a font tag carrying the given color value unquoted, for Html.fromHtml to
     * parse.
     */
    private String formatColoredText(String text, String color) {
        return "<font color=" + color + ">" + text +
                "</font>";
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each handled id returns true to consume the click, and unknown ids return false. The
        // edit entry does not open an editor: it fires an ACTION_VIEW intent for a fixed web URI.
        switch (item.getItemId()) {
            case R.id.action_menu_edit:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.slideshow"));
                context.startActivity(intent);
                return true;
            case R.id.action_menu_delete:
                deleteVideo();
                return true;
            case R.id.action_menu_rename:
                renameVideo();
                return true;
            case R.id.action_menu_share:
                shareVideo();
                return true;
            case R.id.action_menu_detail:
                showVideoDetail();
                return true;
            default:
                return false;
        }
    }

    // -------------------------------- dialog methods ---------------------------------
    @SuppressLint("SetTextI18n")
    private void showVideoDetail() {
        // Returns silently when no row was selected, or when the list has shrunk since the menu
        // opened.
        if (selectedPosition < 0 || selectedPosition >= videoItems.size()) {
            return;
        }
        final VideoItem item = videoItems.get(selectedPosition);
        if (item == null) {
            return;
        }
        final Dialog detailDialog = new Dialog(context);
        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailDialog.setContentView(R.layout.dialog_deitail);
        TextView tvTitleDetail = detailDialog.findViewById(R.id.tvTitleDetail);
        TextView tvPathDetail = detailDialog.findViewById(R.id.tvPathDetail);
        TextView tvSizeDetail = detailDialog.findViewById(R.id.tvSizeDetail);
        TextView tvCreateTimeDetail = detailDialog.findViewById(R.id.tvCreateTimeDetail);
        TextView tvOkDetail = detailDialog.findViewById(R.id.tvOkDetail);

        tvTitleDetail.setText(context.getString(R.string.title) + ": " + item.getTitle());
        tvPathDetail.setText(context.getString(R.string.path) + ": " + item.getPath());
        tvSizeDetail.setText(context.getString(R.string.size) + ": " + item.getSize());
        // getCreatedTime is passed to Date as milliseconds since the epoch. It is shown as
        // year-month-day, a comma, then 24-hour time with seconds, in the device locale.
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault());
        tvCreateTimeDetail.setText(context.getString(R.string.create_time) +
                ": " + simpleDateFormat.format(new Date(item.getCreatedTime())));
        tvOkDetail.setOnClickListener(v -> dismissDialog(detailDialog, v));
        Window window = detailDialog.getWindow();
        if (null != window) {
            // Applies the dialog animation style that the detail, rename and delete dialogs all
            // share.
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        detailDialog.show();
    }

    private void renameVideo() {
        // Unlike the detail view, an out-of-range selection here shows an error toast.
        if (selectedPosition < 0 || selectedPosition >= videoItems.size()) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        VideoItem item = videoItems.get(selectedPosition);
        if (item == null) {
            return;
        }
        final Dialog dialogRename = new Dialog(context);
        dialogRename.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRename.setContentView(R.layout.dialog_rename);
        // Touching outside does not close the dialog; only the cancel and OK handlers dismiss it.
        dialogRename.setCanceledOnTouchOutside(false);
        final EditText edtNewName = dialogRename.findViewById(R.id.edtRename);
        edtNewName.setText(item.getTitle());
        // The MediaUtils name filter is set after the title is prefilled, so it governs later
        // edits.
        edtNewName.setFilters(new InputFilter[]{MediaUtils.nameFilter});
        // Done on the keyboard only hides the keyboard. Saving still needs the OK button.
        edtNewName.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(context, edtNewName);
                return true;
            }
            return false;
        });
        TextView tvRenameCancel = dialogRename.findViewById(R.id.tvRenameCancel);
        TextView tvRenameOk = dialogRename.findViewById(R.id.tvRenameOk);
        tvRenameCancel.setOnClickListener(v -> dismissDialogClick(dialogRename, v));
        tvRenameOk.setOnClickListener(v -> {
            // Each validation failure returns before the dialog is dismissed, so it stays open for
            // another try.
            if (edtNewName.getText() == null
                    || edtNewName.getText().toString().trim().isEmpty()) {
                Toast.makeText(context, R.string.name_cannot_blank,
                        Toast.LENGTH_LONG).show();
                return;
            }
            // The 100-character limit counts the trimmed name without the .mp4 suffix added below.
            if (edtNewName.getText().toString().trim().length() > 100) {
                Toast.makeText(context, R.string.file_name_too_long,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String newName = edtNewName.getText().toString().trim();
            String path = item.getPath();
            String parent = new File(path).getParent();
            // The new file stays in the same directory and always gets .mp4. For example,
            // /dir/clip.mp4 renamed to trip becomes /dir/trip.mp4.
            String newPath = parent + File.separator + newName + ".mp4";
            // A name whose target path already exists is rejected before renameTo is tried.
            if (MediaUtils.fileExists(newPath)) {
                Toast.makeText(context, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(path);
            File newFile = new File(newPath);
            boolean success = file.renameTo(newFile);
            // The item is changed only after a successful rename, so the listener receives the
            // updated title and path. Both paths are scanned, so the old entry leaves the index.
            if (success) {
                item.setTitle(newName);
                item.setPath(newPath);
                Toast.makeText(context, R.string.toast_file_renamed, Toast.LENGTH_LONG).show();
                if (listener != null) {
                    listener.onVideoRenamed(item);
                }
                MediaUtils.scanMedia(context, new String[]{newPath});
                MediaUtils.scanMedia(context, new String[]{path});
            } else {
                Toast.makeText(context, R.string.toast_file_not_renamed, Toast.LENGTH_LONG).show();
            }
            // Reached after both a successful and a failed rename, so the dialog closes either
            // way.
            dismissDialogView(dialogRename, v);
        });
        Window window = dialogRename.getWindow();
        if (null != window) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialogRename.show();
    }

    /**
     * The three dismiss helpers are identical and ignore the view. Each only closes the given
     * dialog.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissDialogClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissDialogView(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Same selection guard as rename. The file path is turned into a URI by UriPathUtils and
     * handed to MediaUtils.shareMedia.
     */
    private void shareVideo() {
        if (selectedPosition < 0 || selectedPosition >= videoItems.size()) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        VideoItem videoItem = videoItems.get(selectedPosition);
        if (videoItem == null) {
            return;
        }
        Uri uri = UriPathUtils.getFileUri(context, new File(videoItem.getPath()));
        MediaUtils.shareMedia(context, uri, true);
    }

    /**
     * Opens a confirmation dialog. The file is removed only when OK is pressed.
     */
    private void deleteVideo() {
        if (selectedPosition < 0 || selectedPosition >= videoItems.size()) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        VideoItem videoItem = videoItems.get(selectedPosition);
        if (videoItem == null) {
            return;
        }
        final Dialog dialogDelete = new Dialog(context);
        dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDelete.setContentView(R.layout.dialog_delete_question);

        TextView tvDeleteCancel = dialogDelete.findViewById(R.id.deleteCancel);
        TextView tvDeleteOk = dialogDelete.findViewById(R.id.deleteOK);
        tvDeleteCancel.setOnClickListener(v -> dismissDialogClick(dialogDelete, v));
        tvDeleteOk.setOnClickListener(v -> {
            File file = new File(videoItem.getPath());
            // Each outcome shows its own toast. Only a successful delete rescans the path and
            // notifies the listener; the adapter does not remove the item from videoItems itself.
            if (file.exists()) {
                boolean success = file.delete();
                if (success) {
                    MediaUtils.scanMedia(context, new String[]{videoItem.getPath()});
                    Toast.makeText(context, R.string.delete_success, Toast.LENGTH_LONG).show();
                    if (listener != null) {
                        listener.onVideoDeleted(videoItem);
                    }
                } else {
                    Toast.makeText(context, R.string.cannot_delete_file, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, R.string.file_do_not_exits, Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed after every outcome.
            dialogDelete.dismiss();
        });
        Window window = dialogDelete.getWindow();
        if (null != window) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialogDelete.show();
    }

    // ----------------------- interface -----------------------------------

    public interface OnVideoActionListener {
        /**
         * Called after the file was deleted. Removing the item from the list and refreshing the
         * adapter are left to the implementer.
         */
        void onVideoDeleted(VideoItem item);

        /**
         * Called with the item already holding the new title and path.
         */
        void onVideoRenamed(VideoItem item);

        /**
         * Position is the adapter position at click time, which is also the item's index in
         * videoItems.
         */
        void onVideoClicked(VideoItem videoItem, int position);

        void onVideoLongClicked(VideoItem videoItem, int position);
    }
}
