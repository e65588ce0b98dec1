package net.selvarel;

import android.content.res.Resources;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;

import java.util.ArrayList;
import java.util.Locale;

/**对于传进来的一个句子进行处理
 * (1) 对输入文本做word-based的分隔，每个word生成一个自己的TextInfo。
 * (2) 把每个word的SuggestionsInfo重新组合成一个SentenceSuggestionsInfo。
 */
public class SuggestionSession {
	//用来存放一个SuggestionsInfo空对象
    private static final SuggestionsInfo EMPTY_INFO = new SuggestionsInfo(0, null);
    /**
     * Splits sentences into words; holds the locale-specific separator filter loaded once per
     * session.
     */
    private final WordBoundaryFinder wordFinder;

    public SuggestionSession(Resources res, Locale mainLocale) {
        wordFinder = new WordBoundaryFinder(res, mainLocale);
    }
    
    /**
     * Builds a SentenceSuggestionsInfo out of a list of SuggestionInfos
     * 
     * Take a sentence and a list of suggestions for that sentence, create 
     * a SentenceSuggestionsInfo to satisfy the method call.
     * 
     * @return  A valid SentenceSuggestionsInfo or null if there is no sentence
     */
    public static SentenceSuggestionsInfo buildSentenceSuggestions(final ParsedSentence sentence,
            final SuggestionsInfo[] suggestionsInfos) {
        // With no results or no sentence there is nothing to rebuild, so callers get null, not an
        // empty info.
        if (suggestionsInfos == null || suggestionsInfos.length == 0 || sentence == null) {
            return null;
        }
        // The sentence's cookie and sequence are stamped onto every matched word result below.
        final int cookie = sentence.info.getCookie();
        final int sequence = sentence.info.getSequence();
        // 结果都会跑到SentenceSuggestionsInfo对象上
        final int[] starts = new int[sentence.wordCount];
        // starts, lengths and sis are parallel: index i always describes word i of the sentence.
        final int[] lengths = new int[sentence.wordCount];
        final SuggestionsInfo[] sis = new SuggestionsInfo[sentence.wordCount];
        for (int i = 0; i < sentence.wordCount; ++i) {
            final WordRange ws = sentence.words.get(i);
            SuggestionsInfo si = null;
            for (int j = 0; j < suggestionsInfos.length; ++j) {
                final SuggestionsInfo candidate = suggestionsInfos[j];
                // 找到与这个word的sequence对应的SuggestionsInfo
                if (candidate != null && candidate.getSequence() == ws.info.getSequence()) {
                    // The first result whose sequence equals the word's sequence wins. Words with
                    // identical text share a hashCode sequence, so they match the same result
                    // object.
                    si = candidate;
                    // Make sure all SuggestionsInfos end up being reported as
                    // having been about the same sentence.
                    si.setCookieAndSequence(cookie, sequence);
                    break;
                }
            }
            starts[i] = ws.start;
            lengths[i] = ws.length;
            // For words without a result, provide a simple void result
            // so we make sure not to lose positional information.
            sis[i] = si == null ? EMPTY_INFO : si;
        }
        // Words with no match still hold a slot, so positions never shift.
        return new SentenceSuggestionsInfo(sis, starts, lengths);
    }

    public static SentenceSuggestionsInfo[] emptyArray() {
        return EmptySuggestions.EMPTY_ARRAY;
    }
    
    /**
     * Takes a sentence and splits it into words, creating a boundary around 
     * each word. Periods are seen as word separators only when they are not
     * embedded within a word.
     * @param originalTextInfo the sentence to split
     * @return the sentence together with its word ranges
     */
    public ParsedSentence splitSentence(TextInfo originalTextInfo) {
        final WordBoundaryFinder wb = wordFinder;
        final CharSequence originalText = TextInfoCompat.getText(originalTextInfo);
        final int cookie = originalTextInfo.getCookie();
        final int len = originalText.length();
        final ArrayList<WordRange> words = new ArrayList<WordRange>();
        String chunk;
        // A negative start position makes the search begin at index 0.
        int start = wb.findWordStart(originalText, -1);
        int end = wb.findWordEnd(originalText, start);
        while (start <= len && end != -1 && start != -1) {
            // Zero-length ranges are skipped rather than sent for checking.
            if (end >= -1 && end > start) {
                chunk = originalText.subSequence(start, end).toString();
                // The word's sequence is its text's hashCode, which is how
                // buildSentenceSuggestions maps results back to words.
                final TextInfo ti = TextInfoCompat.newTextInfo(chunk, 0, chunk.length(),
                        cookie, chunk.hashCode());
                words.add(new WordRange(ti, start, end));
            }
            // Searching resumes one code point past end; that position is the separator that
            // closed the word. When end equals the text length, this returns -1 and the loop
            // stops.
            start = wb.findWordStart(originalText, end);
            if (start == -1) {
                break;
            }
            end = wb.findWordEnd(originalText, start);
        }
        return new ParsedSentence(originalTextInfo, words);
    }
    
