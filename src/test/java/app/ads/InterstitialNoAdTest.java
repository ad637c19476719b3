package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garlabex.videoeffects.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialNoAdTest {

    @Before
    public void reset() {
        RateManager.instance = null;
        InterstitialManager.destroy();
    }

    @Test
    public void interstitialRequestEndsInNoAd() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(InterstitialManager.interstitial);
        final List<Integer> failures = new ArrayList<>();
        InterstitialManager.interstitial.setListener(new InterstitialAd.InterstitialListener() {
            public void onLoaded() {
                failures.add(-1);
            }

            public void onFailed(int errorCode) {
                failures.add(errorCode);
            }

            public void onClosed() {
                failures.add(-2);
            }
        });
        InterstitialManager.refreshWithInterval(20);
        ShadowLooper.idleMainLooper();
        assertEquals(1, failures.size());
        assertEquals(3, (int) failures.get(0));
    }
}
