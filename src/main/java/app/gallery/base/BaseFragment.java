/*
 * Fragment base that keeps the attached host activity in a field and returns it from getContext,
 * falling back to the framework context before attach.
 */
package app.gallery.base;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {

    public FragmentActivity activity = null;

    @Override
    public Context getContext() {
        if (activity != null) {
            return activity;
        } else {
            return super.getContext();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
