/*
 * Shows a settings screen with a banner ad and four actions: going back, sending feedback by
 * email, opening the more-apps screen and sharing the app. The views are bound when the view is
 * created and the click listeners are attached right after, so the listeners always find bound
 * fields.
 */
package app.camera.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlabex.videomaker.effects.R;

import app.core.ui.BaseFragment;
import app.effects.catalog.AdShareUtils;
import app.ads.IntentHelper;
import app.ads.InterstitialManager;

public class SettingFragment extends BaseFragment {

    public ImageView imgHideSetting;

    public View layoutFeedback;

    public View layoutMoreApp;

    public View layoutShareApp;

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_setting, viewGroup, false);
    }

    /**
     * bindViews must come before setListeners, which reads the bound fields.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        bindViews(view);
        setListeners();
    }

    private void setListeners() {
        this.imgHideSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingFragment.this.activity.onBackPressed();
            }
        });
        this.layoutFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the package name along with the support address to the feedback helper.
                AdShareUtils.sendFeedbackEmail(SettingFragment.this.activity, SettingFragment.this.activity.getPackageName(), "support@feedback.example");
            }
        });
        this.layoutMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the more-apps screen through the child fragment manager, then calls
                // InterstitialManager.refresh.
                IntentHelper.openMoreApps(SettingFragment.this.getChildFragmentManager());
                InterstitialManager.refresh();
            }
        });
        this.layoutShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdShareUtils.shareApp(SettingFragment.this.activity);
            }
        });
    }

    /**
     * Starts the banner ad in its container and binds the back button and the three action rows.
     */
    private void bindViews(View view) {
        FrameLayout frameLayout = view.findViewById(R.id.admobBanner);
        AdShareUtils.showBannerAd(this.activity, frameLayout);
        this.imgHideSetting = view.findViewById(R.id.imgHideSetting);
        this.layoutFeedback = view.findViewById(R.id.layoutFeedback);
        this.layoutMoreApp = view.findViewById(R.id.layoutMoreApp);
        this.layoutShareApp = view.findViewById(R.id.layoutShareApp);
    }
}
