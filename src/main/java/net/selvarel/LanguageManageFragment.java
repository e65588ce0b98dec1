/*
 * Manages the downloaded keyboard languages in a sliding panel: each row turns a language on or
 * off, and an edit mode lets the user mark languages for batch removal. applyPending rebuilds a
 * LanguageAdapter from LanguageManager's records when the panel expands or a language broadcast
 * arrives. The adapter keeps three lists: all shown records, the checked ones and the ones marked
 * for removal. Every change to the adapter goes through refreshAdapter, which redraws the rows and
 * enables the delete button only while something is marked. Edit mode is split in two: the
 * fragment's setEditing swaps the toolbar areas, and the adapter's setEditing sets the editMode
 * field that the rows read.
 */
package net.selvarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import emoji.input.freekeyboard.R.color;
import emoji.input.freekeyboard.R.id;
import emoji.input.freekeyboard.R.layout;
import emoji.input.freekeyboard.R.string;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageManageFragment extends Fragment implements SlidingUpPanelLayout.PanelSlideListener{
    final static Logger LOG = LoggerFactory.getLogger("LanguageManageFragment");

    private ViewGroup rootView;

    private ListView listView;
    private LanguageAdapter adapter;
    private ImageView deleteButton;
    private CheckBox selectAllBox;
    private TextView countText;
    private ViewGroup normalArea;
    private ViewGroup editArea;

    /**
     * Null intents are ignored. Removal and update both rebuild the list and ask LanguageManager
     * to schedule a refresh. A finished download rebuilds the list and reloads that language by
     * the id carried in the intent.
     */
    final BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if("emoji.input.freekeyboard.LANGUAGE_REMOVED".equals(action)){
                onLanguageRemoved();
            }
            if ("emoji.input.freekeyboard.ACTION_LANGUAGE_DOWNLOAD_SUCCESS".equals(action)) {
                onLanguageDownloaded(SkinPackageRecordBase.getIdFromIntent(intent));
            }
            if ("emoji.input.freekeyboard.LANGUAGE_UPDATE".equals(action)) {
                applyPending();
                LanguageManager.getInstance().scheduleRefresh();
            }
        }
    };


    public static LanguageManageFragment newInstance(Bundle args) {
        LanguageManageFragment fragment = new LanguageManageFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Looks up the list and the edit controls, starts in normal mode and wires the listeners. Runs
     * from onActivityCreated, so it needs the rootView set in onCreateView.
     */
    private void initViews(View rootView){
        listView = (ListView) rootView.findViewById(id.ss);
        normalArea = (ViewGroup)rootView.findViewById(id.sl);
        editArea = (ViewGroup)rootView.findViewById(id.sn);
        deleteButton = (ImageView) rootView.findViewById(id.nu);
        selectAllBox = (CheckBox)rootView.findViewById(id.so);
        countText = (TextView)rootView.findViewById(id.sp);

        setEditing(false);

        // Both calls are needed: without adapter.setEditing, editMode would stay false and the
        // rows would keep their normal controls.
        normalArea.findViewById(id.sm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditing(true);
                if (adapter != null) {
                    adapter.setEditing(true);
                }
            }
        });

        // Checking the box marks every removable language through adapter.selectAll, and
        // unchecking it drops all marks; the count text colour follows the box state either way.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                countText.setTextColor(getResources().getColor(isChecked ? color.j7 : color.js));
                if (adapter != null) {
                    if (isChecked) {
                        adapter.selectAll();
                    } else {
                        adapter.clearPending();
                    }
                }
            }
        });

        editArea.findViewById(id.sq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPending();
            }
        });

        // With no adapter or no marks, the click does nothing and no dialog opens.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null || !adapter.hasPending()) {
                    return;
                }
                showDeleteConfirm(getActivity());
            }
        });
    }

    private void onLanguageDownloaded(String id){
        applyPending();
        LanguageManager.getInstance().reloadSelectedLanguage(id);
    }

    /**
     * Swaps which toolbar area is visible. INVISIBLE keeps the hidden area's space reserved. Does
     * not touch the adapter or editMode.
     */
    private void setEditing(boolean editing){
        normalArea.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
        editArea.setVisibility(editing ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Rebuilds the list from scratch from the records that pass sortLanguages and then
     * filterWithLocalPath. When exactly one record remains, it is forced to checked on the record
     * and in LanguageManager, so a sole language always starts on. Each call makes a new adapter
     * with no marks, so the closing selectAll call disables the delete button; for example, two
     * marked languages lose their marks once a download broadcast runs this.
     */
    private void applyPending(){
        List<LanguagePackageRecord> records = SkinPackageRecordBase.filterWithLocalPath(LanguageUtil.sortLanguages(LanguageManager.getInstance().getLanguageRecords()));
        if (records.size() == 1) {
            records.get(0).setChecked(true);
            LanguageManager.getInstance().setLanguageChecked(records.get(0).getId(), true);
        }
        adapter = new LanguageAdapter(getActivity(), records);
        listView.setAdapter(adapter);
        selectAll();
    }
    private void onLanguageRemoved() {
        applyPending();
        LanguageManager.getInstance().scheduleRefresh();
    }

    /**
     * Leaves edit mode and drops all pending removals. With no adapter yet, the select-all box is
     * simply unchecked.
     */
    void clearPending() {
        setEditing(false);
        if (adapter != null) {
            adapter.setEditing(false);
            adapter.clearPending();
        }
        // When the box was checked, setting it to false fires the select-all listener, which
        // clears the marks again and resets the count colour.
        selectAllBox.setChecked(adapter != null && adapter.hasPending());
    }

    /**
     * Only makes the delete button's enabled state match whether the adapter has marks; unlike the
     * adapter's selectAll, it marks nothing.
     */
    void selectAll(){
        if (adapter != null) {
            deleteButton.setEnabled(adapter.hasPending());
        }
    }
    /**
     * Confirming dismisses the dialog and calls adapter.applyPending, which removes each marked
     * language through LanguageManager. This method does not rebuild the list or leave edit mode.
     * Cancelling only dismisses the dialog.
     */
    public void showDeleteConfirm(final Context context) {
        StatUtil.FeatureStats.reportLangDeleteBatchClick();
        final ImeAlertDialog dialog = new ImeAlertDialog(context);
        dialog.setTitleResource(string.ix);
        dialog.setMessageResource(string.fc);

        dialog.setPositiveButton(string.fa,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (adapter != null) {
                            adapter.applyPending();
                        }
                    }
                });

        dialog.setNegativeButton(string.f2,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public void onPanelSlide(View view, float v) {

    }

    /**
     * Collapsing leaves edit mode and drops the marks once an adapter exists. Expanding rebuilds
     * the list from LanguageManager's current records. Other states are ignored.
     */
    @Override
    public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previous, SlidingUpPanelLayout.PanelState newState) {
        switch(newState){
            case COLLAPSED:
                if(adapter != null){
                    clearPending();
                }
                break;
            case EXPANDED:
                applyPending();
                break;
        }
    }

    /**
     * Redraw path shared by all adapter changes: it notifies the given adapter, then updates the
     * delete button from the adapter field. A null argument still updates the button.
     */
    void refreshAdapter(LanguageAdapter adapter){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        selectAll();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidUtils.registerLocalReceiverSafely(getActivity(), languageReceiver, AndroidUtils.addActionsToFilter(null,
                "emoji.input.freekeyboard.LANGUAGE_REMOVED",
                "emoji.input.freekeyboard.ACTION_LANGUAGE_DOWNLOAD_SUCCESS",
                "emoji.input.freekeyboard.LANGUAGE_UPDATE"
                ));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives its view, so a recreated view reuses the tree already inflated;
        // onDestroyView detaches it from its old parent so it can be added to a new container.
        if(rootView != null){
            return rootView;
        }
        rootView = (ViewGroup) inflater.inflate(layout.cr, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AndroidUtils.unregisterLocalReceiverSafely(getActivity(),languageReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ViewUtil.removeFromParent(rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    static class LanguageViewHolder{
        TextView titleText;
        TextView summaryText;
        CheckBox nameCheck;
        CheckBox stateCheck;
        ImageView iconView;
        ImageView stateIcon;
        ViewGroup actionArea;
        ViewGroup checkArea;
        ViewGroup extraArea;
    }

    /**
     * Read by getView for every row and set only by the adapter's setEditing. Because it lives on
     * the fragment, a new adapter from applyPending keeps the current mode.
     */
    boolean editMode = false;

    /**
     * allLanguages holds every shown record. installedLanguages starts as the result of
     * filterCheckedWithLocalPath and then follows the state toggles. pendingRemovals holds the
     * records marked for removal. A record can be marked only if it is listed, not in
     * installedLanguages and not the default locale, so applyPending never removes a checked or
     * default-locale language.
     */
    class LanguageAdapter extends BaseAdapter {
        final Context context;
        final List<LanguagePackageRecord> allLanguages = new ArrayList<LanguagePackageRecord>();
        final List<LanguagePackageRecord> installedLanguages = new ArrayList<LanguagePackageRecord>();
        final List<LanguagePackageRecord> pendingRemovals =  new ArrayList<LanguagePackageRecord>();
        LanguagePackageRecord defaultLanguage;

        /**
         * Copies the given records into its own list; a null list gives an empty adapter.
         * defaultLanguage is the first record whose lang equals the default locale, ignoring case,
         * and stays null if none matches.
         */
        public LanguageAdapter(Context context, List<LanguagePackageRecord> languages) {
            this.context = context;
            if (languages != null) {
                allLanguages.addAll(languages);
            }
            installedLanguages.addAll(SkinPackageRecordBase.filterCheckedWithLocalPath(allLanguages));
            for (LanguagePackageRecord l : allLanguages) {
                if (l.getLang().equalsIgnoreCase(KeyCodes.LocaleNames.defaultLocale)) {
                    defaultLanguage = l;
                    break;
                }
            }
        }

        public void clearPending() {
            pendingRemovals.clear();
            refreshAdapter(this);
        }

        /**
         * Unmarks a record only if it is both listed and marked; otherwise nothing changes and no
         * redraw happens.
         */
        public void removePending(LanguagePackageRecord lang) {
            if (lang != null && allLanguages.contains(lang) && pendingRemovals.contains(lang)) {
                pendingRemovals.remove(lang);
                refreshAdapter(this);
            }
        }
        @Override
        public int getCount() {
            return CollectionUtils.size(allLanguages);
        }

        @Override
        public Object getItem(int i) {
            return allLanguages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View target, ViewGroup viewGroup) {
            // Here checked means marked for removal, not turned on. showCheck is true only for
            // removable rows. In edit mode, a row that is on shows the summary text and an
            // invisible checkbox, while an off row that is marked shows a checked box and the
            // extra area. Outside edit mode the checkbox is GONE and the action area shows.
            final LanguagePackageRecord l = allLanguages.get(i);
            boolean checked = pendingRemovals.contains(l);
            boolean showCheck = !(installedLanguages.contains(l) || StringUtils2.isSameLocale(l.getLang(), KeyCodes.LocaleNames.defaultLocale));
            LanguageViewHolder viewHolder;
            if(target == null){
                target = LayoutInflater.from(context).inflate(layout.go, viewGroup, false);

                viewHolder = new LanguageViewHolder();
                viewHolder.nameCheck = (CheckBox) target.findViewById(id.a6t);
                viewHolder.titleText = (TextView) target.findViewById(id.ir);
                viewHolder.summaryText = (TextView) target.findViewById(id.a6u);
                viewHolder.actionArea = (ViewGroup) target.findViewById(id.a6v);
                viewHolder.checkArea = (ViewGroup) target.findViewById(id.a6s);
                viewHolder.iconView = (ImageView) target.findViewById(id.sv);
                viewHolder.stateCheck = (CheckBox) target.findViewById(id.a6w);
                viewHolder.extraArea = (ViewGroup) target.findViewById(id.r7);
                viewHolder.stateIcon = (ImageView) target.findViewById(id.r9);
                target.setTag(viewHolder);
            } else {
                viewHolder = (LanguageViewHolder)target.getTag();
            }

            viewHolder.summaryText.setText("(" + getString(string.im) + ")");
            viewHolder.actionArea.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
            viewHolder.summaryText.setVisibility(editMode && !showCheck ? View.VISIBLE : View.INVISIBLE);
            viewHolder.extraArea.setVisibility(editMode && showCheck && checked ? View.VISIBLE : View.INVISIBLE);
            viewHolder.nameCheck.setVisibility(editMode ? (showCheck ? View.VISIBLE : View.INVISIBLE) : View.GONE);

            // The listener is cleared before setChecked so that restoring a recycled row's state
            // does not fire the previous row's listener and mark or unmark the wrong record.
            viewHolder.nameCheck.setOnCheckedChangeListener(null);
            viewHolder.nameCheck.setChecked(checked);
            viewHolder.nameCheck.setEnabled(showCheck);
            viewHolder.nameCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        addPending(l);
                    } else {
                        removePending(l);
                    }
                }
            });

            viewHolder.stateCheck.setOnCheckedChangeListener(null);
            viewHolder.stateCheck.setChecked(l.isChecked());
            viewHolder.stateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        StatUtil.reportLangEnable(l.getName());
                    } else {
                        StatUtil.reportLangDisable(l.getName());
                    }
                    // Any toggle drops all marks, because whether a row can be marked depends on
                    // installedLanguages.
                    pendingRemovals.clear();
                    if (installedLanguages.size() == 1 && !isChecked) {
                        //keep at least one language enabled
                        Toast.makeText(getActivity(), getString(string.ey), Toast.LENGTH_SHORT).show();
                        // Setting the box back to true runs this listener again with isChecked
                        // true, which reports an enable and keeps the record in installedLanguages
                        // and checked.
                        buttonView.setChecked(true);
                        return;
                    }
                    if (isChecked) {
                        if (!installedLanguages.contains(l)) {
                            installedLanguages.add(l);
                        }
                    } else {
                        installedLanguages.remove(l);
                    }
                    l.setChecked(isChecked);
                    LanguageManager.getInstance().setLanguageChecked(l.getId(), isChecked);
                    refreshAdapter(LanguageAdapter.this);
                }
            });

            viewHolder.titleText.setText(l.getNameWithDefault(l.getId().toLowerCase()));
            // A blank lang falls back to EN_US for the layout lookup. The layout-choice area shows
            // only when that locale has more than one layout: two layouts show it, one hides it.
            String locale = StringUtils2.isBlank(l.getLang()) ? "EN_US" : l.getLang();
            boolean hasMultiple = CollectionUtils.size(LanguageManager.getInstance().getLayoutsForLanguage(locale)) > 1;
            viewHolder.checkArea.setVisibility(hasMultiple ? View.VISIBLE : View.INVISIBLE);

            viewHolder.checkArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LanguageFragment.showLanguageDialog(getActivity(), l);
                }
            });
            viewHolder.extraArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LanguageFragment.showDeleteDialog(getActivity(), l);
                }
            });

            return target;
        }

        /**
         * Marks every removable record that is not yet marked. A second call leaves the marks
         * unchanged but still redraws.
         */
        public void selectAll() {
            for (LanguagePackageRecord l : allLanguages) {
                if (!installedLanguages.contains(l) && !pendingRemovals.contains(l)
                        && !StringUtils2.isSameLocale(l.getLang(), KeyCodes.LocaleNames.defaultLocale)) {
                    pendingRemovals.add(l);
                }
            }
            refreshAdapter(this);
        }

        /**
         * Applies the same rule as selectAll to a single record; if any condition fails, the call
         * does nothing.
         */
        public void addPending(LanguagePackageRecord lang) {
            if (lang != null && allLanguages.contains(lang) && !installedLanguages.contains(lang)
                    && !pendingRemovals.contains(lang)
                    && !StringUtils2.isSameLocale(lang.getLang(), KeyCodes.LocaleNames.defaultLocale)) {
                pendingRemovals.add(lang);
                refreshAdapter(this);
            }
        }

        public void setEditing(boolean editing) {
            editMode = editing;
            refreshAdapter(this);
        }

        public boolean hasPending(){
            return pendingRemovals.size() > 0;
        }

        /**
         * Removes each marked record that is not in installedLanguages through LanguageManager and
         * reports it. Removing entries from pendingRemovals while looping over allLanguages is
         * allowed because the two lists differ. Does not redraw the rows.
         */
        public void applyPending() {
            for (LanguagePackageRecord l : allLanguages) {
                if (!installedLanguages.contains(l) && pendingRemovals.contains(l)) {
                    pendingRemovals.remove(l);
                    LanguageManager.getInstance().removeLanguage(l.getId());
                    StatUtil.reportLangDelete(l.getName());
                    StatUtil.FeatureStats.reportLangDeleteBatchConfirm(l.getId());
                }
            }
        }
    }
}
