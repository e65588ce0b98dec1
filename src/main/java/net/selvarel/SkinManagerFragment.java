/*
 * Shows a two-column grid of keyboard skins from SkinManager: downloaded normal skins, hand-made
 * packs and external plugin skins, followed by built-in skins while in EDIT mode. In EDIT mode,
 * tapping a tile applies that skin. In DELETE mode, tapping toggles the tile's id and name in a
 * pair of selection sets for its kind; the confirm dialog deletes everything selected and then
 * exitEditMode clears the sets and reloads. A local broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, rebuilds the lists when a skin is downloaded or changed, and
 * expanding the sliding panel reloads them through refreshItems.
 */
package net.selvarel;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens both to its own header buttons, dispatched by view id in onClick, and to the sliding
 * panel, whose expansion triggers the reload of the grid.
 */
public class SkinManagerFragment extends Fragment implements View.OnClickListener, SlidingUpPanelLayout.PanelSlideListener {
  private ImageView deleteButtonIcon;

  private View deleteButton;
  private View selectAllButton;
  private ImageView deleteIconView;
  private TextView deleteLabel;
  private Drawable unselectedIcon;
  private Drawable selectedIcon;
  private int activeTextColor;
  private int inactiveTextColor;

  /**
   * The adapter keeps this same list instance, so clearing and refilling it in place is what
   * changes the grid's contents.
   */
  List<Object> items = new ArrayList<>();

  private List<SkinPackageRecord> skins;
  private List<SkinPackageHandMakeRecord> packs;
  private List<SkinPackageExternalRecord> plugins;
  private RecyclerView recyclerView;

  /**
   * EDIT is the normal browsing state where a tap applies a skin; DELETE shows selection marks and
   * drops built-in skins from the item count.
   */
  private EditMode mode = EditMode.EDIT;//default edit mode,
  private ViewGroup rootView;

  static final Logger logger = LoggerFactory.getLogger("SkinMgrFragment");
  final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Ids are stored as strings per kind: a normal skin's id, a hand-made pack's numeric id via
   * String.valueOf, and a plugin's package name. The parallel name sets exist only to report each
   * deleted name to StatUtil.
   */
  private Set<String> selectedSkinIds;
  private Set<String> selectedSkinNames;
  private Set<String> selectedPackIds;
  private Set<String> selectedPackNames;
  private Set<String> selectedPluginIds;
  private Set<String> selectedPluginNames;
  private View editButton;
  private View deleteBar;
  private View cancelButton;
  private List<SkinPackageHandMakeRecord> unusedPacks;
  /**
   * Number of selectable items of each kind, which is the list size minus one when the active skin
   * belongs to that kind, because the active skin can never be selected.
   */
  private int skinCount;
  private int packCount;
  private int pluginCount;