    /**
     * A container class to hold a breakdown of a sentence into a list of
     * WordRanges
     */
    public static class ParsedSentence {
        final TextInfo info;
        final ArrayList<WordRange> words;
        final int wordCount;
        
        /**
         * The only constructor for this object that allows for initialization 
         * of all final member variables.
         */
        public ParsedSentence(TextInfo i, ArrayList<WordRange> w) {
            info = i;
            words = w;
            // wordCount is fixed when the object is built; later changes to the list are not
            // reflected.
            wordCount = w.size();
        }
    }
    
    /**
     * A container class to hold boundary information for a single word and its
     * range.
     */
    public static class WordRange {
        public final TextInfo info;
        public final int start;
        public final int length;
        
        /**
         * The only constructor for this object that allows for initialization
         * of all final member variables.
         */
        public WordRange(TextInfo i, int s, int e) {
            info = i;
            start = s;
            // Stores a length, not the end offset: start 4, end 9 gives length 5.
            length = e - s;
        }
    }

    //持有一个共享的空数组
    static class EmptySuggestions {
        public static final SentenceSuggestionsInfo[] EMPTY_ARRAY = new SentenceSuggestionsInfo[0];
    }
    
    /**
     * A Helper class that finds the boundaries of words, treating a period
     * as part of a word when it is directly followed by a word character.
     */
    static class WordBoundaryFinder {
    	
        private final CharFilter codePointChecker;

        public WordBoundaryFinder(Resources res, Locale locale) {
        	// 按locale加载字符过滤器
            codePointChecker = new LocalizedResourceLoader<CharFilter>() {

				@Override
				protected CharFilter load(Resources res) {
					return new CharFilter(res);
				}
            }.getForLocale(res, locale);
        }

        /**
         * Finds the start of the next word after startPos and returns the
         * index, or -1 if there is no start to be found.
         * 
         * @param text
         * @param startPos 负数表示从头开始
         * @return
         */
        public int findWordStart(CharSequence text, int startPos) {
            final int len = text.length();
            if (startPos < len) {
                int start;
                if (startPos < 0) {
                    start = 0;
                } else {
                    // Steps one code point past startPos, so the character at startPos itself is
                    // never tested.
                    start = Character.offsetByCodePoints(text, startPos, 1);
                }
                while (start < len) {
                    final int c = Character.codePointAt(text, start);
                    // 第一个不是分隔符的字符就是word的开头
                    if (codePointChecker.isSeparator(c) == false) {
                        return start;
                    }
                    start += Character.charCount(c);
                }
            }
            return -1;
        }

        /**
         * Finds the end of the word immediately after startPos and returns
         * its end offset.
         * @param text
         * @param startPos
         * @return
         */
        public int findWordEnd(CharSequence text, int startPos) {
            final int len = text.length();
            int end;
            if (startPos < 0) {
                end = 0;
            } else {
                // The character at startPos is the word's first character, already known not to be
                // a separator, so checking starts after it.
                end = Character.offsetByCodePoints(text, startPos, 1);
            }
            while (end < len) {
                final int c = Character.codePointAt(text, end);
                if (codePointChecker.isSeparator(c)) {
                    if ('.' != c) {
                        return end;
                    }
                    // A period ends the word when it is last in the text or followed by another
                    // separator; otherwise it is embedded in a word, so "a.b" is one word.
                    int afterDot = end + Character.charCount('.');
                    if (afterDot >= len
                            || codePointChecker.isSeparator(Character.codePointAt(text, afterDot))) {
                        return end;
                    }
                }
                end += Character.charCount(c);
            }
            // When no separator is found, the word runs to the end of the text.
            return end;
        }
    }
}
