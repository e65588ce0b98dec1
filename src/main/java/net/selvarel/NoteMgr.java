package net.selvarel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.fennotix.MainApp;
import com.fennotix.core.rpc.model.KeyboardNotes;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The notes store: KeyboardNotes rows in the main database, newest first. getNotes() hands out one
 * list that save/update/delete keep up to date in place, and every change is announced with the
 * local broadcast NOTE_UPDATE. A picture inside a note's text is the tag "[pic:path]".
 */
public class NoteMgr {

    static final Logger LOG = LoggerFactory.getLogger("NoteMgr");
    static final String EXTRA_ID = "note_id";
    static final String EXTRA_STATE = "note_state";
    static final Pattern PIC_TAG = Pattern.compile("\\[pic:([^\\]]*)\\]\n?");

    private static NoteMgr instance;

    private List<KeyboardNotes> notes;

    public static synchronized NoteMgr getInstance() {
        if (instance == null) {
            instance = new NoteMgr();
        }
        return instance;
    }

    Database db() {
        return DbManager.getInstance().getMainDb();
    }

    public synchronized List<KeyboardNotes> getNotes() {
        if (notes == null) {
            notes = new ArrayList<KeyboardNotes>();
            try {
                final List<KeyboardNotes> rows = db().queryAll(QueryBuilder.from(KeyboardNotes.class).orderBy("time", true));
                if (rows != null) {
                    notes.addAll(rows);
                }
            } catch (Exception e) {
                LOG.warn("getNotes: ", e);
            }
        }
        return notes;
    }

    public synchronized KeyboardNotes findNoteById(int id) {
        for (KeyboardNotes note : getNotes()) {
            if (note.getId() == id) {
                return note;
            }
        }
        return null;
    }

    public synchronized void saveNote(KeyboardNotes note) {
        note.setTime(System.currentTimeMillis());
        // the list is loaded before the insert, else a first load would hold the new note twice
        final List<KeyboardNotes> list = getNotes();
        db().insert(note);
        list.add(0, note);
        notifyChanged();
    }

    public synchronized void updateNote(KeyboardNotes note) {
        db().update(note, "content", "time");
        // the edited note moves to the top, as the list is newest first
        getNotes().remove(note);
        notes.add(0, note);
        notifyChanged();
    }

    public synchronized void deleteNote(KeyboardNotes note) {
        if (note == null) {
            return;
        }
        db().delete(note);
        getNotes().remove(note);
        notifyChanged();
    }

    void notifyChanged() {
        LocalBroadcastManager.getInstance(MainApp.getInstance())
                .sendBroadcast(new Intent("emoji.input.freekeyboard.NOTE_UPDATE"));
    }

    public Intent createStateIntent(int state, Class<?> activityClass) {
        return new Intent(MainApp.getInstance(), activityClass).putExtra(EXTRA_STATE, state);
    }

    public Intent createIntent(int id, int state, Class<?> activityClass) {
        return createStateIntent(state, activityClass).putExtra(EXTRA_ID, id);
    }

    public int getIdFromIntent(Intent intent) {
        return intent == null ? -1 : intent.getIntExtra(EXTRA_ID, -1);
    }

    public int getStateFromIntent(Intent intent) {
        return intent == null ? 0 : intent.getIntExtra(EXTRA_STATE, 0);
    }

    /**
     * The note text without its picture tags, as the notes list shows it.
     */
    public String stripPicTags(String content) {
        return content == null ? "" : PIC_TAG.matcher(content).replaceAll("").trim();
    }

    /**
     * The note text with each picture tag drawn as its picture.
     */
    public CharSequence buildContentSpan(String content) {
        final SpannableStringBuilder text = new SpannableStringBuilder(content == null ? "" : content);
        final Matcher matcher = PIC_TAG.matcher(text);
        while (matcher.find()) {
            final ImageSpan span = createImageSpan(matcher.group(1), 0);
            if (span != null) {
                text.setSpan(span, matcher.start(), matcher.end(1) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /**
     * The picture tag for path, followed by a line break, drawn as the picture scaled to fit
     * maxWidth (no limit when 0 or less).
     */
    public CharSequence buildIconSpan(String path, int maxWidth) {
        final String tag = "[pic:" + path + "]";
        final SpannableString text = new SpannableString(tag + "\n");
        final ImageSpan span = createImageSpan(path, maxWidth);
        if (span != null) {
            text.setSpan(span, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    ImageSpan createImageSpan(String path, int maxWidth) {
        final int width = maxWidth > 0 ? maxWidth : ViewUtil.getScreenWidth();
        final Bitmap bitmap = ImageUtil.createThumbnail(path, width, width);
        if (bitmap == null) {
            return null;
        }
        final BitmapDrawable drawable = new BitmapDrawable(MainApp.getInstance().getResources(), bitmap);
        final int w = Math.min(width, bitmap.getWidth());
        drawable.setBounds(0, 0, w, bitmap.getHeight() * w / Math.max(1, bitmap.getWidth()));
        return new ImageSpan(drawable);
    }

}
