/*
 * Shows PhotoItem files in a RecyclerView. Every seventh position from 0 is rendered with a native
 * ad layout and filled round-robin from the ads AdManager supplied at construction. Each row's
 * more button opens a popup whose rename, delete and detail dialogs act on the photo at
 * selectedPosition, a field showPopupMenu sets before the menu appears. mode and selectMode decide
 * whether a row shows a checkbox or the more button. Taps open a photo viewer only outside modes 2
 * and 3, and clicks, long clicks, deletes and renames are reported to an optional
 * OnPhotoActionListener.
 */
package app.video.gallery;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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

import app.ads.AdManager;
import app.camera.filter.DisplayPhotoFragment;
import app.effects.catalog.AdShareUtils;
import app.effects.catalog.KeyboardUtils;
import app.effects.catalog.MediaUtils;

import com.garlabex.videoeffects.bean.PhotoItem;
import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import androidx.annotation.NonNull;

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

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> implements PopupMenu.OnMenuItemClickListener {
    public static final int VIEW_TYPE_PHOTO = 0;
    public static final int VIEW_TYPE_AD = 1;

    public final static String TAG = PhotoAdapter.class.getSimpleName();

    public Context context;
    public List<PhotoItem> photos;
    public boolean selectMode = false;
    /**
     * Only the values 2 and 3 are tested; both stop a tap from opening the photo viewer, and they
     * control checkbox display in onBindViewHolder.
     */
    public int mode;

    /**
     * Fetched once in the constructor and read on every bind; an empty list leaves ad rows without
     * ad content.
     */
    public List<UnifiedNativeAd> nativeAds;

    /**
     * Index of the row whose popup menu was last opened, and -1 until a menu is shown; the dialogs
     * bounds-check it against photos before using it.
     */
    public int selectedPosition = -1;

    public PhotoAdapter(Context context, List<PhotoItem> photos, int mode) {
        this.context = context;
        this.photos = photos;
        this.mode = mode;
        nativeAds = AdManager.getInstance().getNativeAds();
    }

    /**
     * The type depends only on position, not on whether any ads are loaded. Positions 0, 7 and 14
     * are ad rows, and they still occupy slots counted by photos.size().
     */
    @Override
    public int getItemViewType(int position) {
        // type is AD in position 0, each 7 items
        return ((position % 7 == 0) ? VIEW_TYPE_AD : VIEW_TYPE_PHOTO);
    }

    @NonNull
    @Override
    public PhotoAdapter.PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // AdPhotoViewHolder also runs the photo holder's view lookups, and onBindViewHolder fills
        // those views for every row, so the ad layout needs the photo row's view ids as well.
        if (viewType == VIEW_TYPE_AD) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_item_photo_ads, viewGroup, false);
            return new AdPhotoViewHolder(itemView);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        return new PhotoViewHolder(inflater.inflate(R.layout.adapter_list_photo, viewGroup, false));
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull final PhotoAdapter.PhotoViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // BIND THE AD IF NEEDED
        if (viewType == VIEW_TYPE_AD && !nativeAds.isEmpty()) {
            // The cast holds because onCreateViewHolder creates an AdPhotoViewHolder for
            // VIEW_TYPE_AD. Ads are picked round-robin, e.g. position 14 with 3 ads uses ad 2.
            AdPhotoViewHolder adPhotoViewHolder = (AdPhotoViewHolder) holder;
            UnifiedNativeAd nativeAd = nativeAds.get(position % nativeAds.size());
            AdShareUtils.populateAdView(nativeAd, adPhotoViewHolder.adView);
        }

        // This also runs for ad rows, since the ad holder is a PhotoViewHolder: position p always
        // shows photos[p], so the photo at an ad position is bound alongside the ad.
        PhotoItem item = photos.get(position);
        holder.nameView.setText(item.getName());
        // The created time is read as epoch milliseconds, the unit Date(long) expects, and is
        // formatted in the device's default locale.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss",
                Locale.getDefault()).format(new Date(item.getCreatedTime()));
        holder.contentView.setText(dateTime + ", " + item.getSize());
        // Centre-crops into the thumbnail and shows the gallery icon until the image loads. Both
        // source and transformed images are cached on disk, and the memory cache stays enabled.
        RequestOptions options = new RequestOptions()
                .centerCrop().placeholder(R.drawable.ic_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);
        File photoFile = new File(item.getPath());
        Glide.with(context).load(photoFile).apply(options).into(holder.imageView);
        // The listener captures this bind's position instead of calling getAdapterPosition(), so
        // the menu targets the index the row had at its last bind.
        holder.moreButton.setOnClickListener(view -> {
            showPopupMenu(holder.moreButton, position);
        });
        // mode 3 always shows the checkbox, mode 2 only while select mode is on
        if (mode == 3) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
            // Set on every bind because a recycled checkbox would otherwise keep the previous
            // item's state.
            holder.checkBox.setChecked(item.selected);
        } else if (mode != 2) {
            // Any mode other than 2 and 3 shows the more button and hides the checkbox.
            holder.checkBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
        } else if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
            holder.checkBox.setChecked(item.selected);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the list reference and rebinds every row; selectedPosition is not reset.
     */
    public void setPhotos(List<PhotoItem> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * Only rows in mode 2 change appearance, and the full refresh swaps checkboxes and more
     * buttons on all of them together.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView imageView;
        public ImageView moreButton;
        public TextView nameView;
        public TextView contentView;
        public CheckBox checkBox;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgPhoto);
            moreButton = itemView.findViewById(R.id.imgMorePhoto);
            nameView = itemView.findViewById(R.id.tvNamePhoto);
            contentView = itemView.findViewById(R.id.tvContentPhoto);
            checkBox = itemView.findViewById(R.id.checkboxPhoto);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION (-1) means the holder is no longer tied to a row, so the tap is ignored.
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }

            PhotoItem item = photos.get(position);

            // Outside modes 2 and 3 the tap opens the photo viewer, which requires context to be a
            // MainActivity; the listener is still notified afterwards in every mode.
            if (mode != 3 && mode != 2) {
                DisplayPhotoFragment fragment = DisplayPhotoFragment.newInstance(item.getPath(), item.getName());
                ((MainActivity) context).addFragment(fragment);
            }

            if (listener != null) {
                listener.onPhotoClick(item, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (position < 0) {
                return true;
            }
            PhotoItem item = photos.get(position);
            if (listener != null) {
                listener.onPhotoLongClick(item, position);
            }
            return true;
        }
    }

    /**
     * Used for VIEW_TYPE_AD rows; it adds the native ad view to the photo views found by the
     * superclass.
     */
    public class AdPhotoViewHolder extends PhotoViewHolder {

        public UnifiedNativeAdView adView;

        public AdPhotoViewHolder (View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }

    private void showPopupMenu(View view, int position) {
        // Recorded before the menu shows because the menu callback and the dialogs receive no
        // position and read this field instead.
        selectedPosition = position;
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_more_photo_adapter, popup.getMenu());

        // force the popup to show the menu item icons
        try {
            // Reflection finds PopupMenu's private mPopup helper and calls its public
            // setForceShowIcon(true). If no field has that name, the loop just ends. Any
            // reflective failure is caught and printed, so the menu still opens without icons.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for the three handled ids so the click counts as consumed, and false for
        // any other id.
        switch (item.getItemId()) {
            case R.id.action_menu_rename:
                showRenameDialog();
                return true;
            case R.id.action_menu_delete:
                showDeleteDialog();
                return true;
            case R.id.action_menu_detail:
                showDetailDialog();
                return true;
            default:
                return false;
        }
    }

    private void showRenameDialog() {
        // The list may have been replaced since the menu opened, so the stored index is checked
        // against the current size; an out-of-range index only shows an error toast.
        if (selectedPosition < 0 || selectedPosition >= photos.size()) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
        } else {
            PhotoItem item = photos.get(selectedPosition);
            if (item == null) {
                return;
            }
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_rename);
            // Touches outside the dialog do not close it.
            dialog.setCanceledOnTouchOutside(false);
            final EditText edtRename = dialog.findViewById(R.id.edtRename);
            edtRename.setText(item.getName());
            // setFilters replaces any filters from the layout, leaving MediaUtils.nameFilter as
            // the only one on the field.
            edtRename.setFilters(new InputFilter[]{MediaUtils.nameFilter});
            // The Done key only hides the keyboard and consumes the action; it does not submit the
            // rename.
            edtRename.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboard(context, edtRename);
                    return true;
                }
                return false;
            });
            TextView tvCancel = dialog.findViewById(R.id.tvRenameCancel);
            TextView tvOk = dialog.findViewById(R.id.tvRenameOk);
            tvCancel.setOnClickListener(view -> dialog.dismiss());
            tvOk.setOnClickListener(view -> {
                // Blank or whitespace-only input shows a toast and leaves the dialog open.
                if (edtRename.getText() == null || edtRename.getText().toString().trim().isEmpty()) {
                    Toast.makeText(context, R.string.name_cannot_blank, Toast.LENGTH_LONG).show();
                } else {
                    // The limit applies after trimming, so 100 characters are accepted and 101 are
                    // rejected.
                    if (edtRename.getText().toString().trim().length() > 100) {
                        Toast.makeText(context, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                    } else {

                        String newName = edtRename.getText().toString().trim();

                        String path = item.getPath();
                        // The file stays in the same directory and always gets a .jpg extension,
                        // so renaming /dir/a.png to b gives /dir/b.jpg.
                        String newPath = new File(path).getParent() + File.separator + newName + ".jpg";

                        // An existing target shows a toast and leaves the dialog open for another
                        // name.
                        if (MediaUtils.fileExists(newPath)) {
                            Toast.makeText(context, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
                        } else {

                            // The item's name and path change only when the file system rename
                            // succeeds; the listener is notified before the media scans run.
                            if (new File(path).renameTo(new File(newPath))) {

                                item.setName(newName);
                                item.setPath(newPath);

                                Toast.makeText(context, R.string.toast_file_renamed, Toast.LENGTH_LONG).show();

                                if (listener != null)
                                    listener.onPhotoRenamed(item);

                                // The new path and the old path are each passed to
                                // MediaUtils.scanMedia, in separate calls.
                                MediaUtils.scanMedia(context, new String[] {newPath});
                                MediaUtils.scanMedia(context, new String[] {path});

                            } else {
                                Toast.makeText(context, R.string.toast_file_not_renamed, Toast.LENGTH_LONG).show();
                            }

                            // Reached after either rename outcome, but not after the validation
                            // failures above, which leave the dialog showing.
                            dialog.dismiss();
                        }
                    }
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                // Set through the window's attributes before show() so the animation style applies
                // when the dialog appears.
                window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            }
            dialog.show();
        }
    }

    private void showDeleteDialog() {
        // Same stale-index guard as the rename dialog.
        if (selectedPosition < 0 || selectedPosition >= photos.size()) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
        } else {
            PhotoItem item = photos.get(selectedPosition);
            if (item == null) {
                return;
            }
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_delete_question);
            TextView tvCancel = dialog.findViewById(R.id.deleteCancel);
            TextView tvOk = dialog.findViewById(R.id.deleteOK);
            tvCancel.setOnClickListener(view -> dialog.dismiss());
            // The adapter does not remove the item from photos itself; after a successful delete
            // it scans the old path and reports the item through onPhotoDeleted.
            tvOk.setOnClickListener(view -> {
                File photoFile = new File(item.getPath());
                if (photoFile.exists()) {
                    if (photoFile.delete()) {
                        MediaUtils.scanMedia(context, new String[]{item.getPath()});
                        Toast.makeText(context, R.string.delete_success, Toast.LENGTH_LONG).show();
                        if (listener != null)
                            listener.onPhotoDeleted(item);
                    } else {
                        Toast.makeText(context, R.string.cannot_delete_file, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, R.string.file_do_not_exits, Toast.LENGTH_LONG).show();
                }
                // Dismissed after every outcome: deleted, delete failed, or file already missing.
                dialog.dismiss();
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            }
            dialog.show();
        }
    }

    @SuppressLint("SetTextI18n")
    private void showDetailDialog() {
        // Returns silently when no row has been chosen through the menu, or it is gone.
        if (selectedPosition < 0 || selectedPosition >= photos.size()) {
            return;
        }

        // A null entry at the index also ends without showing anything.
        PhotoItem item = photos.get(selectedPosition);
        if (item == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_deitail);
        TextView tvTitle = dialog.findViewById(R.id.tvTitleDetail);
        TextView tvPath = dialog.findViewById(R.id.tvPathDetail);
        TextView tvSize = dialog.findViewById(R.id.tvSizeDetail);
        TextView tvCreateTime = dialog.findViewById(R.id.tvCreateTimeDetail);
        TextView tvOk = dialog.findViewById(R.id.tvOkDetail);

        tvTitle.setText(context.getString(R.string.title) + ": " + item.getName());
        tvPath.setText(context.getString(R.string.path) + ": " + item.getPath());
        tvSize.setText(context.getString(R.string.size) + ": " + item.getSize());

        // Uses the same pattern and locale as the row subtitle, so both show the created time the
        // same way.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault());
        String createTime = sdf.format(new Date(item.getCreatedTime()));

        tvCreateTime.setText(context.getString(R.string.create_time) + ": " + createTime);
        tvOk.setOnClickListener(view -> {
            dialog.dismiss();
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Null until setListener is called. Every callback site checks for null, so without a listener
     * clicks, deletes and renames still happen but go unreported.
     */
    public OnPhotoActionListener listener = null;

    public PhotoAdapter setListener(OnPhotoActionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * onPhotoClick follows any tap, after the viewer opens outside modes 2 and 3. onPhotoDeleted
     * and onPhotoRenamed fire only after successful file operations, and onPhotoRenamed comes
     * after the item's name and path are updated.
     */
    public interface OnPhotoActionListener {
        void onPhotoClick(PhotoItem item, int position);

        void onPhotoLongClick(PhotoItem item, int position);

        void onPhotoDeleted(PhotoItem item);

        void onPhotoRenamed(PhotoItem item);
    }
}
