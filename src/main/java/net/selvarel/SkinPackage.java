/*
 * Describes a keyboard skin as a set of final fields: ARGB colors, image entry names, decoded
 * bitmaps and drawables. It can be built from a positional string array, from a JSON object, or
 * from a zip package whose meta.json holds the properties and whose other entries hold the images.
 * Of the parsing constructors, only the zip one decodes bitmaps and drawables. toJson and
 * encodeToFile go the other way, writing meta.json plus PNG images into a zip that the zip
 * constructor can read back. StateImages groups a normal and a pressed image, each with an Hdpi
 * variant, and turns them into a StateListDrawable at draw time. Builder copies an existing
 * package, changes a few fields and rebuilds it through the all-argument constructor.
 */
package net.selvarel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import com.fennotix.MainApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every field is final and is set once by one of the constructors. Colors are packed ARGB ints as
 * produced by Color.parseColor. A field that no source supplies stays 0 or null, so readers must
 * treat 0 as transparent black and null as absent.
 */
public class SkinPackage {

    /**
     * Shared logger: the zip constructor logs the start of each parse and the computed background
     * average color at debug level, and encodeToFile logs its failures at warn level.
     */
    static final Logger LOG = LoggerFactory.getLogger("SkinPackage");

    /**
     * Together with id this forms the identity used by sameId and indexOf; equals ignores both
     * fields.
     */
    public final int type;
    /**
     * The array constructor that reads it from the first cells trims it; the JSON constructors
     * take it as given.
     */
    public final String id;
    /**
     * Read from the version key with a default of 0; the array constructor fixes it at 1 and the
     * no-argument constructor at 0.
     */
    public final int version;

    public final String name;
    /**
     * Stored and compared as a plain string; nothing in this class resolves it to a resource.
     */
    public final String logoResName;

    /**
     * Colors are ARGB ints; parseColor turns missing or empty text into 0, which is fully
     * transparent.
     */
    public final int menuBarSeparatorColor;
    public final int menuBarBtnColor;
    public final int menuBarBkColor;
    public final int menuBarBtnGiftColor;
    public final int menuBarBtnGiftDotColor;

    public final int keyboardBkColor;
    /**
     * When the JSON key is absent, the JSON and zip constructors copy keyboardBkColor into this
     * field, so both hold the same value.
     */
    public final int keyboardMoreKeysBkColor;
    public final int keyboardGapColor;
    public final int keyboardKeyTextColor;

    public final int keyboardKeyShiftIconColor;
    public final int keyboardKeyDeleteIconColor;
    public final int keyboardKeyDeleteIconBkColor;
    public final int keyboardKeyEnterBkColor;
    public final int keyboardKeyEnterIconColor;

    public final int keyboardKeySpaceBkColor;
    public final int keyboardKeyPressedColor;
    public final int keyboardHintStartColor;
    public final int keyboardHintEndColor;
    /**
     * Name of the zip entry holding the background image. Both JSON-based constructors require the
     * key, but it may hold an empty string, in which case no image is read.
     */
    public final String keyboardBkImage;

    public final int keyboardPanelBkColor;
    public final int keyboardDialogBkColor;
    public final int keyboardHintTextColor;

    /**
     * Decoded only by the zip constructor or supplied through the Builder; null otherwise,
     * including when keyboardBkImage is empty.
     */
    public final Bitmap keyboardBkImageBitmap;
    /**
     * Average ARGB of keyboardBkImageBitmap as computed by averageColor, or 0 when there is no
     * bitmap; the array constructor reads it from position 26 instead.
     */
    public final int keyboardBkImageBitmapColor;
    public final int keyboardKeyTextShadowColor;
    /**
     * Zip entry name of the preview image, optional in every JSON source.
     */
    public final String demoImage;
    public final Bitmap demoImageBitmap;

    /**
     * Each StateImages field is null when its JSON object is absent; only the zip constructor
     * loads them from a package.
     */
    public final StateImages keyboardKeyBk;
    public final StateImages keyboardKeyFunctionalBk;
    public final StateImages keyboardKeyShiftBk;
    public final StateImages keyboardKeyDeleteBk;
    public final StateImages keyboardKeySpaceBk;
    public final StateImages keyboardKeyEnterBk;
    public final StateImages keyboardMoreKeysBk;
    public final StateImages keyboardMoreKeysKeyBk;
    public final StateImages keyboardPreviewBk;

    /**
     * Defaults to false in the JSON, zip and array sources, but to true in the no-argument
     * constructor.
     */
    public final boolean keyboardHorizontalCenter;
    public final int keyboardSettingPanelMaskColor;
    public final int keyboardSettingPanelIconColor;
    public final int keyboardSettingPanelIconColorSelected;
    public final int keyboardPreviewTextColor;
    public final int suggestTextColor;
    public final int suggestHighlightTextColor;
    public final int spaceTextColor;
    public final int gestureTrailColor;
    public final int keyHintLetterColor;
    public final int functionalTextColor;
    /**
     * A plain integer, not a color: the zip constructor defaults it to 20, and every other parsing
     * constructor sets it to 0.
     */
    public final int keyboardRightTopLabelTranVal;
    /**
     * Drawables are wrapped from bitmaps in the zip package by toDrawable; every other parsing
     * constructor leaves them null.
     */
    public final Drawable keyboardBk;
    public final Drawable keyboardBkSetting;
    public final Drawable keyboardBkSticker;
    public final Drawable keyboardBkGif;
    public final Drawable keyboardBkEmoji;
    public final Drawable keyboardBkSkin;
    public final Drawable keyboardMenuBarBK;
    public final Drawable keyboardSuggestBg;
    /**
     * Loaded only by the zip constructor; equals and toJson consider only the nine key StateImages
     * fields declared above.
     */
    public final StateImages keyboardMoreBk;
    public final StateImages keyboardLanswitchBk;
    public final StateImages keyboardCommaBk;
    public final StateImages keyboardPeriodBk;


    /**
     * Holds up to four images for one key background: normal and pressed, each in a default and an
     * Hdpi variant. Each slot keeps both the zip entry name and the decoded bitmap, so the set can
     * be drawn and also written back out. Equality depends on the four names alone.
     */
    public static class StateImages {

        /**
         * Names may be null when the JSON omits them; the matching bitmap is then null as well.
         */
        final public String normalFile;
        final public String pressedFile;
        final public String normalHdpiFile;
        final public String pressedHdpiFile;

        /**
         * Bitmaps are null when no zip was given, the name was empty, or the entry could not be
         * decoded.
         */
        final public Bitmap normalBitmap;
        final public Bitmap pressedBitmap;
        final public Bitmap normalHdpiBitmap;
        final public Bitmap pressedHdpiBitmap;

        /**
         * Each of the four slots follows the same steps: read the name with a null default, open
         * the entry only when a zip is given and the name is non-empty, then decode it. With a
         * null zip only the names are kept, which is enough for equals and toJson.
         */
        public StateImages(JSONObject property, ZipFile zipFile) throws IOException {

            normalFile = property.optString("normal", null);
            InputStream is_normalBitmap = zipFile == null || StringUtils2.isEmpty(normalFile) ? null : zipFile.getInputStream(zipFile.getEntry(normalFile));
            // BitmapFactory.decodeStream returns null for data it cannot decode, so a corrupt
            // entry leaves the bitmap null while the name stays set.
            normalBitmap = is_normalBitmap == null ? null : BitmapFactory.decodeStream(is_normalBitmap);

            pressedFile = property.optString("pressed", null);
            InputStream is_pressedBitmap = zipFile == null || StringUtils2.isEmpty(pressedFile) ? null : zipFile.getInputStream(zipFile.getEntry(pressedFile));
            pressedBitmap = is_pressedBitmap == null ? null : BitmapFactory.decodeStream(is_pressedBitmap);

            normalHdpiFile = property.optString("normalHdpi", null);
            InputStream is_normalHdpiBitmap = zipFile == null || StringUtils2.isEmpty(normalHdpiFile) ? null : zipFile.getInputStream(zipFile.getEntry(normalHdpiFile));
            normalHdpiBitmap = is_normalHdpiBitmap == null ? null : BitmapFactory.decodeStream(is_normalHdpiBitmap);

            pressedHdpiFile = property.optString("pressedHdpi", null);
            InputStream is_pressedHdpiBitmap = zipFile == null || StringUtils2.isEmpty(pressedHdpiFile) ? null : zipFile.getInputStream(zipFile.getEntry(pressedHdpiFile));
            pressedHdpiBitmap = is_pressedHdpiBitmap == null ? null : BitmapFactory.decodeStream(is_pressedHdpiBitmap);
        }

        /**
         * Returns null when both bitmaps are missing, so callers can fall back to another
         * background. Each bitmap is wrapped through NinePatchUtil with the context's resources.
         */
        static StateListDrawable createStateDrawable(Context context, Bitmap normalBitmap, Bitmap pressedBitmap) {
            if (normalBitmap == null && pressedBitmap == null) {
                return null;
            }
            StateListDrawable drawable = new StateListDrawable();
            // The pressed state is added first because a StateListDrawable uses the first entry
            // whose states match, and the empty state set added below matches every state. In the
            // other order the pressed image would never show.
            if (pressedBitmap != null) {
                drawable.addState(new int[]{android.R.attr.state_pressed}, NinePatchUtil.createNinePatch(context.getResources(), pressedBitmap));
            }
            if (normalBitmap != null) {
                // An empty state array is the catch-all entry, used whenever the key is not
                // pressed.
                drawable.addState(new int[]{}, NinePatchUtil.createNinePatch(context.getResources(), normalBitmap));
            }
            return drawable;
        }

        /**
         * Null-tolerant factory: an absent JSON object gives a null StateImages rather than an
         * empty one, which keeps equalImages and the null checks in encodeToFile meaningful.
         */
        public static StateImages load(JSONObject property, ZipFile zipFile) throws IOException {
            return property == null ? null : new StateImages(property, zipFile);
        }

        /**
         * Null in, null out. JSONObject.put with a null value removes the key, so an absent set is
         * left out of the output instead of being written as an empty object.
         */
        public static JSONObject toJson(StateImages stateImages) {
            return stateImages == null ? null : stateImages.toJson();
        }

        /**
         * Two nulls are equal, and a null is never equal to a non-null. Otherwise the comparison
         * falls to equals, which looks at file names only.
         */
        public static boolean equalImages(StateImages a, StateImages b) {
            return a == null ? a == b : a.equals(b);
        }

