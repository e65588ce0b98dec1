/*
 * Builds the keyboard's settings menu: a grid of items, each tagged with an integer type that its
 * click handler switches on to flip a DeviceProfile setting, open an activity, send a key code to
 * the keyboard or show the language dialog. buildMenuItems fills the shared menuItems list and
 * pressed-state selector from the current skin and config flags, and setupGrid hands both to the
 * grid, so onCreateView must call them in that order. onThemeChanged rebuilds the selector and
 * re-themes the same items in place. A local broadcast receiver, registered only while the view is
 * attached and not locked, redraws the grid so the skin-push badge stays current.
 */
package net.selvarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotix.MainApp;
import com.fennotix.core.dict.LatinIME;
import com.fennotix.ui.activity.KeyEffectActivity;
import com.fennotix.ui.activity.MainActivity;
import com.fennotix.ui.activity.SettingActivity;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard setting menu fragment. 键盘设置中间菜单布局
 */
public class MenuFragment extends ImeFragmentBase {
    /**
     * The same list object is handed to MenuAdapter, so clearing or refilling it here changes what
     * the grid shows once notifyDataSetChanged runs.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    private MenuAdapter menuAdapter;
    /**
     * Set by buildMenuItems from SkinManager and replaced by onThemeChanged; onCreateView reads it
     * for the background right after buildMenuItems.
     */
    private SkinPackage theme;
    private DeviceProfile settings;
    /**
     * Only a pressed state is added, so the grid selector draws a color only while an item is
     * pressed and nothing otherwise.
     */
    private StateListDrawable selectorDrawable;

    private GridView menuGrid;
    private ViewGroup rootLayout;

    private LanguageSelectDialog stickerPopup;

    /**
     * Reads the current skin, builds the pressed selector, then refills menuItems in display
     * order; the first argument of each SimpleMenuItem is the type that the click switch in
     * MenuAdapter.getView dispatches on.
     */
    private void buildMenuItems() {
        theme = SkinManager.getInstance().getCurrentSkin();
        selectorDrawable = new StateListDrawable();
        int pressedColor;

        // Skins with a white background use their hint start color for the pressed highlight; all
        // others use the key pressed color.
        if (SkinManager.isWhiteBackground(theme)) {
            pressedColor = theme.keyboardHintStartColor;
        } else {
            pressedColor = theme.keyboardKeyPressedColor;
        }
        ColorDrawable pressedDrawable = new ColorDrawable(pressedColor);
        selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        settings = DeviceProfile.getInstance();

        // Clearing first lets this run again without duplicating entries.
        menuItems.clear();

        // The theme entry (type 0) is added only when this flag is on, so position 0, where
        // getView shows the push badge, holds the type-0 item only when the flag is true.
        if (ConfigUtil.isThemesItemShown()) {
            menuItems.add(new SimpleMenuItem(
                    0, R.string.il, theme));
        }
        menuItems.add(new SimpleMenuItem(
                1, R.string.ha, theme));
        menuItems.add(new SimpleMenuItem(
                2, R.string.ke, theme, settings.isAssociationOn()));

        if (ConfigUtil.KeyboardGestureConfig.isEnabled()) {
            menuItems.add(new SimpleMenuItem(
                    4, R.string.gi, theme, settings.isDualRow()));
        }

        menuItems.add(new SimpleMenuItem(
                3, R.string.ie, theme));
        menuItems.add(new SimpleMenuItem(
                5, R.string.eu, theme));

        // The type-8 item shows the number-row setting when the input handler offers a number row
        // and the separate setting otherwise; click case 8 uses the same test, so the checkmark
        // always matches the setting it toggles.
        boolean isChecked;
        if (inputHandler != null && inputHandler.isNumberRowAvailable()) {
            isChecked = settings.isNumberRow();
        } else {
            isChecked = settings.isSeparateOn();
        }
        menuItems.add(new SimpleMenuItem(
                8, R.string.h7, theme, isChecked));

        if (ConfigUtil.isKeySoundEnabled()) {
            menuItems.add(new SimpleMenuItem(
                    9, R.string.h0, theme));
        }
    }

    /**
     * Needs buildMenuItems to have run, since it passes menuItems and selectorDrawable straight to
     * the grid.
     */
    private void setupGrid(ViewGroup contentView) {
        menuGrid = (GridView) contentView.findViewById(R.id.a56);
        menuAdapter = new MenuAdapter(menuItems);
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setSelector(selectorDrawable);
    }