  /**
   * Reloads all three lists from SkinManager and rebuilds items in the order skins, packs,
   * plugins. The layout, adapter and button-state part runs only once bindViews has set
   * recyclerView.
   */
  private void refreshItems() {
    List<SkinPackageRecord> defaultSkins = SkinManager.getInstance().getNormalSkinsCopy();
    // Normal skins are kept only when filterWithLocalPath keeps them, then ordered by
    // sortByDownloadTime.
    skins = SkinManager.getInstance().sortByDownloadTime(SkinPackageRecordBase.filterWithLocalPath(defaultSkins));
    List<SkinPackage> builtInSkins = SkinManager.getInstance().getBuiltInSkins();
    List<SkinPackageExternalRecord> externalSkins = SkinManager.getInstance().getExternalSkins();
    plugins = SkinManager.getInstance().filterExternalFileSkins(externalSkins);
    SkinManager.getInstance().updatePreExternalNum(plugins);
    // Reverses the filtered plugin list in place, so plugins appear in the opposite order to the
    // one filterExternalFileSkins returned.
    Collections.reverse(plugins);
    packs = SkinManager.getInstance().getHandMakeSkins();
    items.clear();
    items.addAll(skins);
    items.addAll(packs);
    items.addAll(plugins);
    if (recyclerView != null) {
      // A fresh manager is set on every refresh; every span size is 1, so each tile fills exactly
      // one of the two columns.
      GridLayoutManager lm = new GridLayoutManager(getActivity(), 2);
      lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          return 1;
        }
      });
      recyclerView.setLayoutManager(lm);
      // The adapter is built only once, so the built-in skin list it holds is the one read on the
      // first refresh; later refreshes only re-attach it.
      if (adapter == null) {
        adapter = new SkinAdapter(items, builtInSkins);
      }
      recyclerView.setAdapter(adapter);
      // the active skin of each kind can't be deleted, so it is not counted
      skinCount = SkinManager.getInstance().isNormalSkinActive() ? skins.size() - 1 : skins.size();
      packCount = SkinManager.getInstance().isHandMadeSkinActive() ? packs.size() - 1 : packs.size();
      pluginCount = SkinManager.getInstance().isExternalSkinActive() ? plugins.size() - 1 : plugins.size();
      // Example: three normal skins with one active, and one inactive pack, give 2 + 1 + 0 = 3
      // selectable items; with three ids selected, the indicator shows the all-selected state.
      updateDeleteButton(skinCount + packCount + pluginCount == selectedSkinIds.size() + selectedPackIds.size() + selectedPluginIds.size());
      setDeleteEnabled(selectedSkinIds.size() + selectedPackIds.size() + selectedPluginIds.size() > 0);
    }
  }

  /**
   * judge means "every selectable item is selected". The active look is shown only when judge
   * holds and the selection is non-empty, so when nothing is selectable (0 == 0) the indicator
   * still stays inactive.
   */
  private void updateDeleteButton(boolean judge) {
    if (!judge || (selectedSkinIds.size() + selectedPackIds.size() + selectedPluginIds.size()) == 0) {
      deleteLabel.setTextColor(inactiveTextColor);
      deleteIconView.setImageDrawable(unselectedIcon);
    } else {
      deleteLabel.setTextColor(activeTextColor);
      deleteIconView.setImageDrawable(selectedIcon);
    }
  }

  /**
   * Standard fragment factory: the arguments travel through setArguments so they survive
   * recreation by the framework.
   */
  public static SkinManagerFragment newInstance(Bundle args) {
    SkinManagerFragment fragment = new SkinManagerFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Rebuilds the lists when a download succeeds or the applied skin changes, including changes
   * this fragment broadcasts itself from a tile tap. Unlike refreshItems, it appends plugins
   * before packs, does not reverse the plugins and does not update the delete button's enabled
   * state.
   */
  private BroadcastReceiver skinChangeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_SUCCESS".equals(action) || "emoji.input.freekeyboard.SKIN_CHANGED".equals(action)) {
        List<SkinPackageRecord> defaultSkins = SkinPackageRecordBase.filterWithLocalPath(SkinManager.getInstance().getNormalSkinsCopy());
        List<SkinPackageExternalRecord> externalSkins = SkinManager.getInstance().getExternalSkins();
        List<SkinPackageExternalRecord> externalFileSkins = SkinManager.getInstance().filterExternalFileSkins(externalSkins);
        List<SkinPackage> builtInSkins = SkinManager.getInstance().getBuiltInSkins();
        // The lists are reused when present and created when the broadcast arrives before
        // refreshItems has ever run.
        if (skins != null) {
          skins.clear();
        } else {
          skins = new ArrayList<>();
        }
        if (plugins != null) {
          plugins.clear();
        } else {
          plugins = new ArrayList<>();
        }
        skins.addAll(SkinManager.getInstance().sortByDownloadTime(defaultSkins));
        plugins.addAll(externalFileSkins);
        items.clear();
        items.addAll(skins);
        items.addAll(plugins);
        packs = SkinManager.getInstance().getHandMakeSkins();
        items.addAll(packs);
        // Attaches a new adapter when none exists yet; otherwise the in-place refill of items only
        // needs a notify.
        if (adapter == null) {
          adapter = new SkinAdapter(items, builtInSkins);
          recyclerView.setAdapter(adapter);
        } else {
          adapter.notifyDataSetChanged();
        }
        skinCount = SkinManager.getInstance().isNormalSkinActive() ? skins.size() - 1 : skins.size();
        packCount = SkinManager.getInstance().isHandMadeSkinActive() ? packs.size() - 1 : packs.size();
        pluginCount = SkinManager.getInstance().isExternalSkinActive() ? plugins.size() - 1 : plugins.size();
        updateDeleteButton(skinCount + packCount + pluginCount == selectedSkinIds.size() + selectedPackIds.size() + selectedPluginIds.size());
      }
    }
  };

  /**
   * Runs from onCreate, before any view exists, so the selection sets are never null when
   * refreshItems, toggleSelection or onClick read their sizes.
   */
  private void initResources() {
    selectedSkinIds = new HashSet<>();
    selectedSkinNames = new HashSet<>();
    selectedPackIds = new HashSet<>();
    selectedPackNames = new HashSet<>();
    selectedPluginIds = new HashSet<>();
    selectedPluginNames = new HashSet<>();
    unusedPacks = new ArrayList<>();

    unselectedIcon = MainApp.getInstance().getResources().getDrawable(R.drawable.alk);
    // Bounds are set to each drawable's minimum size, since a drawable has no bounds of its own
    // until they are set.
    unselectedIcon.setBounds(0, 0,
        unselectedIcon.getMinimumWidth(), unselectedIcon.getMinimumHeight());
    selectedIcon = MainApp.getInstance().getResources().getDrawable(R.drawable.al8);
    selectedIcon.setBounds(0, 0,
        selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
    activeTextColor = MainApp.getInstance().getResources().getColor(R.color.i7);
    inactiveTextColor = MainApp.getInstance().getResources().getColor(R.color.js);
  }

  /**
   * The positive button reports each selected name, deletes every selected item of the three
   * kinds, then calls exitEditMode, which clears the selection and reloads the lists; the negative
   * button only dismisses the dialog.
   */
  private void showDeleteConfirmDialog(Context context) {
    StatUtil.FeatureStats.reportSkinBatchDeleteClick(2);
    final ImeAlertDialog dialog = new ImeAlertDialog(context);
    dialog.setTitleResource(R.string.ix);
    dialog.setMessageResource(R.string.fc);
    dialog.setPositiveButton(R.string.fa, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        StatUtil.FeatureStats.reportSkinBatchDeleteConfirm(2);
        for (String skinName : selectedSkinNames) {
          StatUtil.reportSkinDelete(skinName);
        }
        for (String skinId : selectedSkinIds) {
          SkinManager.getInstance().removeNormalSkin(skinId);
        }

        for (String packName : selectedPackNames) {
          StatUtil.reportSkinDelete(packName);
        }
        // Pack ids are stored as strings, so each one is matched against the loaded packs by
        // comparing it with String.valueOf(pack.getId()) to recover the record that
        // deleteHandMakeSkin needs.
        for (String packId : selectedPackIds) {
          for (SkinPackageHandMakeRecord pack : packs) {
            if (packId.equals(String.valueOf(pack.getId()))) {
              SkinManager.getInstance().deleteHandMakeSkin(pack);
            }
          }
        }

        // A plugin's id is its package name; its file is deleted first, then its record is removed
        // from SkinManager.
        for (String pluginId : selectedPluginIds) {
          SkinManager.deleteExternalSkinFile(pluginId);
          SkinManager.getInstance().removeExternalSkin(pluginId);
        }
        exitEditMode();
      }
    });
    dialog.setNegativeButton(R.string.f2, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Looks up the header views and the grid and routes the four buttons to onClick. The adapter is
   * attached later, by refreshItems.
   */
  private void bindViews(View view) {
    editButton = view.findViewById(R.id.t1);
    deleteBar = view.findViewById(R.id.t2);

    cancelButton = view.findViewById(R.id.t6);
    deleteButtonIcon = (ImageView) view.findViewById(R.id.t8);
    deleteButton = view.findViewById(R.id.t7);

    selectAllButton = view.findViewById(R.id.t3);
    deleteIconView = (ImageView) view.findViewById(R.id.t4);
    deleteLabel = (TextView) view.findViewById(R.id.t5);

    editButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    selectAllButton.setOnClickListener(this);
    recyclerView = (RecyclerView) view.findViewById(R.id.t9);
    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Starting a drag on the grid hides the soft input so the keyboard does not cover the
        // tiles while scrolling.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          logger.debug("onScrollStateChanged");
          SoftInputUtil.hideSoftInput();
        }
      }
    });
    // rootView must already be assigned here, which onCreateView does before calling this method.
    recyclerView.setLayoutManager(new GridLayoutManager(rootView.getContext(), 2));

  }

  /**
   * Looks up the holder currently showing this id. If the tile is not bound on screen (null),
   * neither the selection nor the buttons change. skinType 2, 3 and 4 mean normal skin, hand-made
   * pack and plugin, matching the callers in the adapter.
   */
  private void toggleSelection(String packageName, String displayName, int skinType) {
    RecyclerView.ViewHolder vh = ViewUtil.findViewHolderById(recyclerView, adapter, packageName);
    if (vh != null) {
      SkinAdapter.SkinViewHolder item = (SkinAdapter.SkinViewHolder) vh;
      if (skinType == 2) {
        if (selectedSkinIds.contains(packageName)) {
          selectedSkinIds.remove(packageName);
          selectedSkinNames.remove(displayName);
          item.checkIcon.setImageResource(R.drawable.alk);
        } else {
          selectedSkinIds.add(packageName);
          selectedSkinNames.add(displayName);
          item.checkIcon.setImageResource(R.drawable.al8);
        }
      }
      if (skinType == 3) {
        if (selectedPackIds.contains(packageName)) {
          selectedPackIds.remove(packageName);
          selectedPackNames.remove(displayName);
          item.checkIcon.setImageResource(R.drawable.alk);
        } else {
          selectedPackIds.add(packageName);
          selectedPackNames.add(displayName);
          item.checkIcon.setImageResource(R.drawable.al8);
        }
      }

      if (skinType == 4) {
        if (selectedPluginIds.contains(packageName)) {
          selectedPluginIds.remove(packageName);
          selectedPluginNames.remove(displayName);
          // Plugin tiles use their own check icon inside the plugin layout, not the skin layout's
          // checkIcon.
          item.pluginCheckIcon.setImageResource(R.drawable.alk);
        } else {
          selectedPluginIds.add(packageName);
          selectedPluginNames.add(displayName);
          item.pluginCheckIcon.setImageResource(R.drawable.al8);
        }
      }
      // Deletion is enabled once anything is selected; the select-all indicator is re-evaluated
      // against the selectable counts.
      setDeleteEnabled(selectedSkinIds.size() + selectedPackIds.size() + selectedPluginIds.size() > 0);
      updateDeleteButton(skinCount + packCount + pluginCount == selectedSkinIds.size() + selectedPackIds.size() + selectedPluginIds.size());
    }
  }

  private void setDeleteEnabled(boolean enabled) {
    deleteButton.setEnabled(enabled);
    deleteButtonIcon.setEnabled(enabled);
  }

  /**
   * Returns to EDIT and clears all six selection sets. refreshItems then recomputes the counts and
   * re-attaches the adapter, so built-in skins come back into the item count.
   */
  private void exitEditMode() {
    mode = EditMode.EDIT;
    selectedSkinNames.clear();
    selectedSkinIds.clear();
    selectedPluginIds.clear();
    selectedPluginNames.clear();
    selectedPackNames.clear();
    selectedPackIds.clear();
    editButton.setVisibility(View.VISIBLE);
    deleteBar.setVisibility(View.GONE);
    refreshItems();
  }

  @Override
  public void onPanelSlide(View panel, float slideOffset) {

  }

  @Override
  public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
    switch (newState) {
      case EXPANDED:
        refreshItems();
        break;
      case COLLAPSED:
        SoftInputUtil.hideSoftInput();
        break;
      default:
        break;
    }
  }

  enum EditMode {
    EDIT,
    DELETE
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * t1 enters DELETE mode, t6 leaves it, t3 toggles select-all and t7 asks for delete
   * confirmation.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.t1:
        logger.info("skin_title_edit");
        // Deletion starts disabled because the sets are empty. The notify rebinds every tile with
        // selection marks and lets getItemCount drop the built-in skins.
        mode = EditMode.DELETE;
        editButton.setVisibility(View.GONE);
        deleteBar.setVisibility(View.VISIBLE);
        setDeleteEnabled(false);
        adapter.notifyDataSetChanged();
        SoftInputUtil.hideSoftInput();
        break;
      case R.id.t6:
        logger.info("skin_title_edit_cancel");
        exitEditMode();
        break;
      case R.id.t3:
        logger.info("all_selected_container");
        // Example: with 3 selectable items and 1 selected, every non-active item of each kind is
        // added; with all 3 selected, a second press clears everything.
        if (selectedSkinIds.size() + selectedPackIds.size() + selectedPluginIds.size() < (skinCount + packCount + pluginCount)) {
          for (SkinPackageRecord skin : skins) {
            if (skin != null && !SkinManager.getInstance().isCurrentNormalSkin(skin)) {
              selectedSkinIds.add(skin.getId());
              selectedSkinNames.add(skin.getName());
            }
          }
          for (SkinPackageHandMakeRecord pack : packs) {
            if (pack != null) {
              if (!SkinManager.getInstance().isCurrentHandMadeSkin(pack)) {
                selectedPackIds.add(String.valueOf(pack.getId()));
                selectedPackNames.add(pack.getName());
              }
            }
          }
          for (SkinPackageExternalRecord plugin : plugins) {
            if (plugin != null) {
              if (!SkinManager.getInstance().isCurrentExternalSkin(plugin)) {
                // Stores the package name as the plugin id, the same key that toggleSelection and
                // the delete loop use.
                selectedPluginIds.add(String.valueOf(plugin.getDeserialized().getPackageName()));
                selectedPluginNames.add(plugin.getName());
              }
            }
          }
          updateDeleteButton(true);
        } else {
          selectedSkinIds.clear();
          selectedSkinNames.clear();
          selectedPackIds.clear();
          selectedPackNames.clear();
          selectedPluginIds.clear();
          selectedPluginNames.clear();
          updateDeleteButton(false);
        }
        setDeleteEnabled(selectedSkinIds.size() + selectedPackIds.size() + selectedPluginIds.size() > 0);
        adapter.notifyDataSetChanged();
        break;
      case R.id.t7:
        logger.info("skin_delete_container");
        showDeleteConfirmDialog(getActivity());
        break;
    }
  }

  /**
   * The receiver is registered here and unregistered in onDestroy, so it lives as long as the
   * fragment instance and not just its view.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initResources();
    IntentFilter filter = new IntentFilter();
    filter.addAction("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_SUCCESS");
    filter.addAction("emoji.input.freekeyboard.SKIN_CHANGED");
    AndroidUtils.registerLocalReceiverSafely(getActivity(), skinChangeReceiver, filter);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is cached and returned on re-creation, so bindViews and its listeners run
    // only once per fragment instance.
    if (rootView != null) {
      return rootView;
    }
    rootView = (ViewGroup) inflater.inflate(R.layout.cy, container, false);
    bindViews(rootView);
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    AndroidUtils.unregisterLocalReceiverSafely(getActivity(), skinChangeReceiver);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    exitEditMode();
    ViewUtil.removeFromParent(rootView);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  SkinAdapter adapter;

  /**
   * A single view type serves every tile. Positions index items first and then the built-in
   * folders, and each holder has both a skin layout and a plugin layout, one of which is shown.
   */
  class SkinAdapter extends RecyclerAdapter {
    List<SkinPackage> folders;
    List<Object> items;

    protected SkinAdapter(List<Object> items, List<SkinPackage> folders) {
      this.items = items;
      this.folders = folders;
    }

    @Override
    public int getItemViewType(int position) {
      return 0;
    }

    /**
     * Example: 5 items and 3 built-in folders give 8 tiles in EDIT mode but 5 in DELETE mode, so
     * built-ins are never reachable for selection.
     */
    @Override
    public int getItemCount() {
      if (mode == EditMode.DELETE) {
        return items.size();
      } else {
        return items.size() + folders.size();
      }
    }

    @Override
    public SkinViewHolder createHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(getActivity()).inflate(R.layout.ax, parent, false);
      SkinViewHolder holder = new SkinViewHolder(v);
      holder.thumbnail = (ImageView) v.findViewById(R.id.l0);
      holder.titleText = (TextView) v.findViewById(R.id.mn);
      holder.subtitleText = (TextView) v.findViewById(R.id.mo);
      holder.checkIcon = (ImageView) v.findViewById(R.id.mq);
      holder.deleteBadge = v.findViewById(R.id.mr);
      holder.skinLayout = (RelativeLayout) v.findViewById(R.id.mk);
      holder.trashIcon = (ImageView) v.findViewById(R.id.mp);
      holder.pluginLayout = (RelativeLayout) v.findViewById(R.id.ms);
      holder.pluginThumbnail = (ImageView) v.findViewById(R.id.mt);
      holder.pluginTitle = (TextView) v.findViewById(R.id.mx);
      holder.pluginCheckIcon = (ImageView) v.findViewById(R.id.mv);
      holder.overlay = v.findViewById(R.id.mw);
      return holder;
    }

    /**
     * Example: with 5 items, position 6 maps to folders index 1; a position past both lists
     * returns null.
     */
    @Override
    public Object getItem(int position) {
      Object skin = null;
      if (position < items.size()) {
        skin = items.get(position);
      } else {
        position -= items.size();
        if (position < folders.size()) {
          skin = folders.get(position);
        }
      }
      return skin;
    }

    /**
     * External records use the plugin layout; everything else, including built-in SkinPackage
     * entries and null, goes through the skin layout.
     */
    public void bindItemAt(SkinViewHolder holder, int position) {
      Object skin = getItem(position);
      if (skin instanceof SkinPackageExternalRecord) {
        holder.skinLayout.setVisibility(View.GONE);
        holder.pluginLayout.setVisibility(View.VISIBLE);
        bindPluginItem(holder, position, skin);
      } else {
        holder.pluginLayout.setVisibility(View.GONE);
        holder.skinLayout.setVisibility(View.VISIBLE);
        bindSkinItem(holder, position, skin);
      }
    }

    private void clearItem(Object item) {


    }

    private void bindSkinItem(SkinViewHolder holder, int position, final Object item) {
      holder.trashIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          clearItem(item);
        }
      });
      // The click handler looks the item up again via the position captured at bind time, not the
      // bound object. Normal skins and packs are applied and announced in EDIT mode or toggled in
      // DELETE mode; built-in skins are only applied.
      holder.skinLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Object obj = adapter.getItem(position);
          if (obj instanceof SkinPackageRecord) {
            SkinPackageRecord skin = (SkinPackageRecord) obj;
            switch (mode) {
              case EDIT:
                SoftInputUtil.showSoftInput();
                StatUtil.reportSkinEnable(skin.getName());
                SkinManager.getInstance().applyNormalSkin(skin);
                // The SKIN_CHANGED broadcast, posted through the main-thread handler, also reaches
                // this fragment's own receiver, which rebuilds the lists.
                ErrorReporter.sendBroadcastWithHandler(MainApp.getInstance(), mainHandler, SkinPackageRecordBase.putIdExtra(null, skin), "emoji.input.freekeyboard.SKIN_CHANGED");
                break;
              case DELETE:
                // The active skin cannot be toggled, which matches the minus one in skinCount.
                if (!SkinManager.getInstance().isCurrentNormalSkin(skin)) {
                  toggleSelection(skin.getId(), skin.getName(), 2);
                }
                break;
            }
          }
          if (obj instanceof SkinPackageHandMakeRecord) {
            SkinPackageHandMakeRecord pack = (SkinPackageHandMakeRecord) obj;
            switch (mode) {
              case EDIT:
                SoftInputUtil.showSoftInput();
                StatUtil.reportSkinEnable(pack.getName());
                SkinManager.getInstance().applyHandMakeSkin(pack);
                ErrorReporter.sendBroadcastWithHandler(MainApp.getInstance(), mainHandler, SkinPackageRecordBase.putIdExtra(null, pack), "emoji.input.freekeyboard.SKIN_CHANGED");
                break;
              case DELETE:
                if (!SkinManager.getInstance().isCurrentHandMadeSkin(pack)) {
                  toggleSelection(String.valueOf(pack.getId()), pack.getName(), 3);
                }
                break;
            }
          }
          if (obj instanceof SkinPackage) {
            SkinPackage skin = (SkinPackage) obj;
            switch (mode) {
              case EDIT:
                SoftInputUtil.showSoftInput();
                StatUtil.reportSkinEnable(skin.name);
                SkinManager.getInstance().applyIfInList(skin);
                break;
              case DELETE:
                break;
            }
          }
        }
      });
      if (item instanceof SkinPackageRecord) {
        holder.pluginLayout.setVisibility(View.INVISIBLE);
        holder.skinLayout.setVisibility(View.VISIBLE);
        holder.subtitleText.setVisibility(View.GONE);
        final SkinPackageRecord skin = (SkinPackageRecord) item;
        holder.titleText.setText(skin.getName());
        // The image URL is also stored as a tag on the view before Glide loads it into the
        // thumbnail.
        holder.thumbnail.setTag(R.id.v, skin.getDescImgUrl2());
        GlideManager.getInstance().loadImage(SkinManagerFragment.this, skin.getDescImgUrl2(), holder.thumbnail);
        switch (mode) {
          case EDIT:
            holder.deleteBadge.setVisibility(View.GONE);
            if (SkinManager.getInstance().isCurrentNormalSkin(skin)) {
              holder.checkIcon.setImageResource(R.drawable.al8);
            } else {
              holder.checkIcon.setImageResource(R.drawable.alk);
            }
            break;
          case DELETE:
            // The active skin is removed from the selection if present and shows the badge instead
            // of being selectable.
            if (SkinManager.getInstance().isCurrentNormalSkin(skin)) {
              if (selectedSkinIds.contains(skin.getId())) {
                selectedSkinIds.remove(skin.getId());
                selectedSkinNames.remove(skin.getName());
              }
              holder.deleteBadge.setVisibility(View.VISIBLE);
            } else {
              holder.deleteBadge.setVisibility(View.GONE);
            }
            if (!selectedSkinIds.contains(skin.getId())) {
              holder.checkIcon.setImageResource(R.drawable.alk);
            } else {
              holder.checkIcon.setImageResource(R.drawable.al8);
            }
            break;
        }

        skin.getLocalDownloads();

      }
      if (item instanceof SkinPackageHandMakeRecord) {
        holder.pluginLayout.setVisibility(View.INVISIBLE);
        holder.skinLayout.setVisibility(View.VISIBLE);
        holder.subtitleText.setVisibility(View.GONE);
        SkinPackageHandMakeRecord handMakeRecord = (SkinPackageHandMakeRecord) item;
        // The hand-made pack is loaded from its local path with type 3; when load returns null,
        // the tile's views are left as they were.
        SkinPackage sp = SkinPackage.load(3, StringUtils2.idToString(handMakeRecord.getId()), new File(handMakeRecord.getLocalPath()));
        if (sp != null) {
          holder.thumbnail.setImageBitmap(sp.keyboardBkImageBitmap);
          // This overrides the background bitmap set on the line above, so the thumbnail ends up
          // showing the demo image, or nothing when the demo image is missing.
          holder.thumbnail.setImageBitmap(((sp == null || sp.demoImageBitmap == null) ? null : sp.demoImageBitmap));
          holder.titleText.setText(handMakeRecord.getName());
          switch (mode) {
            case EDIT:
              holder.deleteBadge.setVisibility(View.GONE);
              if (SkinManager.getInstance().isCurrentHandMadeSkin(handMakeRecord)) {
                holder.checkIcon.setImageResource(R.drawable.al8);
              } else {
                holder.checkIcon.setImageResource(R.drawable.alk);
              }
              break;
            case DELETE:
              if (SkinManager.getInstance().isCurrentHandMadeSkin(handMakeRecord)) {
                if (selectedPackIds.contains(handMakeRecord.getId())) {
                  selectedPackIds.remove(handMakeRecord.getId());
                  selectedPackNames.remove(handMakeRecord.getName());
                }
                holder.deleteBadge.setVisibility(View.VISIBLE);
              } else {
                holder.deleteBadge.setVisibility(View.GONE);
              }
              // Checks the string form of the id, the same form that toggleSelection and
              // select-all store.
              if (!selectedPackIds.contains(String.valueOf(handMakeRecord.getId()))) {
                holder.checkIcon.setImageResource(R.drawable.alk);
              } else {
                holder.checkIcon.setImageResource(R.drawable.al8);
              }
              break;
          }
        }
      }
      if (item instanceof SkinPackage) {
        SkinPackage skin = (SkinPackage) item;
        // Built-in ids are numeric strings; the parsed number selects the icon and title
        // resources. A non-numeric id throws NumberFormatException.
        int skinType = Integer.parseInt(skin.id);
        holder.thumbnail.setImageResource(SkinManager.getInstance().getNormalIconRes(skinType));
        holder.titleText.setText(SkinManager.getInstance().getTitleRes(skinType));

        switch (mode) {
          case EDIT:
            holder.deleteBadge.setVisibility(View.GONE);
            if (skin.sameId(SkinManager.getInstance().getCurrentSkin())) {
              holder.checkIcon.setImageResource(R.drawable.al8);
            } else {
              holder.checkIcon.setImageResource(R.drawable.alk);
            }
            break;
          case DELETE:
            if (skin.sameId(SkinManager.getInstance().getCurrentSkin())) {
              holder.deleteBadge.setVisibility(View.VISIBLE);
            } else {
              holder.deleteBadge.setVisibility(View.GONE);
            }
            break;
        }

      }
    }

    /**
     * In EDIT mode a tap opens the plugin app. If the package is not installed, getPackageInfo
     * throws NameNotFoundException and nothing happens. Any other failure falls back to launching
     * an explicit component of that package. In DELETE mode a tap toggles the plugin by its
     * package name.
     */
    private void bindPluginItem(final SkinViewHolder holder, final int position, Object item) {
      holder.pluginLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Object obj = adapter.getItem(position);
          if (obj instanceof SkinPackageExternalRecord) {
            SkinPackageExternalRecord plugin = (SkinPackageExternalRecord) obj;
            switch (mode) {
              case EDIT:
                String packageName = plugin.getDeserialized().getPackageName();
                try {
                  MainApp.getInstance().getPackageManager().getPackageInfo(packageName, 0);
                  StatUtil.reportExternalSkinManageEntryWithApk();
                  Intent intent = new Intent();
                  // The plugin receives this app's package name as an extra alongside the plugin
                  // MAIN action, and the intent is restricted to the plugin's package.
                  intent.putExtra("ime_package_name", getActivity().getPackageName());
                  intent.setAction("emoji.input.freekeyboard.plugin.MAIN");
                  // NEW_TASK is set because the intent starts an activity belonging to another
                  // package.
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  intent.setPackage(packageName);
                  startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                  // plugin is not installed
                } catch (Exception e) {
                  Intent intent = new Intent(Intent.ACTION_MAIN);
                  intent.addCategory(Intent.CATEGORY_LAUNCHER);
                  intent.setComponent(new ComponentName(packageName, "com.fennotix.ui.activity.SetupGuideActivity"));
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  startActivity(intent);
                }
                break;
              case DELETE:
                if (!SkinManager.getInstance().isCurrentExternalSkin(plugin)) {
                  toggleSelection(plugin.getDeserialized().getPackageName(), plugin.getName(), 4);
                }
                break;
            }
          }
        }
      });
      if (item instanceof SkinPackageExternalRecord) {
        holder.pluginLayout.setVisibility(View.VISIBLE);
        holder.skinLayout.setVisibility(View.INVISIBLE);
        SkinPackageExternalRecord pluginRecord = (SkinPackageExternalRecord) item;
        holder.pluginTitle.setText(String.valueOf(pluginRecord.getName()));
        holder.thumbnail.setTag(R.id.v, pluginRecord.getDescImgUrl());
        GlideManager.getInstance().loadImage(SkinManagerFragment.this, pluginRecord.getDescImgUrl(), holder.pluginThumbnail);
        switch (mode) {
          case EDIT:
            holder.overlay.setVisibility(View.GONE);
            if (!SkinManager.getInstance().isCurrentExternalSkin(pluginRecord)) {
              holder.pluginCheckIcon.setImageResource(R.drawable.alk);
            } else {
              holder.pluginCheckIcon.setImageResource(R.drawable.al8);
            }
            break;
          // In DELETE mode the active plugin is dropped from the selection and covered by the
          // overlay, while every other plugin shows its check state from selectedPluginIds.
          case DELETE:
            if (!SkinManager.getInstance().isCurrentExternalSkin(pluginRecord)) {
              holder.overlay.setVisibility(View.GONE);
            } else {
              if (selectedPluginIds.contains(pluginRecord.getDeserialized().getPackageName())) {
                selectedPluginIds.remove(pluginRecord.getDeserialized().getPackageName());
                selectedPluginNames.remove(pluginRecord.getName());
              }
              holder.overlay.setVisibility(View.VISIBLE);
            }
            if (!selectedPluginIds.contains(pluginRecord.getDeserialized().getPackageName())) {
              holder.pluginCheckIcon.setImageResource(R.drawable.alk);
            } else {
              holder.pluginCheckIcon.setImageResource(R.drawable.al8);
            }
            break;
        }
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      bindItemAt((SkinViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    /**
     * Holds the views of both tile layouts at once; bindItemAt switches their visibility to choose
     * which one a given position shows.
     */
    class SkinViewHolder extends RecyclerAdapter.ClickableViewHolder {
      private ImageView thumbnail;
      private TextView titleText;
      private TextView subtitleText;
      private ImageView checkIcon;
      private View deleteBadge;
      private ImageView trashIcon;
      private RelativeLayout skinLayout;
      private ImageView pluginThumbnail;
      private TextView pluginTitle;
      private ImageView pluginCheckIcon;
      private RelativeLayout pluginLayout;
      private View overlay;

      public SkinViewHolder(View itemView) {
        super(itemView);
      }
    }


  }


}
