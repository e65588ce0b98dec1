/*
 * Follows a note from the keyboard panel into NotesActivity and back. The panel's start intent is
 * replayed to build the activity, text is typed and saved, and the panel must then list it. A
 * second note saved through NoteMgr and back-dated a year must show month and day, not a time.
 * idle() after each save lets the posted updates reach the panel before it is searched.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotix.core.dict.ImeTestSupport;
import com.fennotix.core.rpc.model.KeyboardNotes;
import com.fennotix.ui.activity.NotesActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import emoji.input.freekeyboard.R;

/** The notes button's panel: its add button opens NotesActivity, and the note saved there is listed. */
@RunWith(RobolectricTestRunner.class)
public class NotesPanelTest {

    @Test
    public void newNoteIsSavedAndListed() throws Exception {
        PanelSupport p = new PanelSupport();
        PanelSupport.click(p.find(R.id.ug));
        PanelSupport.click(p.keysPanel().findViewById(R.id.a42));
        Intent add = PanelSupport.started();
        assertEquals(NotesActivity.class.getName(), add.getComponent().getClassName());

        // Building the activity from the intent the panel started gives it the same extras a real
        // launch would.
        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class, add).setup();
        ((EditText) notes.get().findViewById(R.id.kp)).setText("buy milk");
        notes.get().findViewById(R.id.a16).performClick();
        ImeTestSupport.idle();
        // withText throws when no visible clickable view holds the text, so this call is the
        // check.
        PanelSupport.withText(p.keysPanel(), "buy milk");

        // a note from this day a year ago shows its date, not its time
        KeyboardNotes old = new KeyboardNotes("last year");
        // The note is saved first and its time changed after. updateNote is what has to carry the
        // older time through to the list.
        NoteMgr.getInstance().saveNote(old);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        old.setTime(c.getTimeInMillis());
        NoteMgr.getInstance().updateNote(old);
        ImeTestSupport.idle();
        TextView time = PanelSupport.withText(p.keysPanel(), "last year").findViewById(R.id.a47);
        // Formatted from the same Calendar as the note, so the expected text is the month and day
        // as two digits each.
        assertEquals(DateFormat.format("MM-dd", c).toString(), time.getText().toString());
    }
}
