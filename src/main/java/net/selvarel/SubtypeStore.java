/*
 * Builds the keyboard's fixed list of language subtypes and files them in a map the caller
 * supplies, keyed by upper-cased locale. For each locale, populateSubtypes calls loadLayoutName,
 * which looks up a layout string in SharedPrefs and passes along a hard-coded, comma-separated
 * list of layout and capability tags. That result goes to SubtypeBuilder.build together with a
 * label resource, a shared icon resource and a fixed integer. The map is cleared first, so
 * afterwards it holds only these entries. A failed preference read yields a null layout instead of
 * an exception.
 */
package net.selvarel;

import android.view.inputmethod.InputMethodSubtype;

import emoji.input.freekeyboard.R;

import java.util.Locale;
import java.util.Map;

public class SubtypeStore {
    /**
     * Locale.US fixes the case rules regardless of device language, so "in" becomes "IN" even
     * where the default locale would map the letter i differently. A null locale passes through
     * and becomes a null map key.
     */
    private static String toUpperLocale(final String locale) {
        return null != locale ? locale.toUpperCase(Locale.US) : null;
    }

    /**
     * Looks up the layout string for one locale. The key is "language_layout_" followed by the
     * locale exactly as passed, so "kn_in" and "KN_IN" are different keys. extraValues is the
     * hard-coded comma-separated string handed to SharedPrefs together with that key.
     */
    private static String loadLayoutName(
            final String localeString, final String extraValues) {
        // Stays null when the lookup throws, so null is what the caller receives in that case.
        String layout = null;
        try {
            // Whatever the lookup returns, null included, is passed back unchanged; this method
            // adds no fallback of its own.
            layout = SharedPrefs.getStringFrom("language_layout",
                    "language_layout_" + localeString,
                    extraValues);
        } catch (Exception e) {
            // Every exception is swallowed after printing its stack trace. populateSubtypes then
            // carries on with a null layout for that locale instead of losing the whole list.
            e.printStackTrace();
        }
        return layout;
    }

