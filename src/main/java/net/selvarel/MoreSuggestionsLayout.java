/*
 * Lays out one page of suggestion keys in rows and builds a Keyboard from them.
 * MoreSuggestionsBuilder.layoutPane must run first: it loads the pane template, copies visual
 * attributes and row height from the base keyboard, and has
 * MoreSuggestionsParams.layoutSuggestions measure each word and give it a row and a column.
 * buildLayout then walks the placed range. It creates a key for each suggestion, positioned from
 * the params, marks the key's edges, and adds a gap-wide spacer after every key that is not last
 * in its row. The per-index arrays in the params are the state shared by the two phases; they are
 * indexed by absolute suggestion index and capped at 36.
 */
package net.selvarel;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;

import com.fennotix.MainApp;
import com.fennotix.core.dict.suggestions.MoreSuggestionsView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 用来承载MoreSuggestionsView中候选词的键盘布局。
 * The keys are loaded from the suggestions pane template and every
 * suggestion key is placed in code.
 */
public final class MoreSuggestionsLayout extends Keyboard {
    static final Logger LOG = LoggerFactory.getLogger("MoreSuggestions");

    public final InputEvent suggestions;

    MoreSuggestionsLayout(MoreSuggestionsParams modifier, InputEvent suggestions) {
        super(modifier);
        this.suggestions = suggestions;
    }

    /**
     * Slot 1 counts as special only when the suggestions flag it; buildLayout then shows slot 0's
     * word and info there instead of slot 1's.
     */
    static boolean isSpecialSlot(InputEvent suggestions, int slot) {
        return suggestions.secondSlotSpecial && slot == 1;
    }

    /** suggestions间的间隔，不含任何text */
    static final class SpacerSuggestion extends KeyItem.Spacer {
        public SpacerSuggestion(KeyboardModifierArgs supp, int x, int y, int w, int h) {
            super(supp, -1, -1, x, y, w, h);
        }
    }

    /** 词语suggestion：在layout中占一个位置 */
    public final static class WordSuggestion extends KeyItem {
        public final int position;// 在layout中一个word-suggestion的角标

        /**
         * Bounds are read from params, so layoutSuggestions must already have given this position
         * a row and column, and params.orientation must be set for getIndexInRow.
         */
        public WordSuggestion(String word, String info, int position,
                MoreSuggestionsParams params) {
            super(word, 0, -4,
                    word, info, 0, 1,
                    -1, -1,
                    params.getItemX(position), params.getItemY(position),
                    params.getItemWidth(position), params.rowHeight,
                    params.horizontalGap, params.keyVisualAttributes,
                    null, false);
            this.position = position;
            isSuggestion = true;
        }
    }
    
    /** 带时间戳的suggestion，不显示文字 */
    public final static class TimedWordSuggestion extends KeyItem {
        public final int position;// 在layout中一个word-suggestion的角标
        public final long timestamp;

        /**
         * Takes the same bounds as WordSuggestion but passes no info text; buildLayout supplies
         * the current time as the timestamp.
         */
        public TimedWordSuggestion(String word, String info, int position,
                MoreSuggestionsParams params, long timestamp) {
            super(word, 0, -23,
                    word, null, 0, 1,
                    -1, -1,
                    params.getItemX(position), params.getItemY(position),
                    params.getItemWidth(position), params.rowHeight,
                    params.horizontalGap, params.keyVisualAttributes,
                    null, false);
            this.position = position;
            isSuggestion = true;
            this.timestamp = timestamp;
        }
    }

    /** 包含了layout信息的参数 */
    public final static class MoreSuggestionsParams extends KeyboardModifierArgs {
        /**
         * Portrait rows use four columns (see layoutPane), matching the four rows of the small
         * table; landscape uses this six, matching the large table.
         */
        private static final int MAX_COLUMNS_IN_ROW = 6;
                            //     1          2          3          4          5          6
        private static final int[][] SPLIT_PATTERNS_LARGE = {{ 0 }, { 0, 1 }, { 0, 1, 2 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4, 5}};
        /**
         * Both tables are indexed as [keys in row - 1][column]; as written each column maps to
         * itself, so a three-key row uses slots 0, 1 and 2.
         */
        private static final int[][] SPLIT_PATTERNS_SMALL = {{ 0 }, { 0, 1 }, { 0, 1, 2 }, { 0, 1, 2, 3 }};

        public int rowCount;
        /**
         * The per-suggestion arrays are indexed by absolute suggestion index and hold the measured
         * width, row and column; rowWidths is indexed by row and holds that row's key count.
         */
        private final int[] itemWidths = new int[36];
        private final int[] rowIndices = new int[36];
        private final int[] columnIndices = new int[36];
        private final int[] rowWidths = new int[36];
        /**
         * The gap is in pixels; layoutSuggestions resets it to 1dp on each pass.
         */
        public int gap = 0;// suggestions之间的间隔
        public int orientation;

        public MoreSuggestionsParams() { super();}

