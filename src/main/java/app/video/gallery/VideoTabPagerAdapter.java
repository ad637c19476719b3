/*
 * Supplies the two pages of a fragment pager: a video studio fragment and a photo studio fragment,
 * with titles taken from string resources. The title array fixes the page count at two. getItem
 * creates a new fragment for positions 0 and 1 and returns null for any other position.
 */
package app.video.gallery;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.garlabex.videomaker.effects.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.camera.filter.StudioPhotoFragment;
import app.camera.filter.StudioVideoFragment;

public class VideoTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Resolved once from the constructor's context. Their order must match the cases in getItem.
     */
    public String[] tabTitles;

    public VideoTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        tabTitles = new String[]{
                context.getString(R.string.video),
                context.getString(R.string.photo)
        };
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new StudioVideoFragment();
            case 1:
                return new StudioPhotoFragment();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Indexes the title array directly, so it is valid only for positions below getCount.
        return tabTitles[position];
    }
}
