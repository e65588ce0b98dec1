/*
 * Lists the user's notes in a RecyclerView and opens NotesActivity to create or edit one.
 * onCreateView inflates the layout, wires the list and the add control, reads the notes from
 * NoteMgr and builds a NotesAdapter; later, a NOTE_UPDATE broadcast rebinds the adapter to the
 * notes field. The receiver is registered when the root view attaches to a window and unregistered
 * when it detaches, each only while isLocked() is false. Each row shows the note content with
 * picture tags removed by NoteMgr, and a time or a date depending on whether the note is from
 * today.
 */
package net.selvarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotix.core.rpc.model.KeyboardNotes;
import com.fennotix.ui.activity.NotesActivity;

import emoji.input.freekeyboard.R.drawable;
import emoji.input.freekeyboard.R.id;
import emoji.input.freekeyboard.R.layout;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotesFragment extends ImeFragmentBase implements OnClickListener {

    private final static Logger LOG = LoggerFactory.getLogger("NotesKeyboardFragment");

    private ViewGroup rootView;

    private View addNoteView;
    private RecyclerView recyclerView;

    private List<KeyboardNotes> notes;

    private NotesAdapter adapter;

    private TextView emptyView;

    /**
     * Skin changes go to onThemeChanged with the current skin, and note updates go to
     * refreshNotes. Assumes the intent and its action are non-null.
     */
    final BroadcastReceiver notesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("emoji.input.freekeyboard.SKIN_CHANGED")) {
                onThemeChanged(SkinManager.getInstance().getCurrentSkin());
            } else  if (action.equals("emoji.input.freekeyboard.NOTE_UPDATE")) {
                refreshNotes();
            }
        }
    };

    /**
     * Does nothing until initViews has set recyclerView. The first call creates the adapter and
     * attaches it; later calls give the adapter the notes field and ask for a full redraw.
     */
    private void refreshNotes() {
        if (recyclerView != null) {
            if (adapter == null) {
                adapter = new NotesAdapter(notes);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setNotes(notes);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The list uses a vertical LinearLayoutManager with a divider drawable between items, and the
     * fragment itself handles clicks on the add view.
     */
    private void initViews(final ViewGroup rootView) {
        addNoteView = rootView.findViewById(id.a42);
        recyclerView = (RecyclerView) rootView.findViewById(id.a44);
        emptyView = (TextView) rootView.findViewById(id.a43);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration decoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        decoration.setDividerResource(drawable.a66);
        recyclerView.addItemDecoration(decoration);

        addNoteView.setOnClickListener(this);
    }

    @Override
    protected void onThemeChanged(SkinPackage currentSkin) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case id.a42:
                StatUtil.FeatureStats.reportNotesNewClick();
                // Builds the intent with NoteMgr's createStateIntent. NEW_TASK with CLEAR_TASK
                // starts NotesActivity in a task whose existing activities are cleared first.
                Intent intent = NoteMgr.getInstance().createStateIntent(1, NotesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater
                .inflate(layout.fp, container, false);

        addAttachListener(rootView);

        initViews(rootView);
        // The notes are read once per view creation, and the count is reported only when NoteMgr
        // returns a list.
        notes = NoteMgr.getInstance().getNotes();
        if (notes != null) {
            StatUtil.FeatureStats.reportNoteCount(""+notes.size());
        }
        refreshNotes();
        onThemeChanged(SkinManager.getInstance().getCurrentSkin());
        return rootView;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        super.onViewAttachedToWindow(view);
        // Receiver registration follows window attachment, not the fragment lifecycle; isLocked()
        // gates both registering here and unregistering in the detach callback.
        if (!isLocked()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("emoji.input.freekeyboard.NOTE_UPDATE");
            intentFilter.addAction("emoji.input.freekeyboard.SKIN_CHANGED");
            AndroidUtils.registerLocalReceiverSafely(context, notesReceiver, intentFilter);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        super.onViewDetachedFromWindow(view);
        if (!isLocked()) {
            AndroidUtils.unregisterLocalReceiverSafely(context, notesReceiver);
        }
    }

    /**
     * Holds the notes list by reference. setNotes swaps that reference without notifying, so
     * refreshNotes calls notifyDataSetChanged afterwards. A null list counts as zero items.
     */
    public class NotesAdapter extends RecyclerAdapter {

        private List<KeyboardNotes> notes;

        public NotesAdapter(List<KeyboardNotes> notes) {
            this.notes = notes;
        }

        @Override
        public int getItemCount() {
            return notes != null ? notes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return notes.get(position);
        }

        @Override
        public NoteViewHolder createHolder(ViewGroup parent, int viewType) {
            LOG.debug("onCreateViewHolder");
            View view = LayoutInflater.from(context).inflate(layout.fq, parent, false);
            return new NoteViewHolder(view);
        }

        public void setNotes(List<KeyboardNotes> notes) {
            this.notes = notes;
        }

        /**
         * Each bind sets the text, the time label and a new click listener that captures this
         * position and note, so a recycled holder opens the note it currently shows.
         */
        public void bindNote(NoteViewHolder holder, final int position) {
            LOG.debug("onBindViewHolder");
            final KeyboardNotes note = (KeyboardNotes) getItem(position);

            holder.contentText.setText(NoteMgr.getInstance().stripPicTags(note.getContent()));

            // Notes from today show their time on the 24-hour clock, and other notes show
            // month-day.
            String mmdd = android.text.format.DateFormat.format("MM-dd",
                    note.getTime()).toString();
            String hhmm = android.text.format.DateFormat.format(
                    "kk:mm", note.getTime()).toString();
            String today = android.text.format.DateFormat.format(
                    "yyyy-MM-dd", System.currentTimeMillis()).toString();

            // The note's year prefix plus its month-day is compared with today's full date. A note
            // from the same day in an earlier year has a different year, so it shows month-day,
            // not its time.
            if ((android.text.format.DateFormat.format("yyyy-", note.getTime()) + mmdd).equals(today))
                holder.timeText.setText(hhmm);
            else
                holder.timeText.setText(mmdd);
            holder.itemContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatUtil.FeatureStats.reportNotesListClick("" + position);
                    // Opens the note by id in NotesActivity, with the same task flags as the add
                    // button.
                    Intent intent = NoteMgr.getInstance().createIntent(
                            note.getId(), 2, NotesActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            // The cast holds because onCreateViewHolder creates only NoteViewHolder instances.
            bindNote((NoteViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        class NoteViewHolder extends ClickableViewHolder {
            TextView contentText;
            TextView timeText;
            View itemContainer;

            /**
             * Looks up the three child views and applies the current skin once, when the holder is
             * created.
             */
            public NoteViewHolder(View v) {
                super(v);
                contentText = (TextView) v.findViewById(id.a46);
                timeText = (TextView) v.findViewById(id.a47);
                itemContainer = v.findViewById(id.a45);
                applySkin(SkinManager.getInstance().getCurrentSkin());
            }

            public void applySkin(SkinPackage skin) {
            }
        }
    }
}