    /**
     * Fills the caller's map in place and returns nothing. Each brace block builds one subtype
     * with the same icon resource, the "keyboard" mode string and two false flags, then stores it.
     * A later put under an equal key would replace an earlier one, but the locale strings passed
     * here stay distinct even after upper-casing.
     */
    public static void populateSubtypes(final Map<String, InputMethodSubtype> subtypes) {
        // Clearing first drops entries from an earlier call, so a locale no longer built here
        // cannot linger in the map.
        subtypes.clear();
        {
            // en_US uses label lr and reads the preference key "language_layout_en_US". Its tag
            // list has no KeyboardLayoutSet entry, unlike most later blocks.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.lr, R.drawable.a9h,
                    "en_US", "keyboard",
                    loadLayoutName("en_US", "TrySuppressingImeSwitcher,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -921088104);
            // The key comes from the built subtype's own locale, not the literal, so key and
            // subtype stay in step. Here it is "EN_US", and callers must upper-case the same way
            // to find it.
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // en_GB has its own label lq and its own preference key "language_layout_en_GB", with
            // the same tag list as en_US.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.lq, R.drawable.a9h,
                    "en_GB", "keyboard",
                    loadLayoutName("en_GB", "TrySuppressingImeSwitcher,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -1337596075);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // The bare "en" subtype reuses the en_US label and reads the en_US preference key, so
            // both share one stored value, yet it sits apart in the map under "EN".
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.lr, R.drawable.a9h,
                    "en", "keyboard",
                    loadLayoutName("en_US", "TrySuppressingImeSwitcher,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -1337596074);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // bn passes neither AsciiCapable nor SupportTouchPositionCorrection, only a layout set
            // plus EmojiCapable; hi below has the same shape.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "bn", "keyboard",
                    loadLayoutName("bn", "KeyboardLayoutSet=bengali,EmojiCapable"),
                    false, false, -1074423699);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // ru passes no KeyboardLayoutSet and no AsciiCapable tag, only touch correction and
            // emoji; ar, bg, fil and iw use the same two-tag list.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "ru", "keyboard", loadLayoutName("ru",
                            "SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -805988244);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // cs takes the qwerty set with the full three-capability list; tr, nl, lv and sk
            // repeat exactly this string.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "cs", "keyboard",
                    loadLayoutName("cs", "KeyboardLayoutSet=qwerty,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -805988227);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // tr becomes the key "TR" with no locale-specific case mapping, because toUpperLocale
            // uses Locale.US.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "tr", "keyboard",
                    loadLayoutName("tr", "KeyboardLayoutSet=qwerty,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -571107203);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // da passes capability tags but no layout set; el, fr, fr_CA, fr_CH and it use this
            // same string.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "da", "keyboard",
                    loadLayoutName("da", "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -1040869251);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // hr is the only block naming the croatian layout set.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "hr", "keyboard",
                    loadLayoutName("hr", "KeyboardLayoutSet=croatian,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -772433795);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "el", "keyboard",
                    loadLayoutName("el", "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -738879363);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // ar repeats the ru tag list, so it has no AsciiCapable flag, unlike fa and ur just
            // after it.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "ar", "keyboard",
                    loadLayoutName("ar", "SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -235562883);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // fa, ur, vi, pl and ro each name a layout set of their own and add the full
            // capability list.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "fa", "keyboard",
                    loadLayoutName("fa", "KeyboardLayoutSet=farsi,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -235497347);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "ur", "keyboard",
                    loadLayoutName("ur", "KeyboardLayoutSet=urdu,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -235431811);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "nl", "keyboard",
                    loadLayoutName("nl", "KeyboardLayoutSet=qwerty,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -235366275);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "vi", "keyboard",
                    loadLayoutName("vi", "KeyboardLayoutSet=vietnamese,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -235300739);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "pl", "keyboard",
                    loadLayoutName("pl", "KeyboardLayoutSet=polish,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -218523523);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "ro", "keyboard",
                    loadLayoutName("ro", "KeyboardLayoutSet=romanian,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -201746307);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // sr names serbian_cyrillic, while sr_419 below names qwertz. They read separate
            // preference keys and land under "SR" and "SR_419".
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "sr", "keyboard",
                    loadLayoutName("sr", "KeyboardLayoutSet=serbian_cyrillic,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -184969091);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // The region suffix stays in every key: "language_layout_sr_419" for the lookup and
            // "SR_419" in the map.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "sr_419", "keyboard",
                    loadLayoutName("sr_419", "KeyboardLayoutSet=qwertz,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -184969089);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // Plain de passes the swiss set, the same tag string as de_CH, though the two read
            // different preference keys and get separate map entries.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "de", "keyboard",
                    loadLayoutName("de", "KeyboardLayoutSet=swiss,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774684257);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // de_CH keeps its region in both keys, giving "DE_CH" in the map.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "de_CH", "keyboard",
                    loadLayoutName("de_CH", "KeyboardLayoutSet=swiss,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -1655112659);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // en_IN drops SupportTouchPositionCorrection from an otherwise standard qwerty list;
            // es_US, es_419, in, it_CH, pt_BR, pt_PT and zz also omit it.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "en_IN", "keyboard",
                    loadLayoutName("en_IN", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable"),
                    false, false, -1923548115);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // es carries touch correction, whereas the es_US and es_419 variants below use the
            // same spanish set without it.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "es", "keyboard",
                    loadLayoutName("es", "KeyboardLayoutSet=spanish,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 816242702);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // es_US is one of the few blocks with a label other than ri, here ls.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ls, R.drawable.a9h,
                    "es_US", "keyboard",
                    loadLayoutName("es_US", "KeyboardLayoutSet=spanish,AsciiCapable,EmojiCapable"),
                    false, false, -2066550842);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "es_419", "keyboard",
                    loadLayoutName("es_419", "KeyboardLayoutSet=spanish,AsciiCapable,EmojiCapable"),
                    false, false, -1572971239);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // fr, fr_CA and fr_CH share one tag string but read three separate preference keys.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "fr", "keyboard",
                    loadLayoutName("fr", "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 843948332);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "fr_CA", "keyboard",
                    loadLayoutName("fr_CA", "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -354699631);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "fr_CH", "keyboard",
                    loadLayoutName("fr_CH", "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -354658827);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // hi mirrors bn: a single layout set plus EmojiCapable, with no AsciiCapable tag.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "hi", "keyboard",
                    loadLayoutName("hi", "KeyboardLayoutSet=hindi,EmojiCapable"),
                    false, false, 963984255);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // The two-letter code "in" is used as given and becomes the map key "IN".
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "in", "keyboard",
                    loadLayoutName("in", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable"),
                    false, false, 2108597344);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "it", "keyboard",
                    loadLayoutName("it", "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 931682827);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // it_CH moves to qwertz and, unlike it, carries no touch-correction tag.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "it_CH", "keyboard",
                    loadLayoutName("it_CH", "KeyboardLayoutSet=qwertz,AsciiCapable,EmojiCapable"),
                    false, false, -652935654);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // pt_BR and pt_PT share the same qwerty list without touch correction, under the
            // distinct keys "PT_BR" and "PT_PT".
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "pt_BR", "keyboard",
                    loadLayoutName("pt_BR", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable"),
                    false, false, -889195354);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "pt_PT", "keyboard",
                    loadLayoutName("pt_PT", "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable"),
                    false, false, -486540198);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // zz has its own label lu and is the only block that adds
            // EnabledWhenDefaultIsNotAsciiCapable to its tags.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.lu, R.drawable.a9h,
                    "zz", "keyboard",
                    loadLayoutName("zz", "KeyboardLayoutSet=qwerty,AsciiCapable,EnabledWhenDefaultIsNotAsciiCapable,EmojiCapable"),
                    false, false, -1573262419);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // az names the azerbaijani set with the full capability list.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "az", "keyboard",
                    loadLayoutName("az", "KeyboardLayoutSet=azerbaijani,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685345);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // bg repeats the ru tag list, with no layout set and no AsciiCapable.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "bg", "keyboard",
                    loadLayoutName("bg", "SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685346);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // fil is the one three-letter code here and becomes the map key "FIL".
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "fil", "keyboard",
                    loadLayoutName("fil", "SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685348);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // iw is used as given, with the ru-style two-tag list.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "iw", "keyboard",
                    loadLayoutName("iw", "SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685356);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "lv", "keyboard",
                    loadLayoutName("lv", "KeyboardLayoutSet=qwerty,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685357);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // th names the thai set.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "th", "keyboard",
                    loadLayoutName("th", "KeyboardLayoutSet=thai,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685347);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // sk reads "language_layout_sk" with the qwerty set.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "sk", "keyboard",
                    loadLayoutName("sk", "KeyboardLayoutSet=qwerty,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685349);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // sl is stored under its own key "SL", but its lookup reads sk's preference key. Its
            // tag string asks for qwertz, where sk's asks for qwerty, so the two pass different
            // values alongside the same key.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "sl", "keyboard", // using sk layout
                    loadLayoutName("sk", "KeyboardLayoutSet=qwertz,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685350);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // sv names the nordic set, which fi and nb below also use.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "sv", "keyboard",
                    loadLayoutName("sv", "KeyboardLayoutSet=nordic,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685351);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "hu", "keyboard",
                    loadLayoutName("hu", "KeyboardLayoutSet=qwertz,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685352);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // uk and kk both pass east_slavic, each under its own preference key.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "uk", "keyboard",
                    loadLayoutName("uk", "KeyboardLayoutSet=east_slavic,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685353);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // te_IN, mr_IN and ta_IN keep the region in both keys, e.g. "language_layout_te_IN"
            // and map key "TE_IN".
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "te_IN", "keyboard",
                    loadLayoutName("te_IN", "KeyboardLayoutSet=telugu,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685200);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "mr_IN", "keyboard",
                    loadLayoutName("mr_IN", "KeyboardLayoutSet=marathi,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685201);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "ta_IN", "keyboard",
                    loadLayoutName("ta_IN", "KeyboardLayoutSet=tamil,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685202);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // pa, ml and gu each name their own layout set with the full capability list.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "pa", "keyboard",
                    loadLayoutName("pa", "KeyboardLayoutSet=punjabi,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685358);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "ml", "keyboard",
                    loadLayoutName("ml", "KeyboardLayoutSet=malayalam,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685359);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "gu", "keyboard",
                    loadLayoutName("gu", "KeyboardLayoutSet=gujarati,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685360);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // kk shares uk's east_slavic tag string exactly.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "kk", "keyboard",
                    loadLayoutName("kk", "KeyboardLayoutSet=east_slavic,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685363);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // The locale stays lowercase for the preference lookup, while the map key still
            // becomes "KN_IN" after upper-casing.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "kn_in", "keyboard",
                    loadLayoutName("kn_in", "KeyboardLayoutSet=kannada,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -1938291121);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // si names the sinhala set.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h,
                    "si", "keyboard",
                    loadLayoutName("si", "KeyboardLayoutSet=sinhala,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, -1938291120);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h, // Finnish
                    "fi", "keyboard",
                    loadLayoutName("fi", "KeyboardLayoutSet=nordic,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685361);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }
        {
            // nb is the last put. Order only matters for maps that keep insertion order, since no
            // two keys here collide.
            final InputMethodSubtype subtype = SubtypeBuilder.build(R.string.ri, R.drawable.a9h, // Bokmal (Norway)
                    "nb", "keyboard",
                    loadLayoutName("nb", "KeyboardLayoutSet=nordic,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"),
                    false, false, 774685362);
            subtypes.put(toUpperLocale(subtype.getLocale()), subtype);
        }

    }
}
