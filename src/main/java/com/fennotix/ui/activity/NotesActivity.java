/*
 * Lets the user write a new note or edit a saved one, with copy, paste and inline images. onCreate
 * builds the views, then loadNote reads the edit state and note id from the launching intent and
 * fills the editor. onClick handles back, save, copy, paste and the two image sources. A picked or
 * captured image returns through onActivityResult, resolveImagePath turns it into a path, and
 * insertImage places it as a span. A delete-key broadcast, registered in onCreate and removed in
 * onDestroy, runs deleteImageTag. editMode and notes are set only in loadNote and read by the save
 * branch.
 */
package com.fennotix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennotix.MainApp;
import com.fennotix.core.rpc.model.KeyboardNotes;

import emoji.input.freekeyboard.R;

import net.selvarel.AndroidUtils;
import net.selvarel.BaseActivity;
import net.selvarel.ErrorReporter;
import net.selvarel.IoUtils;
import net.selvarel.KeyCodes;
import net.selvarel.NoteMgr;
import net.selvarel.SoftInputUtil;
import net.selvarel.StatUtil;
import net.selvarel.StringUtils2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotesActivity extends BaseActivity implements View.OnClickListener {
    static final Logger LOG = LoggerFactory.getLogger("NotesActivity");

    private ClipboardManager clipboardManager;
    private ClipData clipData;
    private EditText editText;
    private View copyButton, pasteButton, cameraButton, galleryButton, backButton;
    private ScrollView scrollView;
    private TextView titleView;
    private Button saveButton;
    private ImageView galleryImage;
    private ImageView cameraImage;
    private ImageView copyImage;
    private ImageView pasteImage;

    private Uri imageUri = null;
    private Uri cameraUri = null;

    /**
     * The note being edited. It stays null unless editMode is 2 and NoteMgr finds the id, and the
     * save branch updates this object in place.
     */
    private KeyboardNotes notes;
    /**
     * Edit state read from the launching intent. On save, 1 creates a new note and 2 updates
     * notes; with any other value, non-empty content is not saved.
     */
    private int editMode;

    /**
     * The action is matched against the same KeyCodes label that the filter in onCreate registers,
     * so only that broadcast runs deleteImageTag.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(KeyCodes.keyLabel(Keyboard.KEYCODE_DELETE))) {
                deleteImageTag();
            }
        }
    };

    /**
     * Only state 2 looks up a note. Its stored content goes through buildContentSpan before it is
     * shown. If the id matches no note, notes stays null and the editor starts empty.
     */
    private void loadNote() {
        final Intent intent = getIntent();

        editMode = NoteMgr.getInstance().getStateFromIntent(intent);

        if (editMode == 2) {
            final int editingId = NoteMgr.getInstance().getIdFromIntent(intent);

            notes = NoteMgr.getInstance().findNoteById(editingId);

            if (notes != null) {
                final String content = notes.getContent();
                editText.setText(NoteMgr.getInstance().buildContentSpan(content));
            }
        }
    }

    /**
     * Looks up the views, sets this activity as their click listener, and sets the title and
     * save-button text. It must run before loadNote, which writes into editText. Each control and
     * its icon get separate listeners, so onClick handles both ids in one case.
     */
    private void initViews() {
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        editText = (EditText) findViewById(R.id.kp);
        editText.setOnClickListener(this);

        galleryImage = (ImageView) findViewById(R.id.kx);
        galleryImage.setOnClickListener(this);
        cameraImage = (ImageView) findViewById(R.id.kv);
        cameraImage.setOnClickListener(this);
        copyImage = (ImageView) findViewById(R.id.kr);
        copyImage.setOnClickListener(this);
        pasteImage = (ImageView) findViewById(R.id.kt);
        pasteImage.setOnClickListener(this);

        backButton = findViewById(R.id.hl);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.hn);
        titleView.setText(getString(R.string.m2));
        saveButton = (Button) findViewById(R.id.a16);
        saveButton.setText(getString(R.string.k_));
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(View.VISIBLE);

        scrollView = (ScrollView) findViewById(R.id.ko);

        copyButton = findViewById(R.id.kq);
        pasteButton = findViewById(R.id.ks);
        cameraButton = findViewById(R.id.ku);
        galleryButton = findViewById(R.id.kw);

        copyButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
    }

    /**
     * Puts the image on its own line by appending a newline first, unless the text is empty or
     * already ends with one. With no data Uri the path is the empty string, and buildIconSpan
     * still receives it with the editor's current width.
     */
    private void insertImage(Intent data) {
        LOG.debug("insertEdiTextImage");
        String path;

        if (!editText.getText().toString().endsWith("\n") && !editText.getText().toString().equals("")) {
            editText.append("\n");
        }

        if (data.getData() != null) {
            path = resolveImagePath(data.getData());
        } else {
            path = "";
        }

        // get current cursor index of EditText
        final int startIndex = editText.getSelectionStart();
        // insert the image span at the cursor
        editText.getEditableText().insert(startIndex, NoteMgr.getInstance().buildIconSpan(path, editText.getWidth()));
    }

    /**
     * Runs when the delete-key broadcast arrives. It only acts when the text ends in "]" or "]\n",
     * and when the text before the cursor also ends in one of them, it removes everything from
     * the last "[" before the cursor up to the cursor. For
     * example, with "ab[img]" and the cursor at 7, it deletes indices 2 to 7 and leaves "ab".
     */
    private void deleteImageTag() {
        if (editText.getText().toString().endsWith("]\n") || editText.getText().toString().endsWith("]")) {
            LOG.debug("delete image");
            int end = editText.getSelectionStart();
            String s = editText.getText().toString().substring(0, end);
            int start = s.lastIndexOf("[");
            // With no "[" before the cursor, or no "]" just before it, nothing is deleted. The
            // view is still invalidated.
            if (start >= 0 && (s.endsWith("]") || s.endsWith("]\n"))) {
                editText.getText().delete(start, end);
            }

            editText.invalidate();
        }
    }

    /**
     * Asks the content resolver for the media DATA column of the Uri and takes the first row. If
     * no cursor comes back it uses the Uri's own path. An empty cursor or a null value gives "",
     * so the result is never null.
     */
    String resolveImagePath(final Uri data) {
        String aux = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        final Cursor cursor =
                getContentResolver().query(data, projection, null, null, null);
        if (cursor == null) {
            // No cursor available, fall back to the Uri path
            aux = data.getPath();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    aux = cursor.getString(cursor.getColumnIndex(projection[0]));
                    cursor.close();
                }
            } finally {
                // The finally block closes the cursor whether or not a row was found.
                IoUtils.closeQuietly((Object) cursor);
            }
        }
        if (aux == null) {
            aux = "";
        }
        return aux;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a data intent is inserted, whichever request it answers.
        if (resultCode == RESULT_OK && data != null) {
            insertImage(data);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case covers a pair of ids, one for a control and one for its icon, both wired in
        // initViews.
        switch (v.getId()) {
            case R.id.hl:
                finish();
                break;
            case R.id.kw:
            case R.id.kx:

                StatUtil.reportKeyboardSticker();

                // Tries the media-store pick first. If starting it throws, it falls back to a
                // GET_CONTENT request for any image type. If that also throws, the click only
                // logs.
                try {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 123);
                } catch (Exception e) {
                    LOG.warn("pickImage: ", e);

                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, 123);
                    } catch (Exception e1) {
                        LOG.warn("pickImage: ", e1);
                    }
                }
                break;
            case R.id.ku:
            case R.id.kv:
                StatUtil.reportSkinPhotoTakeClick();

                final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture result comes back through onActivityResult, which inserts it only
                // when the returned intent is non-null.
                startActivityForResult(cameraIntent, 258);

                break;
            case R.id.a16:
                LOG.debug("btn_action");
                // Empty content is passed to deleteNote with whatever notes holds. Non-empty
                // content creates a new note in mode 1, or updates and re-timestamps the loaded
                // note in mode 2. Any exception is printed and the activity still finishes.
                String content = editText.getText().toString();
                try {
                    if (StringUtils2.isEmpty(content)) {
                        NoteMgr.getInstance().deleteNote(notes);
                    } else {
                        if (editMode == 1) {
                            KeyboardNotes note = new KeyboardNotes(content);
                            NoteMgr.getInstance().saveNote(note);
                        } else if (editMode == 2) {
                            if (notes != null) {
                                notes.setContent(content);
                                notes.setTime(System.currentTimeMillis());

                                NoteMgr.getInstance().updateNote(notes);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case R.id.kq:
            case R.id.kr:
                // The selection ends can arrive in either order, so min and max put them in order.
                // For example, start 5 and end 2 give subSequence(2, 5).
                int startSelection = editText.getSelectionStart();
                int endSelection = editText.getSelectionEnd();

                CharSequence selectedText = editText.getText().subSequence(
                        Math.min(startSelection, endSelection), Math.max(startSelection, endSelection));

                // With an empty selection (just a cursor) the whole text is copied. Otherwise only
                // the selected range is copied and also shown as a message.
                if ("".equals(selectedText.toString())) {
                    StatUtil.reportSmileClick();

                    clipData = ClipData.newPlainText("text", editText.getText().toString());
                } else {
                    StatUtil.reportExternalSkinManageEntryDelete();

                    ErrorReporter.showMessage(this, selectedText.toString());
                    clipData = ClipData.newPlainText("text", selectedText.toString());
                }

                clipboardManager.setPrimaryClip(clipData);
                LOG.debug("copy");
                break;
            case R.id.ks:
            case R.id.kt:
                ClipData primaryClip = clipboardManager.getPrimaryClip();
                // Stops without changing anything when there is no clip, the clip has no items, or
                // its first item has no text.
                if (primaryClip == null || primaryClip.getItemCount() == 0
                        || primaryClip.getItemAt(0).getText() == null) {
                    break;
                }
                String test = primaryClip.getItemAt(0).getText().toString();

                // The stat reports "1" when StringUtils2.isSpecialText matches the pasted text and
                // "0" otherwise.
                if (StringUtils2.isSpecialText(test)) {
                    StatUtil.FeatureStats.reportNotesDetailPaste("1");
                } else {
                    StatUtil.FeatureStats.reportNotesDetailPaste("0");
                }

                // The pasted text goes at the end of the editor, not at the cursor. setText
                // replaces the content with the joined plain String.
                editText.setText(editText.getText().toString() + test);

                ErrorReporter.showMessage(this, "Text Pasted");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.debug("onCreate");
        setContentView(R.layout.ag);

        // initViews must come before loadNote and requestFocus, because both use editText.
        initViews();

        loadNote();

        editText.requestFocus();

        final IntentFilter filter = new IntentFilter();
        // This is the same delete-key label the receiver compares against, so this filter and the
        // check in onReceive must stay in step.
        filter.addAction(KeyCodes.keyLabel(Keyboard.KEYCODE_DELETE));

        AndroidUtils.registerLocalReceiverSafely(
                MainApp.getInstance(),
                receiver,
                filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AndroidUtils.unregisterLocalReceiverSafely(this, receiver);

    }

    @Override
    protected void onResume() {
        super.onResume();

        LOG.debug("onResume");

        // Shows the soft keyboard each time the activity returns to the foreground.
        SoftInputUtil.showSoftInput();
    }
}
