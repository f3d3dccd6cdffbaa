/*
 * Holds Robolectric shadows for the tab classes. Three of them declare no @Implementation methods,
 * so the real TabActivity, TabHost and TabSpec code runs. TabScreens replaces four
 * LocalActivityManager methods. It keeps one ActivityController per tab id and tracks which screen
 * is current and whether the host is resumed, so tab switches and the host's pause and resume
 * reach the tab screens.
 */
package com.renretec.jingqi;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * The host's part for MainActivity, a TabActivity: Robolectric's own TabActivity and TabHost
 * shadows keep a stand-in tab host and never start the tab screens. These shadows (named in
 * robolectric.properties) leave TabActivity and TabHost real and start each tab's screen as a
 * Robolectric activity whose parent is the tab activity, as the platform's LocalActivityManager does.
 */
public final class RealTabs {

    private RealTabs() {
    }

    /**
     * An empty shadow overrides nothing, so each call goes to the real class.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class TabScreens {
        @RealObject
        private LocalActivityManager mReal;
        /**
         * Screens are keyed by tab id, and each one is built once and then reused whenever that
         * tab is chosen again.
         */
        private final HashMap<String, ActivityController<? extends Activity>> mScreens = new HashMap<>();
        private ActivityController<? extends Activity> mCurrent;
        /**
         * Set by dispatchResume and cleared by dispatchPause; it decides whether a screen that
         * becomes current is resumed.
         */
        private boolean mResumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> screen = mScreens.get(id);
            // First start of a tab id: the screen gets the real manager's private mParent as its
            // parent and is taken through create, start and postCreate, but it is not resumed
            // here.
            if (screen == null) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, intent);
                Activity parent = ReflectionHelpers.getField(mReal, "mParent");
                Shadows.shadowOf(screen.get()).setParent(parent);
                screen.create().start().postCreate(null);
                mScreens.put(id, screen);
            }
            // Example: the host is resumed and tab A is current, then B is started, so A is paused
            // and B is resumed. Before the host is resumed, only mCurrent changes.
            if (screen != mCurrent) {
                if (mResumed && mCurrent != null) {
                    mCurrent.pause();
                }
                mCurrent = screen;
                if (mResumed) {
                    screen.resume();
                }
            }
            return screen.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return mCurrent == null ? null : mCurrent.get();
        }

        @Implementation
        protected void dispatchResume() {
            mResumed = true;
            if (mCurrent != null) {
                mCurrent.resume();
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            // The finishing flag is not used, so screens are paused but never destroyed here.
            mResumed = false;
            if (mCurrent != null) {
                mCurrent.pause();
            }
        }
    }
}
