package app.camera.filter;

import app.core.ui.BaseFragment;

/**
 * TEMPORARY compile shim, not a library stand-in. The studio's photo and video screens go home with
 * replaceFragment(new HomeFragment()), but src/main/java/app/camera/filter/HomeFragment.java can
 * only compile together with the camera screen (issue 7), which in turn opens these screens. This
 * empty screen under the same name lets them build meanwhile. Delete this file when the real
 * HomeFragment leaves the pom's exclusion list (javac then reports the class twice).
 */
class HomeFragment extends BaseFragment {
}