        /**
         * Compares the four entry names with null-safe string equality. Bitmaps are not compared,
         * so two sets read from different packages with the same names count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof StateImages) {
                StateImages si = (StateImages) o;
                return StringUtils2.isEqual(this.normalFile, si.normalFile)
                        && StringUtils2.isEqual(this.pressedFile, si.pressedFile)
                        && StringUtils2.isEqual(this.normalHdpiFile, si.normalHdpiFile)
                        && StringUtils2.isEqual(this.pressedHdpiFile, si.pressedHdpiFile);
            }
            return false;
        }

        /**
         * On screens up to DENSITY_HIGH, the Hdpi pair is used if either of its bitmaps exists. If
         * only one of them does, that pair is still chosen and the other state is left out. Denser
         * screens get the default pair. Example: at 160 dpi with only pressedHdpiBitmap loaded,
         * the result has a pressed entry and no catch-all entry.
         */
        public StateListDrawable toStateDrawable(Context context) {
            if (isLowDensity(context) && (normalHdpiBitmap != null || pressedHdpiBitmap != null)) {
                return createStateDrawable(context, normalHdpiBitmap, pressedHdpiBitmap);
            } else {
                return createStateDrawable(context, normalBitmap, pressedBitmap);
            }
        }

        /**
         * Writes the four names under the same keys the constructor reads; put drops null names.
         * Any exception yields null rather than a partly filled object.
         */
        public JSONObject toJson() {
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("normal", normalFile);
                json.put("pressed", pressedFile);
                json.put("normalHdpi", normalHdpiFile);
                json.put("pressedHdpi", pressedHdpiFile);
            } catch (Exception ignored) {
                json = null;
            }
            return json;
        }

