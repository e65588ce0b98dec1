/*
 * Main screen with three parts: a three-page ViewPager tied to a TabLayout, a navigation drawer
 * whose header items open settings or KeyEffectActivity, and a full-screen popup menu for settings
 * and update checks. The starting page comes from the "tab" extra, which onCreate reads and each
 * onResume reads again after onNewIntent swaps in the newest intent. currentTab is the state
 * shared by page statistics. A page change, onPause and onResume each end the report for the old
 * page and begin one for the current page. onCreate also counts launches for the rating dialog and
 * registers with MainApp, and onDestroy unregisters.
 */
package com.fennotix.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.selvarel.AndroidUtils;
import net.selvarel.AppConstants;
import net.selvarel.BaseAppCompatActivity;
import net.selvarel.CollectionUtils;
import net.selvarel.ConfigFactory;
import net.selvarel.EmotionFragment;
import net.selvarel.ErrorReporter;
import net.selvarel.ImeAlertDialog;
import net.selvarel.LanguageFragment;
import net.selvarel.LanguageManageFragment;
import net.selvarel.LanguageUtil;
import net.selvarel.NetworkUtil;
import net.selvarel.RatingDialog;
import net.selvarel.SharedPrefs;
import net.selvarel.SkinFragment;
import net.selvarel.SkinManagerFragment;
import net.selvarel.SoftInputUtil;
import net.selvarel.StatUtil;
import net.selvarel.StickerStoreFragment;
import net.selvarel.UpdateEntry;
import net.selvarel.UpdateMgr;
import net.selvarel.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends BaseAppCompatActivity implements View.OnClickListener {

    static final Logger LOG = LoggerFactory.getLogger("MainActivity");
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private PopupWindow menuPopup;
    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    private List<Fragment> pageFragments;
    private List<String> pageTitles;
    private List<Integer> pageIcons;
    private List<Fragment> fragments;
    private int currentTab = -1;
    /**
     * Set while an update request is outstanding, so another tap on the menu item shows a message
     * instead of starting a second request; both callbacks clear it.
     */
    boolean checkingUpdate = false;

    /**
     * Builds the overflow menu as a PopupWindow the size of the screen and wires the two toolbar
     * buttons that open the drawer and the popup. It looks up R.id.ke and R.id.kd in the activity
     * layout, so it must run after setContentView. The items wired to shareApp and openFeedback
     * are set GONE, and each item dismisses the popup after its action.
     */
    @SuppressLint("InflateParams")
    private void initPopupMenu() {
        View view = getLayoutInflater().inflate(R.layout.fe, null);

        view.findViewById(R.id.a2o).setVisibility(View.GONE);
        view.findViewById(R.id.a2o).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                shareApp();
                dismissPopup();
            }
        });

        view.findViewById(R.id.a2p).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openSettings();
                dismissPopup();
            }
        });

        view.findViewById(R.id.a2r).setVisibility(View.GONE);

        // update
        view.findViewById(R.id.a2q).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                checkUpdate();
                dismissPopup();
            }
        });

        view.findViewById(R.id.a2r).setVisibility(View.GONE);
        view.findViewById(R.id.a2r).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openFeedback();
                dismissPopup();
            }
        });

        // dismiss popup menu
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // Focusable, with a non-null transparent background (ColorDrawable(0)), so the window
        // takes the back key and touches outside its items.
        menuPopup = new PopupWindow(view, ViewUtil.getScreenWidth(this), ViewUtil.getScreenHeight(this));
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        menuPopup.setBackgroundDrawable(dw);

        findViewById(R.id.ke).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(navigationView, true);
            }
        });

        findViewById(R.id.kd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Placed at the window's top-left with no gravity; together with the screen-sized
                // window this covers the whole activity.
                menuPopup.showAtLocation(drawerLayout, Gravity.NO_GRAVITY, 0, 0);
            }
        });

        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Closes at most one overlay per back press: the rating dialog first, otherwise the popup.
     * Returns whether something was closed.
     */
    private boolean handleBackPress() {
        boolean handled = false;

        if (RatingDialog.isShowing()) {
            handled = true;
            RatingDialog.dismiss(this);
        } else if (menuPopup != null && menuPopup.isShowing()) {
            handled = true;
            dismissPopup();
        }

        return handled;
    }

    /**
     * Shares the text from R.string.ii plus a trailing newline through the system chooser, titled
     * with R.string.ih.
     */
    private void shareApp() {
        String msg = getString(R.string.ii);
        msg += "\n";
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "subject");
        share.putExtra(Intent.EXTRA_TEXT, msg);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(share, getString(R.string.ih)));
    }

    private void openSettings() {
        StatUtil.ToolbarStats.reportClickSetting();
        StatUtil.reportSettingEntryMain();
        startActivity(new Intent(this, SettingActivity.class));
    }

    /**
     * Opens this screen on the given page from any context. NEW_TASK allows a non-activity
     * context, and CLEAR_TOP removes activities stacked above an existing instance. A new instance
     * reads the "tab" extra in onCreate; one that gets onNewIntent reads it in onResume. Example:
     * start(ctx, 2) shows the third page.
     */
    public static void start(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", tab);
        context.startActivity(intent);
    }

    /**
     * Setup tabs of the fragment pager
     */
    @SuppressLint("InflateParams")
    private void setupTabs() {
        // tab title
        final List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.il).toUpperCase(Locale.US));
        titles.add(getString(R.string.io).toUpperCase(Locale.US));
        titles.add(getString(R.string.ha).toUpperCase(Locale.US));

        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));

        // pager fragments
        pageFragments = new ArrayList<>();
        // Pages and titles pair by index: position 0 shows the first fragment under the first
        // title, and so on. getItem hands out these same instances rather than building new ones.
        pageFragments.add(SkinFragment.newInstance(new Bundle()));
        pageFragments.add(StickerStoreFragment.newInstance(new Bundle()));
        pageFragments.add(LanguageFragment.newInstance(new Bundle()));

        fragments = new ArrayList<>();
        fragments.add(SkinManagerFragment.newInstance(new Bundle()));
        fragments.add(EmotionFragment.newInstance(new Bundle()));
        fragments.add(LanguageManageFragment.newInstance(new Bundle()));

        // page icons
        pageIcons = new ArrayList<>();
        pageIcons.add(R.drawable.asa);
        pageIcons.add(R.drawable.asb);
        pageIcons.add(R.drawable.as_);

        // page titles
        pageTitles = new ArrayList<>();
        pageTitles.add(getString(R.string.he));
        pageTitles.add(getString(R.string.hf));
        pageTitles.add(getString(R.string.hd));

        // getCount follows pageFragments, so a new page needs a fragment and a title at the same
        // index, or getPageTitle would index past the end of titles.
        final FragmentStatePagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return pageFragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    private void initViews(int tab) {
        tabLayout = (TabLayout) findViewById(R.id.kb);
        viewPager = (ViewPager) findViewById(R.id.kc);
        drawerLayout = (DrawerLayout) findViewById(R.id.ka);
        navigationView = (NavigationView) findViewById(R.id.kf);

        View headerView = navigationView.getHeaderView(0);
        headerView.findViewById(R.id.a3x).setOnClickListener(this);
        headerView.findViewById(R.id.a3y).setOnClickListener(this);
        headerView.findViewById(R.id.a3z).setOnClickListener(this);
        headerView.findViewById(R.id.a41).setOnClickListener(this);

        initPopupMenu();
        setupTabs();

        // Hides the soft keyboard on each page change, ends the report for the page held in
        // currentTab, and begins one for the new position. The listener is attached before
        // setCurrentItem, so the initial jump can reach it while currentTab still holds -1.
        // Example: with tab 2 the handler calls statPageEnd(-1) and statPageBegin(2), then stores
        // 2.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                SoftInputUtil.hideSoftInput();
                statPageEnd(currentTab);
                statPageBegin(position);
                currentTab = position;
            }
        });
        viewPager.setCurrentItem(tab);
        currentTab = tab;
    }

    private void dismissPopup() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    /**
     * Has three outcomes: with no network it shows an error, while a request is running it shows a
     * message again, and otherwise it sets checkingUpdate, reports the start and asks UpdateMgr.
     * Both callbacks clear the flag.
     */
    private void checkUpdate() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ErrorReporter.showError(this, getString(R.string.ly));
        } else if (checkingUpdate) {
            // noinspection ResourceType
            ErrorReporter.showError(this, R.string.f5);
        } else {
            ErrorReporter.showError(this, getString(R.string.f5));
            checkingUpdate = true;
            StatUtil.reportUpdateCheckStart();
            UpdateMgr.getInstance().checkUpdate(new UpdateMgr.UpdateCallback() {

                @Override
                public void onFail() {
                    StatUtil.reportUpdateCheckFailed();
                    ErrorReporter.showError(MainActivity.this, R.string.ly);
                    checkingUpdate = false;
                }

                @Override
                public void onComplete(UpdateEntry updateInfo) {
                    // Cleared before the result is examined, so an exception thrown below still
                    // leaves update checks available.
                    checkingUpdate = false;
                    try {
                        if (updateInfo == null) {
                            StatUtil.reportUpdateCheckFailed();
                            ErrorReporter.showError(MainActivity.this, MainActivity.this.getString(R.string.ho));
                        } else {
                            StatUtil.reportUpdateCheckSuccess();
                            int versionCode = AndroidUtils.getVersionCode(MainActivity.this);
                            // Compares the offered versionCode with the installed one. Example:
                            // with 40 installed, an offer of 40 shows the same message as a null
                            // result, while 41 goes on to the type check.
                            if (updateInfo.getVersionCode() <= versionCode) {
                                ErrorReporter.showError(MainActivity.this, MainActivity.this.getString(R.string.ho));
                            } else if (ConfigFactory.isSameType(updateInfo.getType(), AppConstants.UPDATE_TYPE_FORCE)) {
                                StatUtil.reportUpdateStart();
                                UpdateMgr.startDownload(MainActivity.this, updateInfo);
                            } else if (!isFinishing()) {
                                final ImeAlertDialog dialog = new ImeAlertDialog(MainActivity.this);
                                dialog.setCancelableOnTouchOutside(false);
                                dialog.setTitle(LanguageUtil.getLocalizedName(updateInfo.getTitleName()));
                                dialog.setMessage(LanguageUtil.getLocalizedName(updateInfo.getMessageName()));
                                dialog.setPositiveButton(R.string.j4, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        StatUtil.reportUpdateStart();
                                        dialog.dismiss();
                                        UpdateMgr.startDownload(MainActivity.this, updateInfo);
                                    }
                                });
                                dialog.setNegativeButton(R.string.j3, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else {
                                StatUtil.reportUpdateFailed();
                            }
                        }
                    } catch (Exception e) {
                        LOG.warn("onCheckComplete:", e);
                        ErrorReporter.showError(MainActivity.this, MainActivity.this.getString(R.string.ho));
                    }
                }
            }, false);
        }
    }

    private void openFeedback() {
        StatUtil.reportSettingFeedbackClick();
        ViewUtil.openFirstAvailableUri(this, "", "");
    }

    /**
     * Paired with statPageBegin: each page change and each onPause ends the report for the page
     * held in currentTab.
     */
    void statPageEnd(int pagePosition) {
        LOG.debug("statOnPageEnd:" + pagePosition);
        if (CollectionUtils.isValidIndex(pageFragments, pagePosition)) {
            Fragment fragment = pageFragments.get(pagePosition);
            StatUtil.reportFragment(fragment);
        }
    }

    /**
     * Besides the generic fragment report, positions 0, 1 and 2 each send a feature report
     * carrying the sync mark for that page's content.
     */
    void statPageBegin(int pagePosition) {
        LOG.debug("statOnPageBegin:" + pagePosition);
        if (CollectionUtils.isValidIndex(pageFragments, pagePosition)) {
            Fragment fragment = pageFragments.get(pagePosition);
            StatUtil.reportFragmentInit(fragment);
            if (pagePosition == 0) {
                StatUtil.FeatureStats.reportSkinFragSelect(StatUtil.SyncMarks.isSkinSynced());
            }
            if (pagePosition == 1) {
                StatUtil.FeatureStats.reportEmojiFragSelect(StatUtil.SyncMarks.isEmojiSynced());
            }
            if (pagePosition == 3) {
                StatUtil.FeatureStats.reportDictFragSelect(StatUtil.SyncMarks.isDictSynced());
            }
            if (pagePosition == 2) {
                StatUtil.FeatureStats.reportLangFragSelect(StatUtil.SyncMarks.isLangSynced());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Every drawer header item closes the drawer; two of them first open settings or
     * KeyEffectActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a3x:
                drawerLayout.closeDrawers();
                break;
            case R.id.a3y:
                openSettings();
                drawerLayout.closeDrawers();
                break;
            case R.id.a3z:
                startActivity(new Intent(MainActivity.this, KeyEffectActivity.class));
                drawerLayout.closeDrawers();
                break;
            case R.id.a41:
                drawerLayout.closeDrawers();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews because every lookup there and in initPopupMenu needs
        // it; a launch without the extra starts on page 0.
        this.setContentView(R.layout.ad);
        onVisibilityChanged(false);
        Intent intent = getIntent();
        int tab = 0;
        if (intent != null) {
            tab = intent.getIntExtra("tab", 0);
        }
        initViews(tab);

        // Launch counter: a stored 4 becomes 5, which is saved and then passed to
        // RatingDialog.showOnCount.
        int times = SharedPrefs.getIntOr("common.open_times", 0);
        times += 1;
        SharedPrefs.putInt("common.open_times", times);
        if (RatingDialog.showOnCount(this, times)) {
        }
        StatUtil.FeatureStats.reportMainActivityCreate(UpdateMgr.getInstance().getUpdatedFlagValue(), UpdateMgr.getInstance().getEid());

        MainApp.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LOG.debug("onDestroy");
        MainApp.getInstance().removeActivity(this);
        MainApp.getInstance().finishActivities(SetupActivity.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When handleBackPress closed an overlay, super is skipped, so the activity does not also
        // treat this press as back navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBackPress()) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so onResume reads "tab" from the newest launch rather than
        // the first.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with statPageBegin in onResume, so each stretch with this screen in front gets
        // its own begin and end report.
        statPageEnd(currentTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.debug("onResume");
        statPageBegin(currentTab);

        Intent intent = getIntent();
        if (intent != null) {
            // -1 marks a missing extra, unlike onCreate's default of 0, so a launch without "tab"
            // leaves the page alone on resume. The extra stays in the intent, so after a launch
            // with "tab" 1 every later resume returns to page 1, even if the user swiped
            // elsewhere.
            int tab = intent.getIntExtra("tab", -1);
            if (tab != -1) {
                viewPager.setCurrentItem(tab);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
