/*
 * Checks the note editor against both NoteMgr's list and the main database. write opens an editor,
 * sets its text, saves, and requires the editor to finish. stored reads the content column
 * directly by id. A receiver counts NOTE_UPDATE broadcasts across the create, edit and delete
 * saves. A second test checks that copy takes a selection made backwards.
 */
package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.fennotix.core.rpc.model.KeyboardNotes;

import emoji.input.freekeyboard.R;

import java.util.List;

import net.selvarel.DbManager;
import net.selvarel.NoteMgr;
import net.selvarel.QueryBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23: a note written in the editor is stored, listed first and announced; reopened, an edit is stored and an emptied note deleted. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Counts NOTE_UPDATE broadcasts. The anonymous receiver in the test increments it.
     */
    int updates;

    static NotesActivity write(Intent intent, String text) throws Exception {
        NotesActivity editor = open(intent);
        ((EditText) editor.findViewById(R.id.kp)).setText(text);
        // R.id.a16 saves the text. The check that follows makes every write end with the editor
        // finishing.
        editor.findViewById(R.id.a16).performClick();
        assertTrue(editor.isFinishing());
        return editor;
    }

    static String stored(int id) {
        // Reads rows straight from the main database, bypassing NoteMgr, so the result shows what
        // was persisted. It returns null when no row has the id.
        List<KeyboardNotes> rows = DbManager.getInstance().getMainDb().queryAll(QueryBuilder.from(KeyboardNotes.class));
        for (KeyboardNotes row : rows) {
            if (row.getId() == id) {
                return row.getContent();
            }
        }
        return null;
    }

    @Before
    public void setUp() {
        AppTests.freshApp();
    }

    @Test
    public void noteIsSavedListedAndEdited() throws Exception {
        // Registered before any write, so all three saves are counted.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates++;
            }
        }, new IntentFilter("emoji.input.freekeyboard.NOTE_UPDATE"));
        NoteMgr notes = NoteMgr.getInstance();

        // createStateIntent(1, ...) opens an empty editor for a new note. Afterwards NoteMgr must
        // hold exactly that one note.
        write(notes.createStateIntent(1, NotesActivity.class), "buy milk");
        assertEquals(1, notes.getNotes().size());
        KeyboardNotes note = notes.getNotes().get(0);
        assertEquals("buy milk", note.getContent());
        assertEquals("buy milk", stored(note.getId()));

        // createIntent with the note's id reopens it, and the editor must come up filled with the
        // stored text.
        NotesActivity editor = open(notes.createIntent(note.getId(), 2, NotesActivity.class));
        assertEquals("buy milk", ((EditText) editor.findViewById(R.id.kp)).getText().toString());
        // The edit is written through a second editor opened with the same intent. The one opened
        // above is only used to check the loaded text.
        write(notes.createIntent(note.getId(), 2, NotesActivity.class), "buy oat milk");
        assertEquals("buy oat milk", notes.getNotes().get(0).getContent());
        assertEquals("buy oat milk", stored(note.getId()));

        // saved empty, the edited note is deleted
        write(notes.createIntent(note.getId(), 2, NotesActivity.class), "");
        assertEquals(null, stored(note.getId()));
        assertEquals(null, notes.findNoteById(note.getId()));
        // Idling delivers the queued local broadcasts, one for each of the create, edit and delete
        // saves, which makes 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, updates);
    }

    @Test
    public void copyTakesASelectionMadeBackwards() throws Exception {
        NotesActivity editor = open(NoteMgr.getInstance().createStateIntent(1, NotesActivity.class));
        EditText text = (EditText) editor.findViewById(R.id.kp);
        text.setText("buy milk");
        // The selection runs from 8 back to 4, so its start lies after its end. Copy with R.id.kq
        // must still take characters 4 to 8, "milk".
        text.setSelection(8, 4);
        editor.findViewById(R.id.kq).performClick();
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("milk", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
