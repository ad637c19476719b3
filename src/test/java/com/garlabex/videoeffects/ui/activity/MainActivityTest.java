/*
 * Starts MainActivity in Robolectric and checks three things: its container view exists,
 * AppConfig.basePath is set, and the two fragment methods change the back stack. addFragment must
 * push one entry named after the fragment's class; the replaceFragment call that follows must
 * leave the stack empty.
 */
package com.garlabex.videoeffects.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.garlabex.videomaker.effects.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.core.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithContainerAndStacksFragmentsByClassName() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.myLayout));
        assertNotNull(AppConfig.basePath);
        activity.addFragment(new Fragment());
        // Fragment transactions are committed asynchronously, so the main looper is drained before
        // the back stack is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The entry's name is the fragment's class name, here androidx.fragment.app.Fragment.
        assertEquals(Fragment.class.getName(), activity.getSupportFragmentManager().getBackStackEntryAt(0).getName());
        activity.replaceFragment(new Fragment());
        ShadowLooper.idleMainLooper();
        // A count of 0 after the earlier push shows that replaceFragment empties the stack and
        // adds no entry of its own.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
