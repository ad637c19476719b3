/*
 * Builds a fragment that carries an album index and a file index as arguments and inflates the
 * camera layout, but reads neither index back and adds nothing to the base view setup.
 */
package app.gallery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.gallery.base.BaseFragment;

import app.gallery.picker.res.LayoutRes;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CameraFragment extends BaseFragment {

    public static final String ALBUM_POSITION_KEY = "POSITION_LIST_ALBUM";
    public static final String FILE_POSITION_KEY = "POSITION_LIST_FILE";

    /**
     * Packs album then file position into an arguments Bundle under the same key strings
     * PreviewFragment uses, so the values come back after the system recreates the fragment.
     */
    public static CameraFragment newInstance(int album, int position) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putInt(ALBUM_POSITION_KEY, album);
        args.putInt(FILE_POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