        /** 一行里的每一项是否都能放进width？
         * @param start 左start
         * @param end 右end（不含）
         * @param width 每一项可用的width
         * @return 布尔
         */
        private boolean fitsRow(int start, int end, int width) {
            // A row fits only if every key in it fits the equal share, because all keys in a row
            // are drawn with the same width.
            for (int i = start; i < end; i++) {
                if (itemWidths[i] > width)
                    return false;
            }
            return true;
        }

        // 返回 -> 该项在所在行中的位置
        public int getIndexInRow(int index) {
            final int column = columnIndices[index];
            final int rowWidth = getRowWidth(index);
            // rowWidth stays within the chosen table, because layoutSuggestions never puts more
            // than columnsInRow keys in one row.
            return orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    SPLIT_PATTERNS_LARGE[rowWidth - 1][column] :
                    SPLIT_PATTERNS_SMALL[rowWidth - 1][column];
        }

        /**
         * Keys in a row share the page width equally after the gaps: two keys on a 400px page with
         * a 3px gap get (400 - 3) / 2 = 198px each.
         */
        public int getItemWidth(int index) {
            final int rowWidth = getRowWidth(index);
            return (baseWidth - gap * (rowWidth - 1)) / rowWidth;
        }

        // 该项所在行的项数
        public int getRowWidth(int index) {
            return rowWidths[rowIndices[index]];
        }

        //布局suggestions，纯计算；返回放进去的suggestion数
        public int layoutSuggestions(InputEvent suggestions, int startIndex,
        		int pageWidth, int rowWidth, int maxRows,
        		Paint p, Resources modifier, int columnsInRow) {
        	clear();
            // The gap and the per-word margin are converted to pixels for the current density; the
            // margin is added to every measured text width.
            gap = ViewUtil.dpToPx(MainApp.getInstance(), 1.0f);
            float charMargin = ViewUtil.dpToPx(MainApp.getInstance(), 2.0f);

            int rowIndex = 0, rowStartIndex = startIndex, index;
            // When startIndex is already at or past this cap, nothing is placed: the method
            // returns 0 with one empty row.
            final int size = Math.min(suggestions.size(), 36);
            for (index = startIndex; index < size; index++) {
                final String word = suggestions.getWord(index);
                itemWidths[index] = (int) (TextMeasure.measureTextWidth(word, p) + charMargin);
                // A word wider than the page is clamped, so it can still fill a row by itself.
                if (itemWidths[index] > pageWidth) {
                	itemWidths[index] = pageWidth;
                }
                final int columnCount = index - rowStartIndex + 1;
                // This is the equal share each key would get if this word joined the current row.
                // With a 400px page, a 3px gap and three 150px words, word 1 gets (400 - 3) / 2 =
                // 198 and fits. Word 2 gets (400 - 6) / 3 = 131, which is too narrow, so word 2
                // starts row 1.
                final int columnWidth = (pageWidth - gap * (columnCount - 1)) / columnCount;
                // 放不下就换行
                if (columnCount > columnsInRow
                        || !fitsRow(rowStartIndex, index + 1, columnWidth)) {
                    // Reaching maxRows stops the loop before this word is recorded, so the
                    // returned count leaves out this word and all later ones.
                    if (rowIndex + 1 >= maxRows) {
                        break;
                    }
                    // The finished row holds the words before this one. This word becomes column 0
                    // of the new row without a recheck, since its clamped width always fits a
                    // full-page row.
                    rowWidths[rowIndex] = index - rowStartIndex;
                    rowIndex++;
                    rowStartIndex = index;
                }
                columnIndices[index] = index - rowStartIndex;
                rowIndices[index] = rowIndex;
            }
            // index is where the loop stopped, either at the break or at size, so this records the
            // last row's count.
            rowWidths[rowIndex] = index - rowStartIndex;
            rowCount = rowIndex + 1;
            this.baseWidth = pageWidth;
            this.occupiedWidth = pageWidth;
            // The pane height is the row count times the rowHeight that layoutPane copied in
            // before this call.
            this.baseHeight = rowCount * rowHeight;
            this.occupiedHeight = baseHeight;
            return index - startIndex;
        }
        
        /**按item所在的行和列标记它的边缘
         * @param item
         * @param index
         */
        public void applyBorders(KeyItem item, int index) {
            // Top and bottom edges come from the row number, and left and right edges from the
            // slot within the row; the single key of a one-key pane gets all four.
            final int rowNumber = rowIndices[index];
            if (rowNumber == 0) {
                item.markAsTopEdge(this);
            }
            if (rowNumber == rowCount - 1) {
                item.markAsBottomEdge(this);
            }
            final int rowWidth = rowWidths[rowNumber];
            final int widthIndex = getIndexInRow(index);
            if (widthIndex == 0) {
                item.markAsLeftEdge(this);
            }
            if (widthIndex == rowWidth - 1) {
                item.markAsRightEdge(this);
            }
        }

