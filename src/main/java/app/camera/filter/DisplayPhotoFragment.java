/*
 * Shows one photo file, given by path and display name through the fragment arguments, in a
 * zoomable view and offers crop, print, Instagram share, general share and delete actions on it.
 * onCreate copies the arguments into filePath and fileName, and onViewCreated binds the views,
 * loads the image and routes every action view to onClick, which dispatches by view id. Cropping
 * is a two-step exchange: cropPhoto records timestamp and cropOutputPath, then onActivityResult
 * reads them back to either adopt the cropped copy as the current file or delete the leftover
 * output. After a successful crop, later print, share and delete actions act on the cropped file,
 * not the original.
 */
package app.camera.filter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.print.PrintHelper;

import com.bumptech.glide.Glide;
import com.garlabex.mygallery.utils.photoview.PhotoView;
import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;
import com.yalantis.ucrop.UCrop;

import app.core.ui.BaseFragment;
import app.core.config.AppConfig;
import app.effects.catalog.AdShareUtils;
import app.effects.catalog.BitmapLoader;
import app.effects.catalog.MediaUtils;
import app.effects.catalog.UriPathUtils;
import app.ads.InterstitialManager;
import app.strings.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DisplayPhotoFragment extends BaseFragment implements View.OnClickListener {
    public PhotoView photoView;
    public ImageView hideButton;
    public ImageView homeButton;
    public TextView nameText;
    public View cropLayout, printLayout, instagramLayout, shareLayout, deleteLayout;
    public static final String KEY_PATH_FILE = "path_file";
    public static final String KEY_FILE_NAME = "file_name";
    /**
     * filePath and fileName name the file that every action works on; cropOutputPath and timestamp
     * are written by cropPhoto and read by onActivityResult, so they only mean something between
     * starting a crop and receiving its result.
     */
    public String filePath = "", fileName = "", cropOutputPath = "", timestamp = "";

    /**
     * The values go into the arguments Bundle rather than straight into fields, so they survive
     * the fragment being recreated; onCreate reads them back.
     */
    public static DisplayPhotoFragment newInstance(String pathFile, String fileName) {
        DisplayPhotoFragment fragment = new DisplayPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PATH_FILE, pathFile);
        bundle.putString(KEY_FILE_NAME, fileName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fetches a bitmap from BitmapLoader, passing the screen width in pixels as the size argument,
     * and prints it with the file path as the job name; SCALE_MODE_FIT places the whole image on
     * the page without cropping.
     */
    private void printPhoto() {
        final PrintHelper printHelper = new PrintHelper(activity);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        BitmapLoader loader = new BitmapLoader(activity);
        Bitmap bitmap = loader.loadScaledBitmap(filePath, metrics.widthPixels);
        printHelper.printBitmap(filePath, bitmap);
    }

    private void setClickListeners() {
        hideButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        cropLayout.setOnClickListener(this);
        printLayout.setOnClickListener(this);
        instagramLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    /**
     * Asks for confirmation in a title-less custom dialog. On OK the file is deleted, and only if
     * that succeeds MediaUtils.scanMedia is called with the path, MainActivity.handler gets
     * message 1 when a handler is registered, and the fragment pops back. A missing file or a
     * failed delete only shows a toast and keeps the screen open; the dialog is dismissed in each
     * OK case.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_question);
        TextView cancelText = dialog.findViewById(R.id.deleteCancel);
        TextView okText = dialog.findViewById(R.id.deleteOK);

        cancelText.setOnClickListener(view -> dialog.dismiss());
        okText.setOnClickListener(view -> {
            File file = new File(filePath);
            if (file.exists()) {
                boolean okDelete = file.delete();
                if (okDelete) {
                    MediaUtils.scanMedia(activity, new String[]{filePath});
                    Toast.makeText(activity, R.string.delete_success, Toast.LENGTH_LONG).show();
                    if (MainActivity.handler != null) {
                        MainActivity.handler.sendEmptyMessage(1);
                    }
                    activity.onBackPressed();
                } else {
                    Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(activity, R.string.file_do_not_exits, Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        });
        // getWindow can return null, so the animation style is applied only when a window exists.
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Reacts only to a UCrop result with RESULT_OK and non-null data; a success without an output
     * URI counts as an error and removes the output file. Any other outcome, such as a cancelled
     * crop, null data or an unrelated request code, deletes the file at cropOutputPath if it
     * exists, so an abandoned crop leaves no file behind.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri == null) {
                File file = new File(cropOutputPath);
                if (file.exists()) {
                    file.delete();
                }
                CommonUtils.showToast(activity, R.string.error, activity, Toast.LENGTH_SHORT);
                return;
            }
            MediaUtils.scanMedia(activity, new String[]{UriPathUtils.getFilePath(activity, resultUri)});
            // From here on every action uses the cropped copy; the shown name becomes the bare
            // timestamp, without the .jpg suffix that the path carries.
            filePath = cropOutputPath;
            fileName = timestamp;
            nameText.setText(fileName);
            // The image is loaded from the result URI 500 ms later, posted on a Handler for the
            // current (main) thread.
            new Handler().postDelayed(() -> Glide.with(activity).load(resultUri).into(photoView), 500);
            CommonUtils.showToast(activity, R.string.create_new_file, activity, Toast.LENGTH_LONG);
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(1);
            }
        } else {
            File file = new File(cropOutputPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Home replaces the current fragment with a new HomeFragment, while hide only pops back. Share
     * first turns the path into a URI through UriPathUtils.getFileUri.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgHomeEditPhoto:
                ((MainActivity) activity).replaceFragment(new HomeFragment());
                break;
            case R.id.imgHideEditPhoto:
                activity.onBackPressed();
                break;
            case R.id.layoutCropPhoto:
                cropPhoto();
                InterstitialManager.refreshWithInterval(20);
                break;
            case R.id.layoutPrintPhoto:
                printPhoto();
                break;
            case R.id.layoutInstagramPhoto:
                MediaUtils.shareToInstagram(activity, new File(filePath), fileName);
                break;
            case R.id.layoutSharePhoto:
                Uri shareUriFromFile = UriPathUtils.getFileUri(activity, new File(filePath));
                MediaUtils.shareMedia(activity, shareUriFromFile, false);
                break;
            case R.id.layoutDeletePhoto:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Bundle.getString returns null for a missing key, so arguments lacking either key leave that
     * field null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filePath = getArguments().getString(KEY_PATH_FILE);
            fileName = getArguments().getString(KEY_FILE_NAME);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display_photo, container, false);
    }

    /**
     * initViews must run before setClickListeners, which uses the view fields it assigns.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setClickListeners();
    }

    private void initViews(View view) {
        FrameLayout adMobBannerContainer = view.findViewById(R.id.admobBanner);
        AdShareUtils.showBannerAd(activity, adMobBannerContainer);
        photoView = view.findViewById(R.id.imgPhoto);
        hideButton = view.findViewById(R.id.imgHideEditPhoto);
        homeButton = view.findViewById(R.id.imgHomeEditPhoto);
        nameText = view.findViewById(R.id.tvNameEditPhoto);
        cropLayout = view.findViewById(R.id.layoutCropPhoto);
        printLayout = view.findViewById(R.id.layoutPrintPhoto);
        instagramLayout = view.findViewById(R.id.layoutInstagramPhoto);
        shareLayout = view.findViewById(R.id.layoutSharePhoto);
        deleteLayout = view.findViewById(R.id.layoutDeletePhoto);
        nameText.setText(fileName);

        Glide.with(activity).load(filePath).into(photoView);
    }

    /**
     * The output name is the local time as yyyyMMdd_HHmmss plus .jpg, placed in the Photo folder
     * under AppConfig.basePath, so two crops started in the same second target the same path.
     * UCrop is started with this fragment as caller, so its result comes back to this fragment's
     * onActivityResult under UCrop.REQUEST_CROP.
     */
    private void cropPhoto() {
        Uri sourceUri = UriPathUtils.getFileUri(activity, new File(filePath));
        timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        cropOutputPath = CommonUtils.appendTwoStrings(new StringBuilder().append(AppConfig.basePath).append("/GlitchVideoMaker_Acme/Photo/"), timestamp, ".jpg");
        Uri destinationUri = Uri.fromFile(new File(cropOutputPath));
        UCrop.of(sourceUri, destinationUri).start(activity, DisplayPhotoFragment.this);
    }

}
