/*
 * Fragment base that keeps the context given to onAttach and returns it from getContext, falling
 * back to the framework's context until then.
 */
package app.core.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {

    public FragmentActivity activity = null;

    // Prefer the attached activity as context when it is available
    @Override
    public Context getContext() {
        if (activity != null)
            return activity;
        else
            return super.getContext();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is a FragmentActivity. onDetach does not clear
        // this field.
        this.activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
