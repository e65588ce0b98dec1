/*
 * Feeds three emoji uses into EmotionUtil and reads the result back two ways: the raw history rows
 * from the main database, and the palette order from getEmojiCodes, which must keep the palette's
 * length while moving the used codes to the front.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Used emojis are stored through Database (EmotionEmojiHistory rows) and read back to lead the emoji order. */
@RunWith(RobolectricTestRunner.class)
public class EmojiHistoryTest {

    @Test
    public void usedEmojisAreCountedAndComeFirst() {
        // the seeds of the recent row (U+1F44D, U+2764) are counted like the palette's codes
        int[] codes = EmotionUtil.loadEmojiCodes();
        // codes[3] and codes[1] are picked so the expected order differs from the palette's own.
        // After the uses it becomes second, first, then codes[0].
        int first = codes[3];
        int second = codes[1];
        EmotionUtil.onEmojiUsed(first);
        EmotionUtil.onEmojiUsed(second);
        EmotionUtil.onEmojiUsed(second);

        // newest row first, one row per emoji with its use count
        List<EmotionEmojiHistory> rows = EmotionEmojiHistory.loadAll(DbManager.getInstance().getMainDb(), 10);
        assertEquals(2, rows.size());
        assertEquals(second, rows.get(0).getCode());
        // second was used twice and first once, so the counts are 2 and 1.
        assertEquals(2, rows.get(0).getUseCount());
        assertEquals(1, rows.get(1).getUseCount());

        int[] order = EmotionUtil.getEmojiCodes();
        assertEquals(codes.length, order.length);
        assertEquals(second, order[0]);
        assertEquals(first, order[1]);
        assertEquals(codes[0], order[2]);
    }
}
