/*
 * Builds the GIF browsing panel: a header with search and GIF buttons, a strip of three tab views
 * and a ViewPager filled by GifPagerAdapter. onCreateView inflates the layout, wires views and
 * listeners in initViews, then applies the current skin through setTheme. Tab clicks move the
 * pager, and onPageSelected moves the selection back onto the tab strip, keeping each tab's child
 * index equal to its page index. Button and search clicks forward codes to the inherited
 * keyboardConfig rather than handling GIFs here.
 */
package net.selvarel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotix.MainApp;
import com.fennotix.ui.widget.EditTextToolBarView;

import emoji.input.freekeyboard.R;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GifViewFragment extends GifBaseFragment implements ViewPager.OnPageChangeListener {
    static final Logger logger = LoggerFactory.getLogger("GifViewFragment");

    private ViewGroup rootView;
    private View headerView;
    private HorizontalScrollView tabScroll;
    private LinearLayout tabContainer;
    private RelativeLayout tabBar;
    private ViewPager pager;
    private TextView titleText;
    private LinearLayout gifButton;
    private ImageButton toolbarButton;
    private View bottomDivider;

    private RelativeLayout firstTab;
    private RelativeLayout secondTab;
    private RelativeLayout thirdTab;

    private ImageView firstTabIcon;
    private ImageView secondTabIcon;
    private ImageView thirdTabIcon;
    private View footer;
    private GifPagerAdapter pagerAdapter;

    private int getTextColor(SkinPackage skin) {
        return skin.keyboardKeyTextColor;
    }

    private int getTabBackground(SkinPackage skin) {
        // Returns a drawable resource id chosen for the skin, which onThemeChanged applies to all
        // three tabs.
        return SkinManager.getDrawableResForSkin(skin, R.drawable.wy);
    }

    /**
     * Marks only the child at selectedPosition as selected and clears every other child; returns
     * that child, or null when the position is outside 0..childCount-1, in which case all tabs end
     * up unselected (e.g. position 3 with three tabs).
     */
    static View selectTab(ViewGroup parent, int selectedPosition) {
        View selectedView = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View tab = parent.getChildAt(i);
            tab.setSelected(i == selectedPosition);
            if (i == selectedPosition) {
                selectedView = tab;
            }
        }
        return selectedView;
    }

    private void initViews(LayoutInflater inflater, ViewGroup rootView) {

        headerView = rootView.findViewById(R.id.qg);
        tabScroll = (HorizontalScrollView) rootView.findViewById(R.id.qk);
        tabContainer = (LinearLayout) rootView.findViewById(R.id.qm);
        tabBar = (RelativeLayout) rootView.findViewById(R.id.qz);
        pager = (ViewPager) rootView.findViewById(R.id.r0);
        titleText = (TextView) rootView.findViewById(R.id.a11);
        gifButton = (LinearLayout) rootView.findViewById(R.id.r3);
        toolbarButton = (ImageButton) rootView.findViewById(R.id.a12);
        bottomDivider = rootView.findViewById(R.id.r2);
        footer = rootView.findViewById(R.id.r5);
        View searchRoot = rootView.findViewById(R.id.a0z);

        // Search first reports the current subtype's locale, then sends code -24 and hooks the
        // edit toolbar; cancel clears the pending query and entry stores the typed text, and both
        // then send -29, so GifViewKeyboardFragment can read the stored query when it next builds
        // its content.
        searchRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                StatUtil.reportGifSearch(LanguageManager.getInstance().getCurrentSubtype().getLocale());

                keyboardConfig.onCodeInput(-24, -1, -1, false);
                EditTextToolBarView editTextToolBarView = KeyboardSwitcher.getInstance().getEditTextToolbar();
                editTextToolBarView.setCallback(new EditTextToolBarView.Callback() {
                    @Override
                    public void onCancel() {
                        GifSearchState.setPendingQuery(null);
                        keyboardConfig.onCodeInput(-29, -1, -1, false);
                    }

                    @Override
                    public void onTextEntered(String text) {
                        GifSearchState.setPendingQuery(text);
                        keyboardConfig.onCodeInput(-29, -1, -1, false);
                    }
                });
            }
        });

        // The GIF button and the toolbar button act the same way: play feedback, then send code
        // -25.
        gifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackManager.getInstance().playFeedbackWithView(-1, 0, 0, null);
                keyboardConfig.onCodeInput(-25, -1, -1, false);
            }
        });

        toolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackManager.getInstance().playFeedbackWithView(-1, 0, 0, null);
                keyboardConfig.onCodeInput(-25, -1, -1, false);
            }
        });

        //add three tabs
        firstTab = (RelativeLayout) inflater.inflate(R.layout.c5, tabContainer, false);
        thirdTab = (RelativeLayout) inflater.inflate(R.layout.c5, tabContainer, false);
        secondTab = (RelativeLayout) inflater.inflate(R.layout.c5, tabContainer, false);

        firstTabIcon = (ImageView) firstTab.findViewById(emoji.input.freekeyboard.R.id.icon);
        thirdTabIcon = (ImageView) thirdTab.findViewById(emoji.input.freekeyboard.R.id.icon);
        secondTabIcon = (ImageView) secondTab.findViewById(emoji.input.freekeyboard.R.id.icon);
        tabContainer.addView(firstTab);
        tabContainer.addView(secondTab);
        tabContainer.addView(thirdTab);

        firstTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });

        secondTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        thirdTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pager.setCurrentItem(2);
            }
        });
        // The pager starts on page 1; calling onPageSelected(1) directly marks the matching tab
        // without depending on the pager to report the initial page.
        pagerAdapter = new GifPagerAdapter(context, listener);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        pager.setCurrentItem(1);
        onPageSelected(1);
    }


    @Override
    protected void onThemeChanged(SkinPackage skin) {
        // Icons are listed in tab order: index 0 for the first tab, 1 for the second, 2 for the
        // third.
        final int[] tabICons = new int[]{R.drawable.a1b, R.drawable.a1t, R.drawable.a1v};

        final Resources res = MainApp.getInstance().getResources();
        Map<Integer, Integer> colorMap = SkinManager.getColorMapForSkin(skin);
        Map<Integer, Integer> iconMap = SkinManager.getDrawableMapForSkin(skin);

        final boolean whiteBackground = SkinManager.isWhiteBackground(skin);
        final boolean hasBackground = (skin.keyboardKeyBk != null);


        final int tabBg = getTabBackground(skin);
        final boolean darkGreyTheme = SkinManager.isDarkGreyTheme(skin);

        // Skins with a white background or a key background reuse the menu bar color for the
        // header and bottom divider; others take the skin-mapped color resource.
        final int splitLineColor;
        if (whiteBackground || hasBackground) {
            splitLineColor = skin.menuBarBkColor;
        } else {
            splitLineColor = res.getColor(SkinManager.mapColorRes(colorMap, R.color.c7));
        }

        final Drawable iconDrawable;
        // Dark grey themes use the bitmap exactly as decoded; other themes load it through
        // ResourceManager with the key text color.
        if (darkGreyTheme) {
            Bitmap backs = BitmapFactory.decodeResource(res, R.drawable.alw);
            iconDrawable = new BitmapDrawable(res, backs);
        } else {

            Drawable d1 = ResourceManager.getInstance().
                    loadBitmapDrawable(R.drawable.alw, skin.keyboardKeyTextColor);
            iconDrawable = d1;

        }
        final int textColor = getTextColor(skin);

        final int divideColor = res.getColor(SkinManager.mapColorRes(colorMap, R.color.d7));
        final int tabBarBgColor;
        // A mask color of 0 counts as unset, so the mapped color resource is used instead; a skin
        // cannot pick a fully transparent black mask here.
        if (skin.keyboardSettingPanelMaskColor != 0) {
            tabBarBgColor = skin.keyboardSettingPanelMaskColor;
        } else {
            tabBarBgColor = res.getColor(SkinManager.mapColorRes(colorMap, R.color.cq));
        }

        // icons
        firstTabIcon.setImageResource(SkinManager.resolveColorRes(iconMap, tabICons[0]));
        secondTabIcon.setImageResource(SkinManager.resolveColorRes(iconMap, tabICons[1]));
        thirdTabIcon.setImageResource(SkinManager.resolveColorRes(iconMap, tabICons[2]));

        // bg
        firstTab.setBackgroundResource(tabBg);
        thirdTab.setBackgroundResource(tabBg);
        secondTab.setBackgroundResource(tabBg);

        headerView.setBackgroundColor(splitLineColor);
        bottomDivider.setBackgroundColor(splitLineColor);
        titleText.setTextColor(textColor);
        toolbarButton.setBackgroundDrawable(iconDrawable);
        tabBar.setBackgroundColor(tabBarBgColor);
        footer.setBackgroundColor(divideColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        logger.info("onCreateView");
        rootView = (ViewGroup) inflater.inflate(R.layout.ep, container, false);
        addAttachListener(rootView);
        initViews(inflater, rootView);
        // setTheme comes after initViews because theming writes to the views initViews just looked
        // up; calling it earlier would hit null fields.
        setTheme(SkinManager.getInstance().getCurrentSkin());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Beyond the base call this only logs; FragmentSwitcher calls it directly when it swaps
        // fragments.
        super.onDestroyView();
        logger.info("onDestroyView");

    }

    /**
     * Scroll progress and state are ignored; only the final page selection updates the tabs.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffSet,
                               int positionOffSetPixels) {

    }


    @Override
    public void onPageSelected(int pos) {
        // Runs both on swipes and on tab clicks, since those go through pager.setCurrentItem, so
        // the strip follows the pager either way.
        selectTab(tabContainer, pos);
    }
}