        /**
         * Writes each slot that has both a name and a bitmap as a PNG entry under that name, in
         * the order normal, pressed, normalHdpi, pressedHdpi. putNextEntry closes the previous
         * entry, so no closeEntry call is needed. Reusing a name already written to the stream
         * makes ZipOutputStream throw a ZipException. The quality argument is ignored for PNG,
         * which is lossless.
         */
        public void writeImages(ZipOutputStream os) throws IOException {
            if (!StringUtils2.isEmpty(this.normalFile) && this.normalBitmap != null) {
                os.putNextEntry(new ZipEntry(this.normalFile));
                this.normalBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            if (!StringUtils2.isEmpty(this.pressedFile) && this.pressedBitmap != null) {
                os.putNextEntry(new ZipEntry(this.pressedFile));
                this.pressedBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            if (!StringUtils2.isEmpty(this.normalHdpiFile) && this.normalHdpiBitmap != null) {
                os.putNextEntry(new ZipEntry(this.normalHdpiFile));
                this.normalHdpiBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            if (!StringUtils2.isEmpty(this.pressedHdpiFile) && this.pressedHdpiBitmap != null) {
                os.putNextEntry(new ZipEntry(this.pressedHdpiFile));
                this.pressedHdpiBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        }
    }


    /**
     * Icon drawables, like the background drawables, are filled only from the zip package or the
     * Builder.
     */
    public final Drawable keyboardShift;
    public final Drawable keyboardDeleteIconNormal;
    public final Drawable keyboardDeleteIconPressed;
    public final Drawable keyboardShifted;
    public final Drawable keyboardShiftedLocked;
    public final Drawable keyboardSearchIcon;
    public final Drawable keyboardReturnIcon;
    public final Drawable keyboardTabIcon;
    public final Drawable keyboardDoneIcon;
    public final Drawable keyboardSendIcon;
    public final Drawable keyboardGoIcon;
    public final Drawable keyboardNextIcon;
    public final Drawable keyboardPreviousIcon;

    /**
     * Unmodifiable list of tokens split from a pipe-separated string, or null when none were
     * given; hasForceUse reads it.
     */
    public final List<String> forceUse;

    /**
     * Blank package: every color is 0 and every image and drawable is null, while id, name and
     * logo name are the string "0".
     */
    public SkinPackage() {
        this.type = 0;
        this.version = 0;
        this.id = "0";
        this.name = "0";
        this.logoResName = "0";
        this.menuBarSeparatorColor = 0;
        this.menuBarBtnColor = 0;
        this.menuBarBkColor = 0;
        this.menuBarBtnGiftColor = 0;
        this.menuBarBtnGiftDotColor = 0;
        this.keyboardBkColor = 0;
        this.keyboardMoreKeysBkColor = 0;
        this.keyboardGapColor = 0;
        this.keyboardKeyTextColor = 0;
        this.keyboardKeyShiftIconColor = 0;
        this.keyboardKeyDeleteIconColor = 0;
        this.keyboardKeyDeleteIconBkColor = 0;
        this.keyboardKeyEnterBkColor = 0;
        this.keyboardKeyEnterIconColor = 0;
        this.keyboardKeySpaceBkColor = 0;
        this.keyboardKeyPressedColor = 0;
        this.keyboardHintStartColor = 0;
        this.keyboardHintEndColor = 0;
        this.keyboardBkImage = null;
        this.keyboardPanelBkColor = 0;
        this.keyboardDialogBkColor = 0;
        this.keyboardHintTextColor = 0;
        this.keyboardBkImageBitmap = null;
        this.keyboardBkImageBitmapColor = 0;
        this.keyboardKeyTextShadowColor = 0;
        this.demoImage = null;
        this.demoImageBitmap = null;
        this.keyboardKeyBk = null;
        this.keyboardKeyFunctionalBk = null;
        this.keyboardKeyShiftBk = null;
        this.keyboardKeyDeleteBk = null;
        this.keyboardKeySpaceBk = null;
        this.keyboardKeyEnterBk = null;
        this.keyboardMoreKeysBk = null;
        this.keyboardMoreKeysKeyBk = null;
        this.keyboardPreviewBk = null;
        this.keyboardHorizontalCenter = true;
        this.keyboardSettingPanelMaskColor = 0;
        this.keyboardSettingPanelIconColor = 0;
        this.keyboardSettingPanelIconColorSelected = 0;
        this.keyboardPreviewTextColor = 0;
        this.suggestTextColor = 0;
        this.suggestHighlightTextColor = 0;
        this.spaceTextColor = 0;
        this.gestureTrailColor = 0;
        this.keyHintLetterColor = 0;
        this.functionalTextColor = 0;
        this.keyboardRightTopLabelTranVal = 0;
        this.keyboardBk = null;
        this.keyboardBkSetting = null;
        this.keyboardBkSticker = null;
        this.keyboardBkGif = null;
        this.keyboardBkEmoji = null;
        this.keyboardBkSkin = null;
        this.keyboardMenuBarBK = null;
        this.keyboardSuggestBg = null;
        this.keyboardMoreBk = null;
        this.keyboardLanswitchBk = null;
        this.keyboardCommaBk = null;
        this.keyboardPeriodBk = null;
        this.keyboardShift = null;
        this.keyboardDeleteIconNormal = null;
        this.keyboardDeleteIconPressed = null;
        this.keyboardShifted = null;
        this.keyboardShiftedLocked = null;
        this.keyboardSearchIcon = null;
        this.keyboardReturnIcon = null;
        this.keyboardTabIcon = null;
        this.keyboardDoneIcon = null;
        this.keyboardSendIcon = null;
        this.keyboardGoIcon = null;
        this.keyboardNextIcon = null;
        this.keyboardPreviousIcon = null;
        this.forceUse = null;
    }


    /**
     * Assigns each argument to its field with no parsing or checks. Builder.build calls this form,
     * so the parameter order here and the argument order there must stay in step.
     */
    public SkinPackage(int type, int version, String id, String name, String logoResName, int menuBarSeparatorColor, int menuBarBtnColor, int menuBarBkColor, int menuBarBtnGiftColor, int menuBarBtnGiftDotColor,
                int keyboardBkColor, int keyboardMoreKeysBkColor, int keyboardGapColor, int keyboardKeyTextColor, int keyboardKeyShiftIconColor, int keyboardKeyDeleteIconColor, int keyboardKeyDeleteIconBkColor, int keyboardKeyEnterBkColor, int keyboardKeyEnterIconColor, int keyboardKeySpaceBkColor, int keyboardKeyPressedColor, int keyboardHintStartColor, int keyboardHintEndColor,
                String keyboardBkImage, int keyboardPanelBkColor, int keyboardDialogBkColor, int keyboardHintTextColor, Bitmap keyboardBkImageBitmap, int keyboardBkImageBitmapColor, int keyboardKeyTextShadowColor,
                String demoImage, Bitmap demoImageBitmap, StateImages keyboardKeyBk, StateImages keyboardKeyFunctionalBk, StateImages keyboardKeyShiftBk, StateImages keyboardKeyDeleteBk, StateImages keyboardKeySpaceBk, StateImages keyboardKeyEnterBk, StateImages keyboardMoreKeysBk, StateImages keyboardMoreKeysKeyBk, StateImages keyboardPreviewBk,
                boolean keyboardHorizontalCenter, int keyboardSettingPanelMaskColor, int keyboardSettingPanelIconColor, int keyboardSettingPanelIconColorSelected, int keyboardPreviewTextColor, int suggestTextColor, int suggestHighlightTextColor, int spaceTextColor, int gestureTrailColor, int keyHintLetterColor, int functionalTextColor, int keyboardRightTopLabelTranVal,
                Drawable keyboardBk, Drawable keyboardBkSetting, Drawable keyboardBkSticker, Drawable keyboardBkGif, Drawable keyboardBkEmoji, Drawable keyboardBkSkin, Drawable keyboardMenuBarBK, Drawable keyboardSuggestBg, StateImages keyboardMoreBk, StateImages keyboardLanswitchBk, StateImages keyboardCommaBk, StateImages keyboardPeriodBk,
                Drawable keyboardShift, Drawable keyboardDeleteIconNormal, Drawable keyboardDeleteIconPressed, Drawable keyboardShifted, Drawable keyboardShiftedLocked, Drawable keyboardSearchIcon, Drawable keyboardReturnIcon, Drawable keyboardTabIcon, Drawable keyboardDoneIcon, Drawable keyboardSendIcon, Drawable keyboardGoIcon, Drawable keyboardNextIcon, Drawable keyboardPreviousIcon,
                List<String> forceUse) {

        this.type = type;
        this.version = version;
        this.id = id;
        this.name = name;
        this.logoResName = logoResName;
        this.menuBarSeparatorColor = menuBarSeparatorColor;
        this.menuBarBtnColor = menuBarBtnColor;
        this.menuBarBkColor = menuBarBkColor;
        this.menuBarBtnGiftColor = menuBarBtnGiftColor;
        this.menuBarBtnGiftDotColor = menuBarBtnGiftDotColor;

        this.keyboardBkColor = keyboardBkColor;
        this.keyboardMoreKeysBkColor = keyboardMoreKeysBkColor;
        this.keyboardGapColor = keyboardGapColor;
        this.keyboardKeyTextColor = keyboardKeyTextColor;

        this.keyboardKeyShiftIconColor = keyboardKeyShiftIconColor;
        this.keyboardKeyDeleteIconColor = keyboardKeyDeleteIconColor;
        this.keyboardKeyDeleteIconBkColor = keyboardKeyDeleteIconBkColor;
        this.keyboardKeyEnterBkColor = keyboardKeyEnterBkColor;
        this.keyboardKeyEnterIconColor = keyboardKeyEnterIconColor;

        this.keyboardKeySpaceBkColor = keyboardKeySpaceBkColor;
        this.keyboardKeyPressedColor = keyboardKeyPressedColor;
        this.keyboardHintStartColor = keyboardHintStartColor;
        this.keyboardHintEndColor = keyboardHintEndColor;
        this.keyboardBkImage = keyboardBkImage;

        this.keyboardPanelBkColor = keyboardPanelBkColor;
        this.keyboardDialogBkColor = keyboardDialogBkColor;
        this.keyboardHintTextColor = keyboardHintTextColor;


        this.keyboardBkImageBitmap = keyboardBkImageBitmap;
        this.keyboardBkImageBitmapColor = keyboardBkImageBitmapColor;
        this.keyboardKeyTextShadowColor = keyboardKeyTextShadowColor;
        this.demoImage = demoImage;
        this.demoImageBitmap = demoImageBitmap;

        this.keyboardKeyBk = keyboardKeyBk;
        this.keyboardKeyFunctionalBk = keyboardKeyFunctionalBk;
        this.keyboardKeyShiftBk = keyboardKeyShiftBk;
        this.keyboardKeyDeleteBk = keyboardKeyDeleteBk;
        this.keyboardKeySpaceBk = keyboardKeySpaceBk;
        this.keyboardKeyEnterBk = keyboardKeyEnterBk;
        this.keyboardMoreKeysBk = keyboardMoreKeysBk;
        this.keyboardMoreKeysKeyBk = keyboardMoreKeysKeyBk;
        this.keyboardPreviewBk = keyboardPreviewBk;

        this.keyboardHorizontalCenter = keyboardHorizontalCenter;
        this.keyboardSettingPanelMaskColor = keyboardSettingPanelMaskColor;
        this.keyboardSettingPanelIconColor = keyboardSettingPanelIconColor;
        this.keyboardSettingPanelIconColorSelected = keyboardSettingPanelIconColorSelected;
        this.keyboardPreviewTextColor = keyboardPreviewTextColor;
        this.suggestTextColor = suggestTextColor;
        this.suggestHighlightTextColor = suggestHighlightTextColor;
        this.spaceTextColor = spaceTextColor;
        this.gestureTrailColor = gestureTrailColor;
        this.keyHintLetterColor = keyHintLetterColor;
        this.functionalTextColor = functionalTextColor;
        this.keyboardRightTopLabelTranVal = keyboardRightTopLabelTranVal;
        this.keyboardBk = keyboardBk;
        this.keyboardBkSetting = keyboardBkSetting;
        this.keyboardBkSticker = keyboardBkSticker;
        this.keyboardBkGif = keyboardBkGif;
        this.keyboardBkEmoji = keyboardBkEmoji;
        this.keyboardBkSkin = keyboardBkSkin;
        this.keyboardMenuBarBK = keyboardMenuBarBK;
        this.keyboardSuggestBg = keyboardSuggestBg;
        this.keyboardMoreBk = keyboardMoreBk;
        this.keyboardLanswitchBk = keyboardLanswitchBk;
        this.keyboardCommaBk = keyboardCommaBk;
        this.keyboardPeriodBk = keyboardPeriodBk;

        this.keyboardShift = keyboardShift;
        this.keyboardDeleteIconNormal = keyboardDeleteIconNormal;
        this.keyboardDeleteIconPressed = keyboardDeleteIconPressed;
        this.keyboardShifted = keyboardShifted;
        this.keyboardShiftedLocked = keyboardShiftedLocked;
        this.keyboardSearchIcon = keyboardSearchIcon;

        this.keyboardReturnIcon = keyboardReturnIcon;
        this.keyboardTabIcon = keyboardTabIcon;
        this.keyboardDoneIcon = keyboardDoneIcon;
        this.keyboardSendIcon = keyboardSendIcon;
        this.keyboardGoIcon = keyboardGoIcon;
        this.keyboardNextIcon = keyboardNextIcon;
        this.keyboardPreviousIcon = keyboardPreviousIcon;

        this.forceUse = forceUse;
    }

    /**
     * Reads the identity from the same object as the properties. type must therefore be an int and
     * id a string in that object, or a JSONException is thrown.
     */
    public SkinPackage(JSONObject json) throws JSONException {
        this(json.getInt("type"), json.getString("id"), json);
    }

    /**
     * Parses properties without touching any image data: all bitmaps, StateImages and drawables
     * stay null. Keys read with getString are required and throw JSONException when missing. Keys
     * read with optString fall back to the shown defaults, which parseColor then converts.
     */
    public SkinPackage(int type, String id, JSONObject property) throws JSONException {
        this.type = type;
        this.version = property.optInt("version", 0);
        this.id = id;
        this.name = property.getString("name");
        this.logoResName = property.getString("logoResName");
        this.menuBarSeparatorColor = parseColor(property.getString("menuBarSeparatorColor"));
        this.menuBarBtnColor = parseColor(property.getString("menuBarBtnColor"));
        this.menuBarBkColor = parseColor(property.getString("menuBarBkColor"));
        this.menuBarBtnGiftColor = parseColor(property.getString("menuBarBtnGiftColor"));
        this.menuBarBtnGiftDotColor = parseColor(property.getString("menuBarBtnGiftDotColor"));

        this.keyboardBkColor = parseColor(property.getString("keyboardBkColor"));
        // The default is keyboardBkColor turned back into text by toHexColor, so a missing key
        // copies the background color. This is why keyboardBkColor must be set on the line before.
        this.keyboardMoreKeysBkColor = parseColor(property.optString("keyboardMoreKeysBkColor", toHexColor(this.keyboardBkColor)));
        this.keyboardGapColor = parseColor(property.getString("keyboardGapColor"));
        this.keyboardKeyTextColor = parseColor(property.getString("keyboardKeyTextColor"));

        this.keyboardKeyShiftIconColor = parseColor(property.getString("keyboardKeyShiftIconColor"));
        this.keyboardKeyDeleteIconColor = parseColor(property.getString("keyboardKeyDeleteIconColor"));

        this.keyboardKeyDeleteIconBkColor = parseColor(property.getString("keyboardKeyDeleteIconBkColor"));
        this.keyboardKeyEnterBkColor = parseColor(property.getString("keyboardKeyEnterBkColor"));
        this.keyboardKeyEnterIconColor = parseColor(property.getString("keyboardKeyEnterIconColor"));

        this.keyboardKeySpaceBkColor = parseColor(property.getString("keyboardKeySpaceBkColor"));
        this.keyboardKeyPressedColor = parseColor(property.getString("keyboardKeyPressedColor"));
        this.keyboardHintStartColor = parseColor(property.getString("keyboardHintStartColor"));
        this.keyboardHintEndColor = parseColor(property.getString("keyboardHintEndColor"));

        this.keyboardBkImage = property.getString("keyboardBkImage");

        // "#000000" parses to opaque black, while the "#00000000" defaults below parse to 0, which
        // is fully transparent.
        this.keyboardPanelBkColor = parseColor(property.optString("keyboardPanelBkColor", "#000000"));
        this.keyboardDialogBkColor = parseColor(property.optString("keyboardDialogBkColor", "#00000000"));
        this.keyboardHintTextColor = parseColor(property.optString("keyboardHintTextColor", "#00000000"));

        this.keyboardBkImageBitmap = null;
        this.keyboardBkImageBitmapColor = 0;
        this.keyboardKeyTextShadowColor = parseColor(property.optString("keyboardKeyTextShadowColor", "#00000000"));
        // optString with a null default keeps the field null when the key is missing.
        this.demoImage = property.optString("demoImage", null);
        this.demoImageBitmap = null;

        this.keyboardKeyBk = null;
        this.keyboardKeyFunctionalBk = null;
        this.keyboardKeyShiftBk = null;
        this.keyboardKeyDeleteBk = null;
        this.keyboardKeySpaceBk = null;
        this.keyboardKeyEnterBk = null;
        this.keyboardMoreKeysBk = null;
        this.keyboardMoreKeysKeyBk = null;
        this.keyboardPreviewBk = null;

        this.keyboardHorizontalCenter = property.optBoolean("keyboardHorizontalCenter", false);
        this.keyboardSettingPanelMaskColor = parseColor(property.optString("keyboardSettingPanelMaskColor", "#00000000"));
        this.keyboardSettingPanelIconColor = parseColor(property.optString("keyboardSettingPanelIconColor", "#00000000"));
        this.keyboardSettingPanelIconColorSelected = parseColor(property.optString("keyboardSettingPanelIconColorSelected", "#00000000"));
        this.keyboardPreviewTextColor = parseColor(property.optString("keyboardPreviewTextColor", "#00000000"));
        // "#ffffffff" is opaque white.
        this.suggestTextColor = parseColor(property.optString("suggestTextColor", "#ffffffff"));
        this.suggestHighlightTextColor = parseColor(property.optString("suggestHighlightTextColor", "#ffffffff"));
        this.spaceTextColor = parseColor(property.optString("spaceTextColor", "#ffffffff"));
        this.gestureTrailColor = parseColor(property.optString("spaceTextColor", "#ffffffff"));
        this.keyHintLetterColor = 0;
        this.functionalTextColor = 0;
        this.keyboardRightTopLabelTranVal = 0;
        this.keyboardBk = null;
        this.keyboardBkSetting = null;
        this.keyboardBkSticker = null;
        this.keyboardBkGif = null;
        this.keyboardBkEmoji = null;
        this.keyboardBkSkin = null;
        this.keyboardMenuBarBK = null;
        this.keyboardSuggestBg = null;
        this.keyboardMoreBk = null;
        this.keyboardLanswitchBk = null;
        this.keyboardCommaBk = null;
        this.keyboardPeriodBk = null;

        this.keyboardShift = null;
        this.keyboardDeleteIconNormal = null;
        this.keyboardDeleteIconPressed = null;
        this.keyboardShifted = null;
        this.keyboardShiftedLocked = null;
        this.keyboardSearchIcon = null;

        this.keyboardReturnIcon = null;
        this.keyboardTabIcon = null;
        this.keyboardDoneIcon = null;
        this.keyboardSendIcon = null;
        this.keyboardGoIcon = null;
        this.keyboardNextIcon = null;
        this.keyboardPreviousIcon = null;

        // A missing key gives null through parseForceUse.
        this.forceUse = parseForceUse(property.optString("forceUse", null));
    }

    /**
     * Reads a positional record. type and id come from the caller, and values[2] through
     * values[22] are required: a shorter array throws ArrayIndexOutOfBoundsException. Later
     * positions are optional and are checked against the array length. No bitmaps or drawables are
     * loaded.
     */
    public SkinPackage(int type, String id, String[] values) {

        this.type = type;
        this.version = 1;
        this.id = id;
        this.name = values[2];
        this.logoResName = values[3];
        // Required colors go through parseColor, so an empty cell gives 0 and an unreadable one
        // throws IllegalArgumentException from Color.parseColor.
        this.menuBarSeparatorColor = parseColor(values[4]);
        this.menuBarBtnColor = parseColor(values[5]);
        this.menuBarBkColor = parseColor(values[6]);
        this.menuBarBtnGiftColor = parseColor(values[7]);
        this.menuBarBtnGiftDotColor = parseColor(values[8]);

        this.keyboardGapColor = parseColor(values[9]);

        this.keyboardKeyShiftIconColor = parseColor(values[10]);
        this.keyboardKeyDeleteIconColor = parseColor(values[11]);

        this.keyboardKeyDeleteIconBkColor = parseColor(values[12]);
        this.keyboardKeyEnterBkColor = parseColor(values[13]);
        this.keyboardKeyEnterIconColor = parseColor(values[14]);

        this.keyboardKeySpaceBkColor = parseColor(values[15]);

        // The positions do not follow field order: the background color sits at 16, after the key
        // colors.
        this.keyboardBkColor = parseColor(values[16]);
        this.keyboardMoreKeysBkColor = parseColor(values[17]);
        this.keyboardKeyTextColor = parseColor(values[18]);
        this.keyboardKeyPressedColor = parseColor(values[19]);

        this.keyboardHintStartColor = parseColor(values[20]);
        this.keyboardHintEndColor = parseColor(values[21]);

        // Taken as given, without trimming.
        this.keyboardBkImage = values[22];
        // Unlike the fields below, a missing position here still gives opaque black rather than 0.
        // An empty cell, or one that is neither "#" hex nor a decimal number, also falls back to
        // "#000000".
        this.keyboardPanelBkColor = values.length > 23 ? parseColorOr(values[23], "#000000") : parseColor("#000000");
        // Example: an array of length 24 has no index 24, so the field is 0; a cell of "-16777216"
        // would parse to opaque black.
        this.keyboardDialogBkColor = values.length > 24 ? parseColorOr(values[24], "#00000000") : 0;
        this.keyboardHintTextColor = values.length > 25 ? parseColorOr(values[25], "#00000000") : 0;

        this.keyboardBkImageBitmap = null;
        // Read from the record rather than computed, since this path has no bitmap to average.
        this.keyboardBkImageBitmapColor = values.length > 26 ? parseColorOr(values[26], "#00000000") : 0;

        this.keyboardKeyTextShadowColor = values.length > 27 ? parseColorOr(values[27], "#00000000") : 0;

        this.demoImage = null;
        this.demoImageBitmap = null;

        this.keyboardKeyBk = null;
        this.keyboardKeyFunctionalBk = null;
        this.keyboardKeyShiftBk = null;
        this.keyboardKeyDeleteBk = null;
        this.keyboardKeySpaceBk = null;
        this.keyboardKeyEnterBk = null;
        this.keyboardMoreKeysBk = null;
        this.keyboardMoreKeysKeyBk = null;
        this.keyboardPreviewBk = null;

        this.keyboardSettingPanelMaskColor = values.length > 28 ? parseColorOr(values[28], "#00000000") : 0;
        this.keyboardSettingPanelIconColor = values.length > 29 ? parseColorOr(values[29], "#00000000") : 0;
        this.keyboardSettingPanelIconColorSelected = values.length > 30 ? parseColorOr(values[30], "#00000000") : 0;
        this.keyboardPreviewTextColor = values.length > 35 ? parseColorOr(values[31], "#ffffffff") : 0;
        this.suggestTextColor = values.length > 34 ? parseColorOr(values[26], "#ffffffff") : 0;
        this.suggestHighlightTextColor = values.length > 26 ? parseColorOr(values[26], "#00000000") : 0;
        this.spaceTextColor = values.length > 26 ? parseColorOr(values[26], "#ffffffff") : 0;
        this.gestureTrailColor = values.length > 26 ? parseColorOr(values[26], "#ffffffff") : 0;
        this.keyboardBk = null;
        this.keyHintLetterColor = 0;
        this.functionalTextColor = 0;
        this.keyboardRightTopLabelTranVal = 0;
        this.keyboardBkSetting = null;
        this.keyboardBkSticker = null;
        this.keyboardBkGif = null;
        this.keyboardBkEmoji = null;
        this.keyboardBkSkin = null;
        this.keyboardMenuBarBK = null;
        this.keyboardSuggestBg = null;
        this.keyboardMoreBk = null;
        this.keyboardLanswitchBk = null;
        this.keyboardCommaBk = null;
        this.keyboardPeriodBk = null;

        this.keyboardDeleteIconNormal = null;
        this.keyboardDeleteIconPressed = null;
        this.keyboardShift = null;
        this.keyboardShifted = null;
        this.keyboardShiftedLocked = null;
        this.keyboardSearchIcon = null;
        this.keyboardReturnIcon = null;
        this.keyboardTabIcon = null;
        this.keyboardDoneIcon = null;
        this.keyboardSendIcon = null;
        this.keyboardGoIcon = null;
        this.keyboardNextIcon = null;
        this.keyboardPreviousIcon = null;

        // Example: a cell "a|b" at index 33 gives the list [a, b]; an array of 33 or fewer values
        // gives null.
        this.forceUse = parseForceUse(values.length > 33 ? values[33] : null);
        // Only a trimmed "true" or "false", in any letter case, changes the value; anything else
        // leaves it false.
        this.keyboardHorizontalCenter = values.length > 34 ? parseBoolean(values[34], false) : false;
    }

    /**
     * type and id are taken from the first two cells, trimmed; a non-numeric type throws
     * NumberFormatException.
     */
    public SkinPackage(String[] values) {
        this(Integer.parseInt(values[0].trim()), values[1].trim(), values);
    }

    /**
     * Loads a complete package from a zip: meta.json, read as UTF-8, holds the properties and
     * names the image entries, which are decoded into bitmaps, StateImages and drawables.
     * Properties follow the same required and optional keys as the JSON constructor. An
     * IOException or JSONException propagates and no object is built; load turns that into a null
     * result.
     */
    public SkinPackage(int type, String id, File file) throws IOException, JSONException {
        this.type = type;
        this.id = id;
        InputStream is_property = null;
        InputStream is = null;
        ZipFile zipFile = null;
        try {
            LOG.debug("parse start : " + file.getName());
            // The archive is opened for random access and is handed to IoUtils.closeQuietly in the
            // finally block on every exit.
            zipFile = new ZipFile(file);
            // meta.json has to be read first because it names every other entry.
            is_property = zipFile.getInputStream(zipFile.getEntry("meta.json"));
            String propertyString = StringUtils2.readString(is_property, "utf-8");
            JSONObject property = new JSONObject(propertyString);
            this.version = property.optInt("version", 0);
            this.name = property.getString("name");
            this.logoResName = property.getString("logoResName");
            this.menuBarSeparatorColor = parseColor(property.getString("menuBarSeparatorColor"));
            this.menuBarBtnColor = parseColor(property.getString("menuBarBtnColor"));
            this.menuBarBkColor = parseColor(property.getString("menuBarBkColor"));
            this.menuBarBtnGiftColor = parseColor(property.getString("menuBarBtnGiftColor"));
            this.menuBarBtnGiftDotColor = parseColor(property.getString("menuBarBtnGiftDotColor"));

            this.keyboardBkColor = parseColor(property.getString("keyboardBkColor"));
            // Same fallback as the JSON constructor: a missing key copies the background color via
            // toHexColor.
            this.keyboardMoreKeysBkColor = parseColor(property.optString("keyboardMoreKeysBkColor", toHexColor(this.keyboardBkColor)));
            this.keyboardGapColor = parseColor(property.getString("keyboardGapColor"));
            this.keyboardKeyTextColor = parseColor(property.getString("keyboardKeyTextColor"));

            this.keyboardKeyShiftIconColor = parseColor(property.getString("keyboardKeyShiftIconColor"));
            this.keyboardKeyDeleteIconColor = parseColor(property.getString("keyboardKeyDeleteIconColor"));

            this.keyboardKeyDeleteIconBkColor = parseColor(property.getString("keyboardKeyDeleteIconBkColor"));
            this.keyboardKeyEnterBkColor = parseColor(property.getString("keyboardKeyEnterBkColor"));
            this.keyboardKeyEnterIconColor = parseColor(property.getString("keyboardKeyEnterIconColor"));

            this.keyboardKeySpaceBkColor = parseColor(property.getString("keyboardKeySpaceBkColor"));
            this.keyboardKeyPressedColor = parseColor(property.getString("keyboardKeyPressedColor"));

            this.keyboardHintStartColor = parseColor(property.getString("keyboardHintStartColor"));
            this.keyboardHintEndColor = parseColor(property.getString("keyboardHintEndColor"));
            this.keyboardBkImage = property.getString("keyboardBkImage");

            this.keyboardPanelBkColor = parseColor(property.optString("keyboardPanelBkColor", "#000000"));
            this.keyboardDialogBkColor = parseColor(property.optString("keyboardDialogBkColor", "#00000000"));
            this.keyboardHintTextColor = parseColor(property.optString("keyboardHintTextColor", "#00000000"));

            is = StringUtils2.isEmpty(this.keyboardBkImage) ? null : zipFile.getInputStream(zipFile.getEntry(this.keyboardBkImage));
            // One stream variable is reused for every image and only the last one is closed
            // explicitly. The earlier streams close with the ZipFile, since closing a ZipFile
            // closes every stream it returned.
            this.keyboardBkImageBitmap = is == null ? null : BitmapFactory.decodeStream(is);
            // Computed after decoding, so a missing or undecodable background gives 0 here; the
            // debug line logs the value in hex.
            this.keyboardBkImageBitmapColor = averageColor(this.keyboardBkImageBitmap);
            LOG.debug("keyboardBkImageBitmapColor:" + toHexColor(this.keyboardBkImageBitmapColor));
            this.keyboardKeyTextShadowColor = parseColor(property.optString("keyboardKeyTextShadowColor", "#00000000"));

            this.demoImage = property.optString("demoImage", null);
            is = StringUtils2.isEmpty(this.demoImage) ? null : zipFile.getInputStream(zipFile.getEntry(this.demoImage));
            // An empty or missing demoImage leaves the bitmap null without opening anything.
            this.demoImageBitmap = is == null ? null : BitmapFactory.decodeStream(is);

            // Each optional JSON object names up to four entries in this same zip;
            // StateImages.load returns null when the object is absent.
            this.keyboardKeyBk = StateImages.load(property.optJSONObject("keyboardKeyBk"), zipFile);
            this.keyboardKeyFunctionalBk = StateImages.load(property.optJSONObject("keyboardKeyFunctionalBk"), zipFile);
            this.keyboardKeyShiftBk = StateImages.load(property.optJSONObject("keyboardKeyShiftBk"), zipFile);
            this.keyboardKeyDeleteBk = StateImages.load(property.optJSONObject("keyboardKeyDeleteBk"), zipFile);
            this.keyboardKeySpaceBk = StateImages.load(property.optJSONObject("keyboardKeySpaceBk"), zipFile);
            this.keyboardKeyEnterBk = StateImages.load(property.optJSONObject("keyboardKeyEnterBk"), zipFile);
            this.keyboardMoreKeysBk = StateImages.load(property.optJSONObject("keyboardMoreKeysBk"), zipFile);
            this.keyboardMoreKeysKeyBk = StateImages.load(property.optJSONObject("keyboardMoreKeysKeyBk"), zipFile);
            this.keyboardPreviewBk = StateImages.load(property.optJSONObject("keyboardPreviewBk"), zipFile);

            this.keyboardHorizontalCenter = property.optBoolean("keyboardHorizontalCenter", false);
            this.keyboardSettingPanelMaskColor = parseColor(property.optString("keyboardSettingPanelMaskColor", "#00000000"));
            this.keyboardSettingPanelIconColor = parseColor(property.optString("keyboardSettingPanelIconColor", "#00000000"));
            this.keyboardSettingPanelIconColorSelected = parseColor(property.optString("keyboardSettingPanelIconColorSelected", "#00000000"));
            this.keyboardPreviewTextColor = parseColor(property.optString("keyboardPreviewTextColor", "#00000000"));

            this.forceUse = parseForceUse(property.optString("forceUse", null));

            this.suggestTextColor = parseColor(property.optString("suggestTextColor", "#ffffffff"));
            this.suggestHighlightTextColor = parseColor(property.optString("suggestHighlightTextColor", "#ffffffff"));
            // This default has only six hex digits, so Color.parseColor gives it full alpha.
            this.gestureTrailColor = parseColor(property.optString("gestureTrailColor", "#80CBC4"));
            this.spaceTextColor = parseColor(property.optString("spaceTextColor", "#ffffffff"));
            this.keyHintLetterColor = parseColor(property.optString("keyHintLetterColor", "#ffffffff"));
            this.functionalTextColor = parseColor(property.optString("functionalTextColor", "#ffffffff"));
            // Read as a plain int with default 20, not through parseColor.
            this.keyboardRightTopLabelTranVal = property.optInt("keyboardRightTopLabelTranVal", 20);
            is = openEntry("", property, zipFile);
            this.keyboardBk = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardBkSetting", property, zipFile);
            // Each drawable below repeats one pattern: openEntry gives null when the key is absent
            // or empty; otherwise the entry is decoded and wrapped by toDrawable.
            this.keyboardBkSetting = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardBkSkin", property, zipFile);
            this.keyboardBkSkin = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardBkEmoji", property, zipFile);
            this.keyboardBkEmoji = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardBkSticker", property, zipFile);
            this.keyboardBkSticker = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardBkGif", property, zipFile);
            this.keyboardBkGif = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardMenuBarBK", property, zipFile);
            this.keyboardMenuBarBK = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardSuggestBg", property, zipFile);
            this.keyboardSuggestBg = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            // These four StateImages are loaded from the same zip as the key backgrounds, using
            // the same null-for-absent rule.
            this.keyboardMoreBk = StateImages.load(property.optJSONObject("keyboardMoreBk"), zipFile);
            this.keyboardLanswitchBk = StateImages.load(property.optJSONObject("keyboardLanswitchBk"), zipFile);
            this.keyboardCommaBk = StateImages.load(property.optJSONObject("keyboardCommaBk"), zipFile);
            this.keyboardPeriodBk = StateImages.load(property.optJSONObject("keyboardPeriodBk"), zipFile);

            is = openEntry("keyboardShift", property, zipFile);
            this.keyboardShift = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardShifted", property, zipFile);
            this.keyboardShifted = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardShiftedLocked", property, zipFile);
            this.keyboardShiftedLocked = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardSearchIcon", property, zipFile);
            this.keyboardSearchIcon = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardReturnIcon", property, zipFile);
            this.keyboardReturnIcon = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardTabIcon", property, zipFile);
            this.keyboardTabIcon = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardDoneIcon", property, zipFile);
            this.keyboardDoneIcon = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardSendIcon", property, zipFile);
            this.keyboardSendIcon = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardGoIcon", property, zipFile);
            this.keyboardGoIcon = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardNextIcon", property, zipFile);
            this.keyboardNextIcon = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardPreviousIcon", property, zipFile);
            this.keyboardPreviousIcon = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardDeleteIconNormal", property, zipFile);
            this.keyboardDeleteIconNormal = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

            is = openEntry("keyboardDeleteIconPressed", property, zipFile);
            this.keyboardDeleteIconPressed = is == null ? null : toDrawable(BitmapFactory.decodeStream(is));

        } finally {
            // The streams and the archive are passed to IoUtils.closeQuietly whether parsing
            // succeeded or threw.
            IoUtils.closeQuietly(is_property);
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly((Object) zipFile);
        }

    }

    /**
     * String.split takes a regex, so the pipe is escaped. Example: "a|b" gives [a, b], "a||b"
     * gives [a, , b], and "a|" gives [a] because split drops trailing empty strings. Null or empty
     * input gives null rather than an empty list.
     */
    public static List<String> parseForceUse(String value) {
        return (StringUtils2.isEmpty(value)) ? null : Collections.unmodifiableList(Arrays.asList(value.split("\\|")));
    }


    /**
     * Compares content, not identity. type and id are left out, since sameId covers those, and so
     * are bitmaps, drawables and the colors after keyboardPreviewTextColor. Two packages with the
     * same property values but different ids therefore compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SkinPackage) {
            SkinPackage p = (SkinPackage) o;
            return this.version == p.version
                    && StringUtils2.isEqual(this.name, p.name)
                    && StringUtils2.isEqual(this.logoResName, p.logoResName)
                    && this.menuBarSeparatorColor == p.menuBarSeparatorColor
                    && this.menuBarBtnColor == p.menuBarBtnColor
                    && this.menuBarBkColor == p.menuBarBkColor
                    && this.menuBarBtnGiftColor == p.menuBarBtnGiftColor
                    && this.menuBarBtnGiftDotColor == p.menuBarBtnGiftDotColor
                    && this.keyboardBkColor == p.keyboardBkColor
                    && this.keyboardMoreKeysBkColor == p.keyboardMoreKeysBkColor
                    && this.keyboardGapColor == p.keyboardGapColor
                    && this.keyboardKeyTextColor == p.keyboardKeyTextColor
                    && this.keyboardKeyShiftIconColor == p.keyboardKeyShiftIconColor
                    && this.keyboardKeyDeleteIconColor == p.keyboardKeyDeleteIconColor
                    && this.keyboardKeyDeleteIconBkColor == p.keyboardKeyDeleteIconBkColor
                    && this.keyboardKeyEnterBkColor == p.keyboardKeyEnterBkColor
                    && this.keyboardKeyEnterIconColor == p.keyboardKeyEnterIconColor
                    && this.keyboardKeySpaceBkColor == p.keyboardKeySpaceBkColor
                    && this.keyboardKeyPressedColor == p.keyboardKeyPressedColor
                    && this.keyboardHintStartColor == p.keyboardHintStartColor
                    && this.keyboardHintEndColor == p.keyboardHintEndColor
                    && StringUtils2.isEqual(this.keyboardBkImage, p.keyboardBkImage)

                    && this.keyboardPanelBkColor == p.keyboardPanelBkColor
                    && this.keyboardDialogBkColor == p.keyboardDialogBkColor
                    && this.keyboardHintTextColor == p.keyboardHintTextColor

                    && this.keyboardKeyTextShadowColor == p.keyboardKeyTextShadowColor
                    && StringUtils2.isEqual(this.demoImage, p.demoImage)

                    && StateImages.equalImages(this.keyboardKeyBk, p.keyboardKeyBk)
                    && StateImages.equalImages(this.keyboardKeyFunctionalBk, p.keyboardKeyFunctionalBk)
                    && StateImages.equalImages(this.keyboardKeyShiftBk, p.keyboardKeyShiftBk)
                    && StateImages.equalImages(this.keyboardKeyDeleteBk, p.keyboardKeyDeleteBk)
                    && StateImages.equalImages(this.keyboardKeySpaceBk, p.keyboardKeySpaceBk)
                    && StateImages.equalImages(this.keyboardKeyEnterBk, p.keyboardKeyEnterBk)
                    && StateImages.equalImages(this.keyboardMoreKeysBk, p.keyboardMoreKeysBk)
                    && StateImages.equalImages(this.keyboardMoreKeysKeyBk, p.keyboardMoreKeysKeyBk)
                    && StateImages.equalImages(this.keyboardPreviewBk, p.keyboardPreviewBk)

                    && this.keyboardHorizontalCenter == p.keyboardHorizontalCenter
                    && this.keyboardSettingPanelMaskColor == p.keyboardSettingPanelMaskColor
                    && this.keyboardSettingPanelIconColor == p.keyboardSettingPanelIconColor
                    && this.keyboardSettingPanelIconColorSelected == p.keyboardSettingPanelIconColorSelected
                    && this.keyboardPreviewTextColor == p.keyboardPreviewTextColor
                    && CollectionUtils.isEqual(this.forceUse, p.forceUse);
        } else {
            return false;
        }
    }

    /**
     * Uses the application's Resources from the app singleton, so the drawable is scaled for the
     * device's display.
     */
    public Drawable toDrawable(Bitmap bmp) {
        Resources res = MainApp.getInstance().getResources();
        return new BitmapDrawable(res, bmp);
    }

    /**
     * Reads the entry name from the property under key. A missing or empty value returns null
     * without touching the zip, so callers treat null as no image.
     */
    public InputStream openEntry(String key, JSONObject property, ZipFile zipFile) throws IOException {
        return StringUtils2.isEmpty(property.optString(key, null)) ? null : zipFile.getInputStream(zipFile.getEntry(property.optString(key)));
    }

    /**
     * Builds the meta.json form that the JSON and zip constructors read back. Most colors are
     * written as hex text by toHexColor. The setting-panel, preview and suggest colors are written
     * as ints, which still parse back because parseColor accepts decimal text. Any exception
     * returns null, which makes encodeToFile fail.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // type and id are included so the single-object JSON constructor can read them back.
            json.put("type", this.type);
            json.put("version", this.version);
            json.put("id", this.id);
            json.put("name", this.name);
            json.put("logoResName", this.logoResName);

            json.put("menuBarSeparatorColor", toHexColor(this.menuBarSeparatorColor));
            json.put("menuBarBtnColor", toHexColor(this.menuBarBtnColor));
            json.put("menuBarBkColor", toHexColor(this.menuBarBkColor));
            json.put("menuBarBtnGiftColor", toHexColor(this.menuBarBtnGiftColor));
            json.put("menuBarBtnGiftDotColor", toHexColor(this.menuBarBtnGiftDotColor));

            json.put("keyboardBkColor", toHexColor(this.keyboardBkColor));
            json.put("keyboardMoreKeysBkColor", toHexColor(this.keyboardMoreKeysBkColor));
            json.put("keyboardGapColor", toHexColor(this.keyboardGapColor));
            json.put("keyboardKeyTextColor", toHexColor(this.keyboardKeyTextColor));

            json.put("keyboardKeyShiftIconColor", toHexColor(this.keyboardKeyShiftIconColor));
            json.put("keyboardKeyDeleteIconColor", toHexColor(this.keyboardKeyDeleteIconColor));

            json.put("keyboardKeyDeleteIconBkColor", toHexColor(this.keyboardKeyDeleteIconBkColor));
            json.put("keyboardKeyEnterBkColor", toHexColor(this.keyboardKeyEnterBkColor));
            json.put("keyboardKeyEnterIconColor", toHexColor(this.keyboardKeyEnterIconColor));

            json.put("keyboardKeySpaceBkColor", toHexColor(this.keyboardKeySpaceBkColor));
            json.put("keyboardKeyPressedColor", toHexColor(this.keyboardKeyPressedColor));
            json.put("keyboardHintStartColor", toHexColor(this.keyboardHintStartColor));
            json.put("keyboardHintEndColor", toHexColor(this.keyboardHintEndColor));

            json.put("keyboardBkImage", this.keyboardBkImage);

            json.put("keyboardPanelBkColor", toHexColor(this.keyboardPanelBkColor));
            json.put("keyboardDialogBkColor", toHexColor(this.keyboardDialogBkColor));
            json.put("keyboardHintTextColor", toHexColor(this.keyboardHintTextColor));

            json.put("keyboardKeyTextShadowColor", toHexColor(this.keyboardKeyTextShadowColor));
            json.put("demoImage", this.demoImage);

            json.put("keyboardKeyBk", StateImages.toJson(this.keyboardKeyBk));
            json.put("keyboardKeyFunctionalBk", StateImages.toJson(this.keyboardKeyFunctionalBk));
            json.put("keyboardKeyShiftBk", StateImages.toJson(this.keyboardKeyShiftBk));
            json.put("keyboardKeyDeleteBk", StateImages.toJson(this.keyboardKeyDeleteBk));
            json.put("keyboardKeySpaceBk", StateImages.toJson(this.keyboardKeySpaceBk));
            json.put("keyboardKeyEnterBk", StateImages.toJson(this.keyboardKeyEnterBk));
            json.put("keyboardMoreKeysBk", StateImages.toJson(this.keyboardMoreKeysBk));
            json.put("keyboardMoreKeysKeyBk", StateImages.toJson(this.keyboardMoreKeysKeyBk));
            json.put("keyboardPreviewBk", StateImages.toJson(this.keyboardPreviewBk));
            json.put("keyboardHorizontalCenter", this.keyboardHorizontalCenter);
            json.put("keyboardSettingPanelMaskColor", this.keyboardSettingPanelMaskColor);
            json.put("keyboardSettingPanelIconColor", this.keyboardSettingPanelIconColor);
            json.put("keyboardSettingPanelIconColorSelected", this.keyboardSettingPanelIconColorSelected);
            json.put("keyboardPreviewTextColor", this.keyboardPreviewTextColor);
            json.put("suggestTextColor", this.suggestTextColor);
            json.put("suggestHighlightTextColor", this.suggestHighlightTextColor);

            json.put("forceUse", this.forceUse);

        } catch (Exception ignored) {
            json = null;
        }
        return json;
    }

    // Writes the package to a temporary file first and renames it over the target.
    public boolean encodeToFile(String path) {
        // Returns true only when the whole zip was written and the rename succeeded. Any Throwable
        // is logged and gives false: for example a path with no parent directory, where
        // getParentFile returns null, or a null result from toJson.
        File file = new File(path);
        File tmpFile = new File(path + ".tmp");
        ZipOutputStream os = null;
        try {
            file.getParentFile().mkdirs();
            os = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));
            // meta.json is written first, then the background and demo images, then the images of
            // each key StateImages that is set.
            os.putNextEntry(new ZipEntry("meta.json"));
            os.write(toJson().toString().getBytes("utf-8"));
            // An image is written only when it has both an entry name and a decoded bitmap. A
            // package built from JSON alone therefore produces a zip holding meta.json only.
            if (!StringUtils2.isEmpty(this.keyboardBkImage) && this.keyboardBkImageBitmap != null) {
                os.putNextEntry(new ZipEntry(this.keyboardBkImage));
                this.keyboardBkImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            if (!StringUtils2.isEmpty(this.demoImage) && this.demoImageBitmap != null) {
                os.putNextEntry(new ZipEntry(this.demoImage));
                this.demoImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            // If two image sets share an entry name, the second putNextEntry throws and the whole
            // call returns false.
            if (this.keyboardKeyBk != null) {
                this.keyboardKeyBk.writeImages(os);
            }
            if (this.keyboardKeyFunctionalBk != null) {
                this.keyboardKeyFunctionalBk.writeImages(os);
            }
            if (this.keyboardKeyShiftBk != null) {
                this.keyboardKeyShiftBk.writeImages(os);
            }
            if (this.keyboardKeyDeleteBk != null) {
                this.keyboardKeyDeleteBk.writeImages(os);
            }
            if (this.keyboardKeySpaceBk != null) {
                this.keyboardKeySpaceBk.writeImages(os);
            }
            if (this.keyboardKeyEnterBk != null) {
                this.keyboardKeyEnterBk.writeImages(os);
            }
            if (this.keyboardMoreKeysBk != null) {
                this.keyboardMoreKeysBk.writeImages(os);
            }
            if (this.keyboardMoreKeysKeyBk != null) {
                this.keyboardMoreKeysKeyBk.writeImages(os);
            }
            if (this.keyboardPreviewBk != null) {
                this.keyboardPreviewBk.writeImages(os);
            }
            // Closing before the rename flushes the buffer and writes the zip's central directory;
            // an archive renamed before closing would be incomplete.
            os.close();
            return tmpFile.renameTo(file);
        } catch (Throwable e) {
            LOG.warn("encodeToFile: ", e);
            return false;
        } finally {
            IoUtils.closeQuietly(os);
            // This runs after a successful rename too, when the temporary path no longer names a
            // file.
            FileHelper.delete(tmpFile);
        }
    }

    /**
     * Averages each ARGB channel separately over every pixel, using long sums so large images
     * cannot overflow. Example: one pixel 0xFF000000 and one 0xFFFFFFFF give color sums of 255
     * over 2 pixels, which integer division turns into 127 per color channel with alpha 255, i.e.
     * 0xFF7F7F7F. A null bitmap gives 0.
     */
    public static int averageColor(Bitmap bitmap) {
        int color = 0;
        if (bitmap != null) {
            int bitmapW = bitmap.getWidth();
            int bitmapH = bitmap.getHeight();
            int totalPixels = bitmapW * bitmapH;

            int[] pixels = new int[totalPixels];

            // Copies all pixels into one array with a stride equal to the width, so every pixel is
            // visited exactly once by the loop.
            bitmap.getPixels(pixels, 0, bitmapW, 0, 0, bitmapW, bitmapH);

            long totalAlpha = 0, totalRed = 0, totalGreen = 0, totalBlue = 0;

            for (int i = 0; i < totalPixels; i++) {
                // Alpha uses an unsigned shift because the top bit of a pixel int is its sign; the
                // other channels are masked first, so a signed shift is enough for them.
                int alpha = (pixels[i] & 0xff000000) >>> 24;
                int red = (pixels[i] & 0x00ff0000) >> 16;
                int green = (pixels[i] & 0x0000ff00) >> 8;
                int blue = (pixels[i] & 0x000000ff) >> 0;

                // Each pixel counts equally whatever its alpha, so transparent pixels still pull
                // the color channels toward their stored values.
                totalAlpha += alpha;
                totalRed += red;
                totalGreen += green;
                totalBlue += blue;
            }

            // Integer division truncates, so each average rounds down.
            int averageAlpha = (int) (totalAlpha / totalPixels);
            int averageRed = (int) (totalRed / totalPixels);
            int averageGreen = (int) (totalGreen / totalPixels);
            int averageBlue = (int) (totalBlue / totalPixels);

            color = Color.argb(averageAlpha, averageRed, averageGreen, averageBlue);
        }
        return color;
    }

    /**
     * Identity check only: same type and same id, whatever the content; equals covers content.
     */
    public boolean sameId(Object p) {
        return p instanceof SkinPackage && this.type == ((SkinPackage) p).type
                && StringUtils2.isEqual(this.id, ((SkinPackage) p).id);
    }

    /**
     * Text starting with "#" goes to Color.parseColor. Other text is first tried as a decimal long
     * and narrowed to int, so "4278190080" becomes 0xFF000000, opaque black. Text that is not a
     * number, such as a color name, is passed to Color.parseColor, which throws
     * IllegalArgumentException for names it does not know. Null or empty input gives 0.
     */
    public static int parseColor(String value) {
        int c = 0;
        if (value != null && value.length() != 0) {
            if (value.startsWith("#")) {
                c = Color.parseColor(value);
            } else {
                try {
                    c = (int) Long.parseLong(value);
                } catch (Exception ignored) {
                    c = Color.parseColor(value);
                }
            }
        }
        return c;
    }

    /**
     * Works like parseColor, except that empty input or non-numeric text without "#" falls back to
     * def. A value starting with "#" still goes straight to Color.parseColor and can throw.
     */
    public static int parseColorOr(String value, String def) {
        int c = 0;
        if (value == null || value.length() == 0) {
            c = parseColor(def);
        } else {
            if (value.startsWith("#")) {
                c = Color.parseColor(value);
            } else {
                try {
                    c = (int) Long.parseLong(value);
                } catch (Exception ignored) {
                    c = parseColor(def);
                }
            }
        }
        return c;
    }

    /**
     * Finds a package by the same type-and-id rule as sameId, skipping null entries. Returns the
     * first match, or -1 for a null list, a null p or no match.
     */
    public static int indexOf(List<SkinPackage> list, SkinPackage p) {
        if (p != null && list != null) {
            for (int i = 0; i < list.size(); i++) {
                SkinPackage e = list.get(i);
                if (e != null && e.type == p.type && StringUtils2.isEqual(e.id, p.id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Pads Integer.toHexString to eight digits using hexPadding, indexed by the number of missing
     * digits. Example: 0 gives "0", padded with seven zeros to "#00000000". A color with nonzero
     * alpha already has eight digits and gets no padding.
     */
    public static String toHexColor(int color) {
        String hex = Integer.toHexString(color);
        hex = hexPadding[8 - hex.length()] + hex;
        return "#" + (hex.startsWith("FF") ? hex.substring(2) : hex);
    }

    /**
     * DENSITY_HIGH is 240 dpi, so a 160 or 240 dpi screen counts as low density and a 320 dpi
     * screen does not.
     */
    static boolean isLowDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH;
    }

    /**
     * Index n holds n zeros. toHexString yields 1 to 8 digits, so toHexColor uses only indexes 0
     * through 7.
     */
    static final String[] hexPadding = new String[]{"", "0", "00", "000", "0000", "00000", "000000", "0000000", "00000000", "000000000"};

    /**
     * Wraps the zip constructor and returns null on any failure, including missing entries, bad
     * JSON and out-of-memory errors, since Throwable is caught. Callers must check for null.
     */
    public static SkinPackage load(int type, String id, File skinPackageFile) {
        SkinPackage skinPackage = null;
        try {
            skinPackage = new SkinPackage(type, id, skinPackageFile);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return skinPackage;
    }


    /**
     * False when the package has no forceUse list; otherwise an exact, case-sensitive token match.
     */
    public boolean hasForceUse(String forceUse) {
        return this.forceUse != null && this.forceUse.contains(forceUse);
    }

    /**
     * Trims and ignores case, so " TRUE " gives true. Null, empty input, and values other than
     * true or false, such as "yes" or "1", return _default.
     */
    public static boolean parseBoolean(String value, boolean _default) {
        boolean ret = _default;
        if (value == null || value.length() == 0) {
            return ret;
        }
        if (value.trim().equalsIgnoreCase("false")) {
            ret = false;
        } else if (value.trim().equalsIgnoreCase("true")) {
            ret = true;
        }
        return ret;
    }


    /**
     * Mutable copy of the SkinPackage fields, used to derive a changed package: start from an
     * existing one, call setters, then build. Reference fields such as bitmaps, drawables and
     * StateImages are shared with the source, not copied.
     */
    public static class Builder {
        private int type;
        private int version;
        private String id;
        private String name;
        private String logoResName;

        private int menuBarSeparatorColor;
        private int menuBarBtnColor;
        private int menuBarBkColor;
        private int menuBarBtnGiftColor;
        private int menuBarBtnGiftDotColor;

        private int keyboardGapColor;
        private int keyboardBkColor;

        private int keyboardKeyShiftIconColor;
        private int keyboardKeyTextColor;
        private int keyboardMoreKeysBkColor;

        private int keyboardKeyDeleteIconColor;
        private int keyboardKeyDeleteIconBkColor;
        private int keyboardKeyEnterBkColor;
        private int keyboardKeyEnterIconColor;

        private int keyboardKeySpaceBkColor;

        private int keyboardKeyPressedColor;
        private int keyboardHintStartColor;
        private int keyboardHintEndColor;

        private String keyboardBkImage;

        private int keyboardPanelBkColor;
        private int keyboardDialogBkColor;
        private int keyboardHintTextColor;


        private Bitmap keyboardBkImageBitmap;
        private int keyboardBkImageBitmapColor;
        private int keyboardKeyTextShadowColor;
        private String demoImage;
        private Bitmap demoImageBitmap;

        private StateImages keyboardKeyBk;
        private StateImages keyboardKeyFunctionalBk;
        private StateImages keyboardKeyDeleteBk;
        private StateImages keyboardKeyShiftBk;
        private StateImages keyboardKeySpaceBk;
        private StateImages keyboardKeyEnterBk;
        private StateImages keyboardMoreKeysBk;
        private StateImages keyboardPreviewBk;
        private StateImages keyboardMoreKeysKeyBk;
        private boolean keyboardHorizontalCenter;
        private int keyboardSettingPanelMaskColor;
        private int keyboardSettingPanelIconColor;
        private int keyboardSettingPanelIconColorSelected;
        private int keyboardPreviewTextColor;
        private int suggestTextColor;
        private int suggestHighlightTextColor;
        private int spaceTextColor;
        private int gestureTrailColor;
        /**
         * Feeds the keyHintLetterColor field of the built package.
         */
        private int keyHintLetterColorValue;
        private int functionalTextColor;
        private int keyboardRightTopLabelTranVal;

        private Drawable keyboardBk;
        private Drawable keyboardBkSetting;
        private Drawable keyboardBkSticker;
        private Drawable keyboardBkEmoji;
        private Drawable keyboardBkGif;
        private Drawable keyboardBkSkin;
        private Drawable keyboardMenuBarBK;
        private Drawable keyboardBkDrawable;
        private StateImages keyboardMoreBk;
        private StateImages keyboardLanswitchBk;
        private StateImages keyboardCommaBk;
        private StateImages keyboardPeriodBk;

        private Drawable keyboardShift;
        private Drawable keyboardDeleteIconNormal;
        private Drawable keyboardDeleteIconPressed;
        private Drawable keyboardShifted;
        private Drawable keyboardShiftedLocked;
        private Drawable keyboardSearchIcon;

        private Drawable keyboardReturnIcon;
        private Drawable keyboardTabIcon;
        private Drawable keyboardDoneIcon;
        private Drawable keyboardSendIcon;
        private Drawable keyboardGoIcon;
        private Drawable keyboardNextIcon;
        private Drawable keyboardPreviousIcon;

        private List<String> forceUse;

        /**
         * Starts with every field 0, false or null. Unlike the no-argument SkinPackage,
         * keyboardHorizontalCenter is false here and id and name are null.
         */
        public Builder() {
        }

        /**
         * Copies field by field; forceUse keeps the same unmodifiable list instance.
         */
        public Builder(SkinPackage skinPackage) {
            this.type = skinPackage.type;
            this.version = skinPackage.version;
            this.id = skinPackage.id;
            this.name = skinPackage.name;
            this.logoResName = skinPackage.logoResName;
            this.menuBarSeparatorColor = skinPackage.menuBarSeparatorColor;
            this.menuBarBtnColor = skinPackage.menuBarBtnColor;
            this.menuBarBkColor = skinPackage.menuBarBkColor;
            this.menuBarBtnGiftColor = skinPackage.menuBarBtnGiftColor;
            this.menuBarBtnGiftDotColor = skinPackage.menuBarBtnGiftDotColor;

            this.keyboardGapColor = skinPackage.keyboardGapColor;
            this.keyboardBkColor = skinPackage.keyboardBkColor;
            this.keyboardMoreKeysBkColor = skinPackage.keyboardMoreKeysBkColor;
            this.keyboardKeyShiftIconColor = skinPackage.keyboardKeyShiftIconColor;
            this.keyboardKeyTextColor = skinPackage.keyboardKeyTextColor;

            this.keyboardKeyDeleteIconColor = skinPackage.keyboardKeyDeleteIconColor;
            this.keyboardKeyDeleteIconBkColor = skinPackage.keyboardKeyDeleteIconBkColor;
            this.keyboardKeyEnterBkColor = skinPackage.keyboardKeyEnterBkColor;
            this.keyboardKeyEnterIconColor = skinPackage.keyboardKeyEnterIconColor;

            this.keyboardKeySpaceBkColor = skinPackage.keyboardKeySpaceBkColor;
            this.keyboardKeyPressedColor = skinPackage.keyboardKeyPressedColor;
            this.keyboardHintStartColor = skinPackage.keyboardHintStartColor;
            this.keyboardHintEndColor = skinPackage.keyboardHintEndColor;

            this.keyboardBkImage = skinPackage.keyboardBkImage;

            this.keyboardPanelBkColor = skinPackage.keyboardPanelBkColor;
            this.keyboardDialogBkColor = skinPackage.keyboardDialogBkColor;
            this.keyboardHintTextColor = skinPackage.keyboardHintTextColor;

            this.keyboardBkImageBitmap = skinPackage.keyboardBkImageBitmap;
            this.keyboardBkImageBitmapColor = skinPackage.keyboardBkImageBitmapColor;
            this.keyboardKeyTextShadowColor = skinPackage.keyboardKeyTextShadowColor;
            this.demoImage = skinPackage.demoImage;
            this.demoImageBitmap = skinPackage.demoImageBitmap;

            this.keyHintLetterColorValue = skinPackage.keyHintLetterColor;
            this.keyboardSettingPanelMaskColor = skinPackage.keyboardSettingPanelMaskColor;
            this.keyboardSettingPanelIconColor = skinPackage.keyboardSettingPanelIconColor;
            this.keyboardSettingPanelIconColorSelected = skinPackage.keyboardSettingPanelIconColorSelected;
            this.keyboardPreviewTextColor = skinPackage.keyboardPreviewTextColor;
            this.suggestTextColor = skinPackage.suggestTextColor;
            this.suggestHighlightTextColor = skinPackage.suggestHighlightTextColor;
            this.spaceTextColor = skinPackage.spaceTextColor;
            this.gestureTrailColor = skinPackage.gestureTrailColor;
            this.functionalTextColor = skinPackage.functionalTextColor;
            this.keyboardRightTopLabelTranVal = skinPackage.keyboardRightTopLabelTranVal;

            this.keyboardKeyBk = skinPackage.keyboardKeyBk;
            this.keyboardKeyFunctionalBk = skinPackage.keyboardKeyFunctionalBk;
            this.keyboardKeyDeleteBk = skinPackage.keyboardKeyDeleteBk;
            this.keyboardKeyShiftBk = skinPackage.keyboardKeyShiftBk;
            this.keyboardKeySpaceBk = skinPackage.keyboardKeySpaceBk;
            this.keyboardKeyEnterBk = skinPackage.keyboardKeyEnterBk;
            this.keyboardMoreKeysBk = skinPackage.keyboardMoreKeysBk;
            this.keyboardPreviewBk = skinPackage.keyboardPreviewBk;
            this.keyboardMoreKeysKeyBk = skinPackage.keyboardMoreKeysKeyBk;
            this.keyboardHorizontalCenter = skinPackage.keyboardHorizontalCenter;

            this.keyboardBk = skinPackage.keyboardBk;
            this.keyboardBkSetting = skinPackage.keyboardBkSetting;
            this.keyboardBkSticker = skinPackage.keyboardBkSticker;
            this.keyboardBkGif = skinPackage.keyboardBkGif;
            this.keyboardBkEmoji = skinPackage.keyboardBkEmoji;
            this.keyboardBkSkin = skinPackage.keyboardBkSkin;
            this.keyboardMenuBarBK = skinPackage.keyboardMenuBarBK;
            this.keyboardMoreBk = skinPackage.keyboardMoreBk;
            this.keyboardLanswitchBk = skinPackage.keyboardLanswitchBk;
            this.keyboardCommaBk = skinPackage.keyboardCommaBk;
            this.keyboardPeriodBk = skinPackage.keyboardPeriodBk;

            this.keyboardShift = skinPackage.keyboardShift;
            this.keyboardDeleteIconNormal = skinPackage.keyboardDeleteIconNormal;
            this.keyboardDeleteIconPressed = skinPackage.keyboardDeleteIconPressed;
            this.keyboardShifted = skinPackage.keyboardShifted;
            this.keyboardShiftedLocked = skinPackage.keyboardShiftedLocked;
            this.keyboardSearchIcon = skinPackage.keyboardSearchIcon;

            this.keyboardReturnIcon = skinPackage.keyboardReturnIcon;
            this.keyboardTabIcon = skinPackage.keyboardTabIcon;
            this.keyboardDoneIcon = skinPackage.keyboardDoneIcon;
            this.keyboardSendIcon = skinPackage.keyboardSendIcon;
            this.keyboardGoIcon = skinPackage.keyboardGoIcon;
            this.keyboardNextIcon = skinPackage.keyboardNextIcon;
            this.keyboardPreviousIcon = skinPackage.keyboardPreviousIcon;

            this.forceUse = skinPackage.forceUse;
        }

        /**
         * Setters return this so calls can be chained before build.
         */
        public Builder setKeyboardKeyTextColor(int keyboardKeyTextColor) {
            this.keyboardKeyTextColor = keyboardKeyTextColor;
            return this;
        }

        public Builder setKeyboardBkColor(int keyboardBkColor) {
            this.keyboardBkColor = keyboardBkColor;
            return this;
        }

        /**
         * Only the name changes. encodeToFile writes the background bitmap under this name, so it
         * needs to be non-empty for the image set through setKeyboardBkImageBitmap to be saved.
         */
        public Builder setKeyboardBkImage(String keyboardBkImage) {
            this.keyboardBkImage = keyboardBkImage;
            return this;
        }

        public Builder setKeyboardKeyDeleteIconBkColor(int keyboardKeyDeleteIconBkColor) {
            this.keyboardKeyDeleteIconBkColor = keyboardKeyDeleteIconBkColor;
            return this;
        }

        public Builder setKeyboardKeyEnterIconColor(int keyboardKeyEnterIconColor) {
            this.keyboardKeyEnterIconColor = keyboardKeyEnterIconColor;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * encodeToFile writes this bitmap only when demoImage also has a name, which setDemoImage
         * provides.
         */
        public Builder setDemoImageBitmap(Bitmap demoImageBitmap) {
            this.demoImageBitmap = demoImageBitmap;
            return this;
        }

        /**
         * Takes the color together with the bitmap so the two stay paired; averageColor computes
         * the same value the zip constructor would.
         */
        public Builder setKeyboardBkImageBitmap(Bitmap keyboardBkImageBitmap, int keyboardBkImageBitmapColor) {
            this.keyboardBkImageBitmap = keyboardBkImageBitmap;
            this.keyboardBkImageBitmapColor = keyboardBkImageBitmapColor;
            return this;
        }

        /**
         * Passes every field positionally to the all-argument constructor. The order must match
         * that constructor's parameter list exactly, because many neighbouring parameters share a
         * type and a swap would still compile.
         */
        public SkinPackage build() {
            return new SkinPackage(this.type, this.version, this.id, this.name, this.logoResName,
                    this.menuBarSeparatorColor,
                    this.menuBarBtnColor,
                    this.menuBarBkColor,
                    this.menuBarBtnGiftColor,
                    this.menuBarBtnGiftDotColor,
                    this.keyboardBkColor,
                    this.keyboardMoreKeysBkColor,
                    this.keyboardGapColor,

                    this.keyboardKeyTextColor,

                    this.keyboardKeyShiftIconColor,
                    this.keyboardKeyDeleteIconColor,
                    this.keyboardKeyDeleteIconBkColor,
                    this.keyboardKeyEnterBkColor,
                    this.keyboardKeyEnterIconColor,

                    this.keyboardKeySpaceBkColor,
                    this.keyboardKeyPressedColor,
                    this.keyboardHintStartColor,
                    this.keyboardHintEndColor,
                    this.keyboardBkImage,

                    this.keyboardPanelBkColor,
                    this.keyboardDialogBkColor,
                    this.keyboardHintTextColor,

                    this.keyboardBkImageBitmap,
                    this.keyboardBkImageBitmapColor,
                    this.keyboardKeyTextShadowColor,
                    this.demoImage,
                    this.demoImageBitmap,

                    this.keyboardKeyBk,
                    this.keyboardKeyFunctionalBk,
                    this.keyboardKeyShiftBk,
                    this.keyboardKeyDeleteBk,
                    this.keyboardKeySpaceBk,
                    this.keyboardKeyEnterBk,
                    this.keyboardMoreKeysBk,
                    this.keyboardMoreKeysKeyBk,
                    this.keyboardPreviewBk,

                    this.keyboardHorizontalCenter,
                    this.keyboardSettingPanelMaskColor,
                    this.keyboardSettingPanelIconColor,
                    this.keyboardSettingPanelIconColorSelected,
                    this.keyboardPreviewTextColor,
                    this.suggestTextColor,
                    this.suggestHighlightTextColor,
                    this.spaceTextColor,
                    this.gestureTrailColor,
                    this.keyHintLetterColorValue,
                    this.functionalTextColor,
                    this.keyboardRightTopLabelTranVal,
                    this.keyboardBk,
                    this.keyboardBkSetting,
                    this.keyboardBkSticker,
                    this.keyboardBkGif,
                    this.keyboardBkEmoji,
                    this.keyboardBkSkin,
                    this.keyboardMenuBarBK,
                    this.keyboardBkDrawable,
                    this.keyboardMoreBk,
                    this.keyboardLanswitchBk,
                    this.keyboardCommaBk,
                    this.keyboardPeriodBk,
                    this.keyboardShift,
                    this.keyboardDeleteIconNormal,
                    this.keyboardDeleteIconPressed,
                    this.keyboardShifted,
                    this.keyboardShiftedLocked,
                    this.keyboardSearchIcon,
                    this.keyboardReturnIcon,
                    this.keyboardTabIcon,
                    this.keyboardDoneIcon,
                    this.keyboardSendIcon,
                    this.keyboardGoIcon,
                    this.keyboardNextIcon,
                    this.keyboardPreviousIcon,
                    this.forceUse
            );
        }


        public Builder setKeyboardKeyShiftIconColor(int keyboardKeyShiftIconColor) {
            this.keyboardKeyShiftIconColor = keyboardKeyShiftIconColor;
            return this;
        }

        /**
         * Sets the entry name that toJson writes and encodeToFile uses for the demo bitmap.
         */
        public Builder setDemoImage(String demoImage) {
            this.demoImage = demoImage;
            return this;
        }

        public Builder setKeyboardKeyDeleteIconColor(int keyboardKeyDeleteIconColor) {
            this.keyboardKeyDeleteIconColor = keyboardKeyDeleteIconColor;
            return this;
        }

        /**
         * Same chaining pattern as the setters above; the value is a packed ARGB int, not text.
         */
        public Builder setKeyboardKeyTextShadowColor(int keyboardKeyTextShadowColor) {
            this.keyboardKeyTextShadowColor = keyboardKeyTextShadowColor;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }
    }

}
