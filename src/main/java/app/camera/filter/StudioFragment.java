/*
 * Hosts a two-tab pager over saved videos and photos, with a banner ad and back, search and
 * multi-select buttons. newInstance stores which tab to open, onCreate reads it, and setupViews
 * binds the tabs to the pager before selecting tab 0 for videos or 1 for photos. Search and
 * multi-select pass the current tab index to the fragment they open. reloadVideos and reloadPhotos
 * forward a refresh to the list pages the child fragment manager holds.
 */
package app.camera.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;
import com.google.android.material.tabs.TabLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.BaseFragment;
import app.video.gallery.VideoTabPagerAdapter;
import app.effects.catalog.AdShareUtils;

import java.util.List;

public class StudioFragment extends BaseFragment {
    public static final String ARG_TYPE_VIDEO = "TYPE_VIDEO";
    /**
     * Static and shared: true from setupViews until onDestroy, so it stays true while the view is
     * destroyed but the fragment lives on.
     */
    public static boolean isStudioShown;
    public ImageView backButton, searchButton, multiSelectButton;
    public ViewPager viewPager;
    /**
     * Defaults to true, so a fragment without arguments opens on the video tab.
     */
    public boolean isVideoType = true;

    public static StudioFragment newInstance(boolean isVideoType) {
        StudioFragment fragment = new StudioFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_TYPE_VIDEO, isVideoType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isVideoType = getArguments().getBoolean(ARG_TYPE_VIDEO);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_studio, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        setupClickListeners();
    }

    private void setupViews(View root) {
        FrameLayout container = root.findViewById(R.id.admobBanner);
        // The banner goes into the admobBanner container before the pager is set up.
        AdShareUtils.showBannerAd(activity, container);
        isStudioShown = true;
        backButton = root.findViewById(R.id.imgHideStudio);
        searchButton = root.findViewById(R.id.imgSearchStudio);
        multiSelectButton = root.findViewById(R.id.imgMultilSelectStudio);
        TabLayout tabLayout = root.findViewById(R.id.tabLayout);
        viewPager = root.findViewById(R.id.viewpager);
        // Pages use the child fragment manager, so they become children of this fragment;
        // reloadVideos and reloadPhotos find them by searching that manager.
        VideoTabPagerAdapter tabPagerAdapter = new VideoTabPagerAdapter(getChildFragmentManager(), activity);
        viewPager.setAdapter(tabPagerAdapter);
        // The tabs are built from the adapter's pages, so this must follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        // Index 0 is videos and 1 is photos, the same numbers the list fragments pass to
        // MultiSelectFragment on a long press.
        viewPager.setCurrentItem(isVideoType ? 0 : 1);
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(view -> activity.onBackPressed());
        searchButton.setOnClickListener(view -> {
            // The index is read at click time, so it follows any swipe since setup.
            int tabIndex = viewPager.getCurrentItem();
            ((MainActivity) activity).addFragment(SearchFragment.newInstance(tabIndex));
        });
        multiSelectButton.setOnClickListener(view -> {
            int tabIndex = viewPager.getCurrentItem();
            ((MainActivity) activity).addFragment(MultiSelectFragment.newInstance(tabIndex));
        });
    }

    @Override
    public void onDestroy() {
        isStudioShown = false;
        super.onDestroy();
    }

    /**
     * Only pages that are added get refreshed. A page not yet created needs no refresh, because
     * each page loads its list in onViewCreated.
     */
    public void reloadVideos() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded() && fragment instanceof StudioVideoFragment) {
                ((StudioVideoFragment) fragment).reloadVideos();
            }
        }
    }

    public void reloadPhotos() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded() && fragment instanceof StudioPhotoFragment) {
                ((StudioPhotoFragment) fragment).reloadPhotos();
            }
        }
    }
}
