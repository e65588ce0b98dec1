/*
 * Builds the emoji art text for each emotion category once, when the class loads, and serves it
 * from memory. Each raw string is a list of tokens joined by separator. decode turns hex tokens
 * into characters and keeps the other tokens as text, and decodeAll maps a whole category array
 * this way. The static block then stores one decoded list for each EmotionType in cache. types
 * lists the categories in a fixed order, and getEmojis hands out the cached list for one category.
 */
package net.selvarel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionResources {

    /**
     * Filled only by the static block. getEmojis returns these lists themselves, so a caller that
     * changes a returned list changes it for every later caller.
     */
    private static final Map<EmotionType, List<String>> cache = new HashMap<>();
    /**
     * Public and mutable. The static block adds the four categories in the order HEART,
     * HAPPY_FACE, LEISURE, BLESSING.
     */
    public static final List<EmotionType> types = new ArrayList();
    /**
     * The token delimiter for decode. It is passed to String.split as a regex, so any change must
     * stay a plain character or be escaped.
     */
    private static final String separator = CodePointStringUtils.fromCharCode(44);
    /**
     * Each element is one picture. Each token between delimiters becomes one character or one run
     * of literal text, and literal tokens keep their own spaces and line breaks, which set the
     * layout of the picture.
     */
    private static final String[] heartEmojis = {"GOOD ,1f60a, MORNING!\n,2601,2728,2728,2601,2728,2728,2601,\n,2728,2728,2728,2728,2728,2728,2728,\n,2728,2728,2728,2728,2728,2728,2728,\n,2601,2728,2728,2728,2728,2728,2601,\n,2601,2601,2728,2728,2728,2601,2601,\n,2601,2601,2601,2728,2601,2601,2601,\n,1f33b, MY SUNSHINE", "1f525,1f48b,1f48b,1f525,1f48b,1f48b,1f525,\n,1f48b,1f48b,1f48b,1f48b,1f48b,1f48b,1f48b,\n,1f48b,1f48b,1f48b,1f48b,1f48b,1f48b,1f48b,\n,1f525,1f48b,1f48b,1f48b,1f48b,1f48b,1f525,\n,1f525,1f525,1f48b,1f48b,1f48b,1f525,1f525,\n,1f525,1f525,1f525,1f48b,1f525,1f525,1f525,\n,Miss you so much!", "1f4a7,1f494,1f494,1f4a7,1f494,1f494,1f4a7,\n,1f494,1f494,1f494,1f494,1f494,1f494,1f494,\n,1f494,1f494,1f494,1f494,1f494,1f494,1f494,\n,1f4a7,1f494,1f494,1f494,1f494,1f494,1f4a7,\n,1f4a7,1f4a7,1f494,1f494,1f494,1f4a7,1f4a7,\n,1f4a7,1f4a7,1f4a7,1f494,1f4a7,1f4a7,1f4a7", "2601,1f49f,1f49f,2601,1f49f,1f49f,2601,\n,1f49f,1f49f,1f49f,1f49f,1f49f,1f49f,1f49f,\n,1f49f,1f49f,1f49f,1f49f,1f49f,1f49f,1f49f,\n,2601,1f49f,1f49f,1f49f,1f49f,1f49f,2601,\n,2601,2601,1f49f,1f49f,1f49f,2601,2601,\n,2601,2601,2601,1f49f,2601,2601,2601", "1f334,1f343,1f33a,1f33a,1f343,1f334,\n,1f49b,1f33b,1f33b,1f33b,1f33b,1f49a,\n,1f33b,1f33b,   ,1f60d,  ,1f33b,1f33b,\n,1f33b, Love YOU,1f33b, \n,1f33b,1f33b,   ,1f339,  ,1f33b,1f33b,\n,1f49a,1f33b,1f33b,1f33b,1f33b,1f49b,\n,1f334,1f343,1f33a,1f33a,1f343,1f334", "    ,1f49d,1f49d,     ,1f49d,1f49d,    ,\n,1f49d,1f361,1f361,1f49d,1f361,1f361,1f49d,\n,1f49d,1f361,1f361,1f361,1f361,1f361,1f49d,\n,1f49d,   Miss you!   ,1f49d, \n,     ,1f49d,1f361,1f361,1f361,1f49d,     ,\n,          ,1f49d,1f361,1f49d,          ,\n,               ,1f49d,               "};
    private static final String[] faceEmojis = {"1f44d,2728,2728,,2728,\n,1f389,1f60a,1f44f,1f601,1f44f,1f603,1f389,\n,Congratulations!", "1f469,1f4ac,Cool,1f4ab,\n,1f45a,1f44f,1f4a5,\n,1f456,\n,1f460,1f460", "Good Night ,1f4a4,1f319,\n,1f60a, Sweet Dream\n,1f320,1f320,1f320,1f320,1f320,1f320,1f320", "1f3a9,\n,1f601,\n,1f455,1f44d,Great!,\n,1f456", "2601,1f60a,2601,2601,1f60a,2601,1f601,2601,\n,2601,1f60a,2601,2601,1f60a,2601,2601,2601,\n,2601,1f60a,1f60a,1f60a,1f60a,2601,1f60a,2601,\n,2601,1f60a,2601,2601,1f60a,2601,1f60a,2601,\n,2601,1f60a,2601,2601,1f60a,2601,1f60a,2601", "1f490,1f490,1f609,1f60a,1f490,1f490,\n,2615, Cheer Up  ,1f375,\n,1f342, ,2728, )) ,2728,    ,1f342,\n,1f342,2503,  ,((, ,*, ,2523,2513, ,1f342,\n,1f342,2503,*,1f497, ,2523,251b, ,1f342,\n,1f342,2517,2501,2501,251b,     ,1f342,\n,1f382,  For YOU  ,1f370,\n,1f490,1f490,1f60c,1f61a,1f490,1f490"};
    private static final String[] leisureEmojis = {"1f3c3,1f684,1f4a8,,1f4a8,1f4a8,\n,coming!", "1f340,1f340,1f340,1f340,1f340,1f340,1f340,1f340,\n,1f340,1f467,1f466,1f374,1f34e,1f36a,1f452,1f340,\n,1f340,1f457,1f455,1f374,1f376,1f355,1f392,1f340,\n,1f340,1f463,1f463,1f340,1f340,1f340,1f340,1f340,\n,Go for a picnic", "I'm at work!\n,1f4bb,1f47f,1f4bb,1f616,1f4bb,1f612,1f4bb,1f602,\n,1f62d,1f4bb,1f602,1f4bb,1f616,1f4bb,1f631,1f4bb", "2728,1f451,1f3a9,1f451,1f3a9,1f451,1f3a9,2728,\n,1f3b6,1f601,1f601,1f601,1f601,1f601,1f601,1f3b6,\n,1f44f,1f457,1f455,1f457,1f455,1f457,1f455,1f44f,\n,1f3a4,1f3b6,1f3ba,1f3b6,1f3b5,1f4e2,1f3b6,1f3b8,\n,Party Time!", "1f61a, Sweet Home ,2728,\n,1f3e0,2764,1f3e0,1f483,1f49b,1f3c3,1f3b6,1f3b6", "1f343,1f343,1f6b6,1f343,1f343,1f343,1f343,1f343,\n,1f343,1f343,1f343,1f343,1f343,1f343,1f343,1f6b6,\n,1f343,1f343,26bd,1f3c3,1f343,1f343,1f343,1f343,\n,1f343,1f343,1f343,1f343,1f3c3,1f6b6,1f343,1f343"};
    private static final String[] blessingEmojis = {"1f388, Happy Birthday!\n,     ,1f525,      ,1f525,      ,1f525,\n,     ,1f49f,      ,1f49f,      ,1f49f,\n,     ,1f49f,      ,1f49f,      ,1f49f,\n,1f370,1f370,1f370,1f370,1f370,1f370,1f370,1f370,\n,1f370,1f370,1f370,1f370,1f370,1f370,1f370,1f370,\n,1f370,1f370,1f370,1f370,1f370,1f370,1f370,1f370,\n,1f370,1f370,1f370,1f370,1f370,1f370,1f370,1f370,\n,1f451,1f451,1f451,1f451,1f451,1f451,1f451,1f451", "1f31f,3002,2764,3002,1f609,3002,1f340,\n,3002,2728, ,3002,1f389,3002,1f31f,\n,2728,3002,ff3c,ff5c,ff0f,3002,1f4ab,\n,Happy New Year\n,1f31f,3002,ff0f,ff5c,ff3c,3002,1f37b,\n,3002,1f340,3002, ,1f378,3002,1f389,3002,\n, ,1f31f,3002, ,1f4ab,3002, ,1f3b6, ,1f4a5", "2728,         ,1f31f,     ,2728,\n,              ,1f384,\n,     ,2728,    ,1f384,1f384,      ,2728,\n,2728,       ,1f384,1f43b,1f384,   ,2728,\n,       ,1f384,1f43b,1f380,1f384,  ,2728,\n,     ,1f384,1f380,1f384,1f43b,1f384,\n,   ,2728,  ,1f384,1f384,1f380,1f384,\n,  ,1f384,1f384,1f43b,1f384,1f384,  ,2728,\n,     ,1f384,1f384,1f380,1f384,1f43b,1f384,\n,  ,1f384,1f43b,1f384,1f384,1f380,1f384,1f384,\n,2728, ,1f384,1f380,1f384,1f384,1f43b,1f384,2728,\n,   ,1f384,1f384,1f43b,1f384,1f384,1f380,1f384,\n,1f384,1f43b,1f384,1f380,1f43b,1f384,1f384,1f384,\n,1f381,MERRY CHRISTMAS,1f381", "2728,1f388,2728,1f388,2728,1f388,2728,\n,1f388,1f31f,1f389,1f382,1f389,1f31f,1f388,\n,2728,1f389,1f381,1f31f,1f381,1f389,2728,\n,2728,1f31f,1f31f,2728,1f31f,2728,2728,\n,    ,2728,1f31f,1f31f,1f31f,2728,\n,        ,2728,1f31f,2728,\n,2728,        ,1f31f,        ,2728,\n,            ,1f525,\n,        ,1f497,2764,1f497,\n,   ,1f497,2764,2764,2764,1f497", "              ,2728,\n,              ,1f38d,\n,        ,1f383,1f383,1f383,1f383,1f383,\n,   ,1f383,1f525,1f383,1f383,1f383,1f525,1f383,\n,1f383,1f383,1f383,1f383,1f383,1f383,1f383,1f383,\n,1f383,1f525,1f525,1f525,1f525,1f525,1f525,1f383,\n,   ,1f383,1f525,1f525,1f525,1f525,1f525,1f383,\n,        ,1f383,1f383,1f383,1f383,1f383", "2600,2600,2600,2600,2600,2600,2600,\n,2600,1f339,1f339,2600,1f339,1f339,2600,\n,1f339,2600,2600,1f339,2600,2600,1f339,\n,1f339,MISS ,2600, YOU,1f339,\n,2600,1f339,2600,2600,2600,1f339,2600,\n,2600,2600,1f339,2600,1f339,2600,2600,\n,2600,2600,2600,1f339,2600,2600,2600,\n,1f340,1f340, HAPPY ,1f340,1f340,\n,VALENTINE'S DAY\n,1f319,1f319,1f319,1f339,1f319,1f319,1f319,\n,1f319,1f319,1f339,1f319,1f339,1f319,1f319,\n,1f319,1f339,1f319,1f319,1f319,1f339,1f319,\n,1f339,LOVE ,1f319, YOU,1f339,\n,1f339,1f319,1f319,1f339,1f319,1f319,1f339,\n,1f319,1f339,1f339,1f319,1f339,1f339,1f319,\n,1f319,1f319,1f319,1f319,1f319,1f319,1f319"};

    static {
        // The field initializers above run before this block because they appear earlier in the
        // class. Moving the block above them would make it decode null arrays.
        types.add(EmotionType.HEART);
        types.add(EmotionType.HAPPY_FACE);
        types.add(EmotionType.LEISURE);
        types.add(EmotionType.BLESSING);
        // Decoding happens once, here. An exception other than NumberFormatException, such as
        // appendCodePoint rejecting a value outside the code point range, escapes this block and
        // fails class initialization.
        cache.put(EmotionType.HEART, decodeAll(heartEmojis));
        cache.put(EmotionType.HAPPY_FACE, decodeAll(faceEmojis));
        cache.put(EmotionType.LEISURE, decodeAll(leisureEmojis));
        cache.put(EmotionType.BLESSING, decodeAll(blessingEmojis));
    }

    // Each token is a hex code point; tokens that are not hex are kept as literal text
    private static String decode(String emoji) {
        StringBuilder stringBuilder = new StringBuilder();
        // String.split drops trailing empty tokens, so a delimiter at the very end of a string
        // adds nothing.
        for (String code : emoji.split(separator)) {
            try {
                // Example: token 1F parses to 31 and is appended as that single code point, and
                // parsing ignores case. A word made only of hex digits, such as cafe, would be
                // read as a code point, so a literal word must contain a non-hex character or a
                // space.
                stringBuilder.appendCodePoint(Integer.parseInt(code, 16));
            } catch (NumberFormatException e) {
                // Tokens that are not hex are copied unchanged, including tokens holding spaces or
                // line breaks. An empty token between two adjacent delimiters adds nothing.
                stringBuilder.append(code);
            }
        }
        return stringBuilder.toString();
    }

    public static List<String> getEmojis(EmotionType emotionType) {
        // Returns the shared list built at class load. The result is null only for a key missing
        // from cache, and since all four types are stored, that means a null argument.
        return cache.get(emotionType);
    }

    /**
     * Keeps the source order, so index i of the result is the decoded form of emojis[i].
     */
    private static List<String> decodeAll(String[] emojis) {
        List<String> emojiStrings = new ArrayList();
        for (String emoji : emojis) {
            emojiStrings.add(decode(emoji));
        }
        return emojiStrings;
    }

    /**
     * Keys for cache. A new constant must also be put into cache and types in the static block, or
     * getEmojis returns null for it.
     */
    public enum EmotionType {
        HEART,
        HAPPY_FACE,
        LEISURE,
        BLESSING
    }
}