    /**
     * Passes keyboardConfig to the dialog only when it is a LatinIME, otherwise null. On confirm
     * it refreshes the IME settings and sends code -25 through onCodeInput. The dialog is kept in
     * stickerPopup so onDestroyView can dismiss it.
     */
    private void showStickerPicker(List<LanguagePackageRecord> list) {
        LatinIME ime = keyboardConfig instanceof LatinIME ? (LatinIME) keyboardConfig : null;

        stickerPopup = new LanguageSelectDialog(MainApp.getInstance(), list, ime,
                new LanguageSelectDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        LatinIME.getInstance().refreshSettings();
                        keyboardConfig.onCodeInput(-25, -1, -1, false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        stickerPopup.showAt(rootLayout);
    }

    @Override
    protected void onThemeChanged(SkinPackage theme) {
        this.theme = theme;
        // A zero mask color leaves the current background untouched here, unlike onCreateView,
        // which falls back to a mapped color resource.
        if (rootLayout != null && this.theme.keyboardSettingPanelMaskColor != 0) {
            rootLayout.setBackgroundColor(this.theme.keyboardSettingPanelMaskColor);
        }

        selectorDrawable = new StateListDrawable();
        int pressedColor;

        // The white test here goes through ThemeColorMaps.isWhite, while buildMenuItems uses
        // SkinManager.isWhiteBackground; the chosen colors are the same pair.
        if (ThemeColorMaps.isWhite(this.theme)) {
            pressedColor = theme.keyboardHintStartColor;
        } else {
            pressedColor = this.theme.keyboardKeyPressedColor;
        }
        ColorDrawable pressedDrawable = new ColorDrawable(pressedColor);
        selectorDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

        // The grid may not exist yet if the theme changes before the view is created; the new
        // selector is still kept and applied by setupGrid later.
        if (menuGrid != null) {
            menuGrid.setSelector(selectorDrawable);
        }
        // Items are re-themed in place instead of being rebuilt, so their types and checked states
        // carry over.
        for (MenuItem item : menuItems) {
            item.setTheme(this.theme);
        }
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs a skin-push red-dot impression whenever the menu opens while the push badge should
        // show.
        if (SkinManager.getInstance().shouldShowPushRed()) {
            StatUtil.reportKeyboardLogoSkinRedView(SkinManager.getInstance().getPushSkin().getId());
        }

        StatUtil.FeatureStats.reportEnter();
        rootLayout = (ViewGroup) inflater.inflate(R.layout.g3, container, false);
        buildMenuItems();
        addAttachListener(rootLayout);
        setupGrid(rootLayout);

        // Zero means the skin sets no mask color; the background then comes from the color
        // resource that SkinManager maps for this skin.
        if (theme.keyboardSettingPanelMaskColor != 0) {
            rootLayout.setBackgroundColor(theme.keyboardSettingPanelMaskColor);
        } else {
            rootLayout.setBackgroundColor(appContext.getResources().getColor(SkinManager.getMappedColorRes(theme, R.color.cq)));
        }
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StatUtil.FeatureStats.reportExit();
        // Emptying the shared list drops the adapter's count to zero.
        if (menuItems != null) {
            menuItems.clear();
        }
        if (stickerPopup != null) {
            stickerPopup.dismiss();
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        super.onViewAttachedToWindow(v);
        // Registration is skipped while locked; the detach callback skips unregistering under the
        // same test, so the two stay paired.
        if (!isLocked()) {
            AndroidUtils.registerLocalReceiverSafely(appContext, receiver, SkinManager.addExternalHotChangeAction((IntentFilter) null));
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        super.onViewDetachedFromWindow(v);
        if (!isLocked()) {
            AndroidUtils.unregisterLocalReceiverSafely(appContext, receiver);
        }
    }

    /**
     * On each broadcast it redraws the grid, which re-runs the badge check in getView, and logs
     * another red-dot impression if the badge should show.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
            if (SkinManager.getInstance().shouldShowPushRed()) {
                StatUtil.reportKeyboardLogoSkinRedView(SkinManager.getInstance().getPushSkin().getId());
            }
        }
    };

    class MenuAdapter extends BaseAdapter {
        private List<MenuItem> items;

        MenuAdapter(List<MenuItem> items) {
            this.items = items;
        }

        public MenuItem getMenuItem(int position) {
            return items.get(position);
        }

        private boolean isFirstPosition(int position) {
            return position == 0;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are plain positions, so they are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View-holder pattern: child views are looked up once per inflated row and reused when
            // the grid recycles convertView.
            if (convertView == null) {
                convertView = LayoutInflater.from(appContext)
                        .inflate(R.layout.g4, null);
                holder = new ViewHolder();
                holder.container = convertView.findViewById(R.id.a57);
                holder.icon = (ImageView) convertView.findViewById(R.id.a58);
                holder.label = (TextView) convertView.findViewById(R.id.a59);
                holder.badge = (ImageView) convertView.findViewById(R.id.u1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MenuItem item = getMenuItem(position);
            // The listener is set again on every bind because a recycled row may have been showing
            // another item; it captures this position's item as final.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every item except the type-9 one plays click feedback first.
                    if (item.getType() != 9) {
                        FeedbackManager.getInstance().playFeedbackWithView(-1, 0, 0, null);
                    }

                    switch (item.getType()) {
                        // Flips association, logs the new state, then syncs the item's checkmark
                        // and redraws.
                        case 2:
                            settings.setAssociationOn(!settings.isAssociationOn());

                            if (settings.isAssociationOn()) {
                                StatUtil.ToolbarStats.reportToolbarAssociationOn();
                            } else {
                                StatUtil.ToolbarStats.reportToolbarAssociationOff();
                            }

                            item.setChecked(settings.isAssociationOn());
                            menuAdapter.notifyDataSetChanged();
                            break;
                        case 6:
                            settings.setSplitOn(!settings.isSplitOn());

                            if (settings.isSplitOn()) {
                                StatUtil.ToolbarStats.reportToolbarSplitOn();
                            } else {
                                StatUtil.ToolbarStats.reportToolbarSplitOff();
                            }

                            item.setChecked(settings.isSplitOn());
                            menuAdapter.notifyDataSetChanged();
                            break;
                        case 4:
                            settings.setDualRow(!settings.isDualRow());
                            item.setChecked(settings.isDualRow());
                            menuAdapter.notifyDataSetChanged();
                            break;
                        case 3:
                            StatUtil.ToolbarStats.reportClickToolbarSetting();
                            SettingActivity.start(appContext);
                            break;
                        // Toggles whichever setting buildMenuItems chose for this item, re-reads
                        // it to set the checkmark and log, then asks the input handler to redraw
                        // the keyboard.
                        case 8:
                            if (inputHandler != null && inputHandler.isNumberRowAvailable()) {
                                settings.setNumberRow(!settings.isNumberRow());
                            } else {
                                settings.setSeparateOn(!settings.isSeparateOn());
                            }

                            boolean isChecked;

                            if (inputHandler != null && inputHandler.isNumberRowAvailable()) {
                                isChecked = settings.isNumberRow();
                            } else {
                                isChecked = settings.isSeparateOn();
                            }

                            if (isChecked) {
                                StatUtil.ToolbarStats.reportToolbarSeparateOn();
                            } else {
                                StatUtil.ToolbarStats.reportToolbarSeparateOff();
                            }

                            item.setChecked(isChecked);
                            menuAdapter.notifyDataSetChanged();

                            if (inputHandler != null) {
                                inputHandler.refreshKeyboard();
                            }
                            break;
                        case 5:
                            StatUtil.reportClickResize();
                            keyboardConfig.onCodeInput(-26, -1, -1, false);
                            break;
                        case 7:
                            keyboardConfig.onCodeInput(-27, -1, -1, false);
                            break;
                        // Opening the skin page from the badged item marks the external push
                        // clicked and the red dot shown before MainActivity starts.
                        case 0:
                            StatUtil.reportKeyboardLogoSkinStart();
                            StatUtil.ToolbarStats.reportClickToolbarSkin();
                            if (SkinManager.getInstance().shouldShowPushRed()) {
                                SkinManager.getInstance().setExternalPushClicked(true);
                                SkinManager.getInstance().setRedDotShown(true);
                                StatUtil.reportKeyboardLogoSkinRedClick(SkinManager.getInstance().getPushSkin().getId());
                            }

                            MainActivity.start(appContext, 0);
                            break;
                        case 1:
                            StatUtil.ToolbarStats.reportClickToolbarLang();
                            // Only language records with a local path are offered. If exactly one
                            // remains it is checked both on the record and in LanguageManager, so
                            // a single installed language is selected before the dialog appears.
                            List<LanguagePackageRecord> list = SkinPackageRecordBase.filterWithLocalPath(LanguageManager.getInstance().getLanguageRecords());
                            if (list.size() == 1) {
                                list.get(0).setChecked(true);
                                LanguageManager.getInstance().setLanguageChecked(list.get(0).getId(), true);
                            }
                            showStickerPicker(list);
                            break;
                        case 9:
                            StatUtil.FeatureStats.reportClickItem("2");
                            Intent intent = new Intent(appContext, KeyEffectActivity.class);
                            // The intent is started from the application object rather than an
                            // activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MainApp.getInstance().startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            });

            if (item != null) {
                holder.icon.setImageDrawable(item.getIcon());
                holder.label.setText(item.getTitle());
                holder.label.setTextColor(item.getTextColor());
            }

            // The badge shows only at position 0 and only when a skin push is both due and flagged
            // for the red dot; the icon set above is then replaced with the push skin's image.
            // Otherwise the badge is hidden so a recycled row never keeps it.
            if (UpdateMgr.getInstance().isSkinPushDue() && isFirstPosition(position) && SkinManager.getInstance().shouldShowPushRed()) {
                holder.badge.setVisibility(View.VISIBLE);
                SkinPackageExternalRecord pushRecord = SkinManager.getInstance().getPushSkin();
                GlideManager.getInstance().loadImage(MainApp.getInstance(),
                        pushRecord.getDescImgUrl(), holder.icon);
            } else {
                holder.badge.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView badge;
            View container;
            ImageView icon;
            TextView label;
        }
    }
}