        // 计算item的x坐标
        public int getItemX(int index) {
            final int rowWidth = getIndexInRow(index);
            final int itemWidth = getItemWidth(index);
            // x is the key's slot in the row times one key width plus the gap: slot 1 of 198px
            // keys with a 3px gap starts at 201.
            return rowWidth * (itemWidth + gap);
        }

        public int getItemY(int index) {
            final int rowIndex = rowIndices[index];
            // Rows stack with no vertical gap below topPadding, which layoutPane sets to 0.
            return topPadding + rowIndex * rowHeight;
        }
    }

    //核心构造Layout的地方
    static public final class MoreSuggestionsBuilder extends KeyboardModifier<MoreSuggestionsParams> {
        /**
         * layoutPane fills these fields and buildLayout reads them; [startPosition, endPosition)
         * is the half-open range placed on this page.
         */
        private InputEvent suggestions;
        private int startPosition;
        private int endPosition;
        private final MoreSuggestionsView stripView;
        private int orientation;

        public MoreSuggestionsBuilder(Context context, MoreSuggestionsView stripView) {
            super(context, new MoreSuggestionsParams());
            this.stripView = stripView;
        }

        //一行最多放的列数取决于方向
        public MoreSuggestionsBuilder layoutPane(InputEvent suggestions, int index, int v,
                int rowHeight, int rows, Keyboard baseKeyboard, Configuration config) {
            orientation = config.orientation;
            final int colsCount = orientation == Configuration.ORIENTATION_LANDSCAPE ? MoreSuggestionsParams.MAX_COLUMNS_IN_ROW : 4;
            // -1 表示按列数平分宽度
            final int maxRowWidth = rowHeight == -1 ? (int) (0.5f + v * (1.0f / colsCount)) : rowHeight;
            // When rowHeight is -1, the row width limit above is the page width divided by the
            // column count and rounded: 1080 / 4 gives 270.
            load(emoji.input.freekeyboard.R.xml.kbd_suggestions_pane_template, baseKeyboard.id);
            params.keyVisualAttributes = baseKeyboard.keyVisualAttributes;
            // rowHeight must be set before layoutSuggestions runs, because that method multiplies
            // it by the row count to get the pane height.
            params.rowHeight = baseKeyboard.params.rowHeight;
            params.topPadding = 0;
            params.horizontalGap = 0;
            params.bottomPadding = 0;
            params.verticalGap = 0;
            // Widths are measured with the strip view's text paint. The result is the number of
            // suggestions placed, not a row count.
            final int totalRows = params.layoutSuggestions(suggestions, index, v, maxRowWidth, rows, stripView.getTextPaint((KeyItem) null), resources, colsCount);
            startPosition = index;
            // endPosition is exclusive; suggestions from there on are not on this page.
            endPosition = index + totalRows;
            this.suggestions = suggestions;
            return this;
        }

        public MoreSuggestionsLayout buildLayout() {
        	// 确定一下方向
            params.orientation = orientation;

            // params.orientation must be set before this loop, because each key's x goes through
            // getIndexInRow, which picks its split table by orientation.
            for (int i = startPosition; i < endPosition; i++) {
                final boolean isSpecial = MoreSuggestionsLayout.isSpecialSlot(suggestions, i);
                // In the special slot, the key shows slot 0's entries; infoPrefs holds the word
                // and label holds the info text.
                final String infoPrefs = isSpecial ? suggestions.getWord(0) : suggestions.getWord(i);
                final String label = isSpecial? suggestions.getInfo(0) : suggestions.getInfo(i);
                KeyItem suggestItem = null;
                // Only position 3 can become a timed key: when that suggestion is hidden it gets
                // no word and is stamped with the current time.
                if (3 == i) {
                    if (suggestions.isHidden(i)) {
                        suggestItem = new TimedWordSuggestion(null, label, i, params, System.currentTimeMillis());
                    } else {
                        suggestItem = new WordSuggestion(infoPrefs, label, i, params);
                    }
                    params.applyBorders(suggestItem, i);
                    params.addKey(suggestItem);
                } else {
                    suggestItem = new WordSuggestion(infoPrefs, label, i, params);
                    params.applyBorders(suggestItem, i);
                    params.addKey(suggestItem);
                }
                // 在同一行的下一项前面加一个spacer
                final int itemX = params.getItemX(i);
                final int itemY = params.getItemY(i);
                final int spacerItemX = itemX + params.getItemWidth(i);
                // The spacer starts at the key's right edge and is one gap wide, so it ends where
                // the next key begins: from 198 to 201 in the example above. The last key in a row
                // gets no spacer.
                if (params.getIndexInRow(i) < params.getRowWidth(i) - 1) {
                	params.addKey(new SpacerSuggestion(params, spacerItemX,
                			itemY, params.gap, params.rowHeight));
                }
            }
            return new MoreSuggestionsLayout(params, suggestions);
        }

        @Override
        public Keyboard build() {
            // build only delegates, so layoutPane must still be called first.
            return buildLayout();
        }
    }
}
