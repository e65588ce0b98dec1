/*
 * Writes the words of an InputEvent into a reused, caller-supplied set of TextViews and adds those
 * views to a strip ViewGroup. layoutSuggestions takes one of two paths. Spelling suggestions go
 * through fillSpellingSuggestions, which adds up to five words separated by dividers. Other
 * suggestions are written into the views by resetSuggestionViews; styleView then gives numeric
 * text with a positive code flag a drawable background. Each non-empty view is added either inside
 * a square FrameLayout or directly, and the measured widths are summed to report whether the strip
 * fits the screen.
 */
package net.selvarel;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotix.MainApp;
import com.fennotix.core.dict.suggestions.SuggestionStripView;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;

/**把候选字符串填进suggestion strip的TextView里并排好。
 * Fills and lays out the text views and dividers of the suggestion strip.
 */
public final class SuggestionStripLayout {
    // The maximum number of suggestions available.
    private final int MAX_SUGGESTIONS = 36;

    /**
     * textViews.get(i) shows suggestion i, and dividerViews.get(i) is placed before word i in the
     * spelling path.
     */
    private final ArrayList<TextView> textViews;
    private final ArrayList<View> dividerViews;
    public final int paddingWidth;
    public final int dividerWidth;
    public final int dividerMargin;

    // 样式参
    private final int layoutMode;
    private final float weight;
    private final int colorPrimary;
    private final int colorSecondary;

    private int suggestionCount;

    public final float ratio;
    private final int textColor;
    private final int colorTertiary;
    public final int dividerOffset;
    public final int spacing;

    /**
     * @param context context
     * @param attrs attributes for the strip style
     * @param defStyle default style attribute
     * @param textViews the text views of the suggestions
     * @param dividerViews the dividers between suggestions
     * @param centerTextViews 未使用
     */
    public SuggestionStripLayout(final Context context, final AttributeSet attrs,
            final int defStyle, final ArrayList<TextView> textViews,
            final ArrayList<View> dividerViews,
            final ArrayList<TextView> centerTextViews) {
        this.textViews = textViews;
        this.dividerViews = dividerViews;

        // Obtain the width of the divider and its padding.
        TextView wordToMeasure = textViews.get(0);
        // Both lists must be non-empty: padding is read from the first text view, and the divider
        // width from the first divider.
        View dividerToMeasure = dividerViews.get(0);
        paddingWidth = wordToMeasure.getCompoundPaddingLeft()
                + wordToMeasure.getCompoundPaddingRight();
        // The divider is measured once here so that getMeasuredWidth has a value to store.
        dividerToMeasure.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dividerWidth = dividerToMeasure.getMeasuredWidth();
        Resources res = wordToMeasure.getResources();
        dividerMargin = res.getDimensionPixelSize(R.dimen.u);

        // Values come from the SuggestionStripView styleable, falling back to the default style
        // attribute and then to style g8.
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                KeyboardStyleables.styleable.SuggestionStripView, defStyle,
                R.style.g8);

        // Attributes are read by index; colours default to 0 when unset, and index 5 is read as a
        // fraction that defaults to 1.0.
        layoutMode = a.getInt(0, 0);
        
        weight = DisplayUtils.getFractionWithDefault(a, 5, 1.0f);
        colorPrimary = a.getColor(1, 0);
        colorSecondary = a.getColor(2, 0);
        textColor = a.getColor(3, 0);
                
        colorTertiary = a.getColor(4, 0);
        suggestionCount = MAX_SUGGESTIONS;
        ratio = 0.25f;
        // recycle returns the TypedArray to the system, so every read must come before it.
        a.recycle();

        dividerOffset = res.getDimensionPixelOffset(R.dimen.ga);
        spacing = res.getDimensionPixelSize(R.dimen.s);
    }

    /**
     * Reset and fill the spelling suggestions in the suggestion strip by using
     * the specified spelling suggestions. At most five are shown.
     */
    private int fillSpellingSuggestions(SpellSuggestions suggestions, ViewGroup stripView) {
        // At most five words are shown, so both textViews and dividerViews need min(size, 5)
        // entries.
        final int countToCopy = Math.min(suggestions.size(), 5);
        for (int i = 0; i < countToCopy; ++i) {//只copy前五
        	// A divider goes before every word except the first, so n words get n - 1 dividers.
        	if (i != 0) 
                addDividerView(stripView, dividerViews.get(i));
            final TextView word = textViews.get(i);
            final CharSequence text = suggestions.getWord(i);
            word.setTag(i);
            word.setText(text);
            word.setContentDescription(text);
            word.setTextScaleX(1.0f);
            word.setCompoundDrawables(null, null, null, null);
            word.setTextColor(textColor);
            // A View can have only one parent, so the reused view is detached before addView.
            ViewUtil.removeFromParent(word);
            stripView.addView(word);
            // The params are set after addView, because setLinearLayoutParams changes only
            // LinearLayout.LayoutParams, which the view has once it sits in a LinearLayout strip.
            setLinearLayoutParams(word, ViewGroup.LayoutParams.WRAP_CONTENT,
            		ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The number of words shown is returned, so this path never yields -1.
        return countToCopy;
    }
    
    /**
     * Reset and fill the suggestions in the suggestion strip by using the
     * specified regular suggestions.
     * @param suggestionsInfo the regular list of suggestions to show
     * @param countToCopy the number of the text views to reset and fill
     * @return always 0
     */
    private int resetSuggestionViews(InputEvent suggestionsInfo, int countToCopy) {
    	// All countToCopy views are cleared first. Then view i is filled with suggestion i while i
    	// is below both size and countToCopy. With 3 suggestions and countToCopy 36, views 0 to 2
    	// are filled and views 3 to 35 keep null text and tag.
    	int size = suggestionsInfo.size();
        for (int i = 0; i < countToCopy; ++i) {// 先清空
            final TextView word = textViews.get(i);
            word.setText(null);
            word.setTag(null);
        }
        int suggestionIndex = 0;
        int textView_suggestion_index = 0;
        while (suggestionIndex < size && textView_suggestion_index < countToCopy) {
            final TextView word = textViews.get(textView_suggestion_index);
            word.setTag(suggestionIndex);

            word.setText(getSuggestionText(suggestionsInfo, suggestionIndex));
            suggestionIndex++;
            textView_suggestion_index++;
        }
        // Returns 0 however many views were filled.
        return 0;
    }
    
    // 数字文本带有emoji标志时显示为图片，否则显示为普通文字
    private TextView styleView(int index, int alignCenter) {
        TextView word = textViews.get(index);
        CharSequence text = word.getText();
        try{
            	// Text that parses as an int is passed to getCodeFlag, and a positive flag is used
            	// as the background drawable resource. Empty or non-numeric text, including
            	// numbers outside int range, throws NumberFormatException and is styled as plain
            	// text.
            	int flag = EmotionUtil.getCodeFlag(Integer.valueOf(String.valueOf(text)));
            	if (flag > 0) word = styleSuggestionView(word, text, flag);
            	else word = styleEmptyView(word, text);
            }catch (NumberFormatException e) {
                word = styleEmptyView(word, text);
                }
        return word;
    }

    /**
     * Style a suggestion view as plain text; it is disabled when the text is empty.
     */
    private TextView styleEmptyView(TextView word, CharSequence text) {
        // Plain styling clears any image styling left on the reused view: the text colour returns,
        // and the background and compound drawables are removed.
        word.setTextColor(textColor);
        word.setBackgroundDrawable(null);
        word.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // 就是设置了textView的描述
        word.setContentDescription(TextUtils.isEmpty(text)
                ? null : text.toString());
        word.setText(text);
        word.setTypeface(ResourceManager.getInstance().getLocalizedTypeface());

        // An empty view is disabled, and its content description is null.
        word.setEnabled(TextUtils.isEmpty(text) ? false : true);

        return word;
    }

    /**
     * Show the given drawable as the background and hide the text.
     */
    private TextView styleSuggestionView(TextView word, CharSequence text, int drawable) {
        word.setBackgroundDrawable(MainApp.getInstance().getResources().getDrawable(drawable));
        word.setText(text);
        // The text is kept but painted transparent, so only the drawable shows while the text
        // still serves the content description and the width measuring in layoutSuggestions.
        word.setTextColor(Color.TRANSPARENT);
        word.setContentDescription(TextUtils.isEmpty(String.valueOf(word.getTag()))
                ? null : text.toString());

        word.setEnabled(TextUtils.isEmpty(String.valueOf(word.getTag()))? false : true);

        return word;
    }
    
    // 超出范围时返回null
    private CharSequence getSuggestionText(InputEvent suggestionsInfo, int index) {
        // resetSuggestionViews stops before size, so it never gets null from here.
        if (index >= suggestionsInfo.size()) {
            return null;
        }
        final String text = suggestionsInfo.getWord(index);
        final boolean isSpecial = suggestionsInfo.secondSlotSpecial && index == 1;
        final boolean isValidTypedWord = suggestionsInfo.typedWordValid && index == 0;
        final boolean needsSpannable = isSpecial || isValidTypedWord;
        // Only slot 0 with typedWordValid or slot 1 with secondSlotSpecial is wrapped as a
        // SpannableString; other slots are returned as the plain String.
        return needsSpannable ? new SpannableString(text) : text;
    }

    static void setLinearLayoutParams(View v, int width, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Nothing changes unless the view already has LinearLayout.LayoutParams; otherwise the
        // view is sized and centred.
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
            llp.width = width;
            llp.height = height;
            llp.gravity = Gravity.CENTER;
        }
    }

    private static void addDividerView(ViewGroup stripView, View divider) {
    	LinearLayout.LayoutParams llp;
        // The divider is added first so that it has layout params; the cast requires the strip to
        // give its children LinearLayout.LayoutParams.
        stripView.addView(divider);
        llp = (LinearLayout.LayoutParams) divider.getLayoutParams();
        llp.gravity = Gravity.CENTER_VERTICAL;
    }

    public int getSuggestionCount() {
        return suggestionCount;
    }

    private static final CharacterStyle BOLD_SPAN = new StyleSpan(Typeface.BOLD);
    private static final CharacterStyle UNDERLINE_SPAN = new UnderlineSpan();

    /**把每一个suggestion放进strip view
     * @param atomSuggestionList the suggestions to show
     * @param normalStrippedView the strip the views are added to
     * @param extensionView 未使用
     * @return -1 if the suggestions fit into the screen width, otherwise the result of resetSuggestionViews
     */
    public int layoutSuggestions(InputEvent atomSuggestionList,
            final ViewGroup normalStrippedView, final ViewGroup extensionView) {
    	if (atomSuggestionList.isSpellSuggestions()) {
            return fillSpellingSuggestions((SpellSuggestions) atomSuggestionList, normalStrippedView);
        }else {
        	int maxCount = MAX_SUGGESTIONS;
            
            // All 36 views are filled from the suggestions; the result, 0, is what an overflowing
            // strip returns.
            int countToCopy = resetSuggestionViews(atomSuggestionList, maxCount);
            // The limit is the full screen width in pixels, not the strip's own width.
            int desW = DisplayUtils.getScreenWidthPixels(normalStrippedView.getResources());
            int count = atomSuggestionList.size();
            int suggestionStripWidth = 0;
            for(int itemIndex=0; itemIndex < count && itemIndex < maxCount; itemIndex++) {
            	final TextView word = styleView(itemIndex, Integer.MAX_VALUE);
            	// Views with empty text, including every view past the suggestion count, are
            	// skipped: they are neither added nor measured.
            	if (!TextUtils.isEmpty(String.valueOf(word.getText()))) {
                    if (word.getParent() != null) {
                        ((ViewGroup) word.getParent()).removeView(word);
                    }

                    try {
                    	// 数字文本放进一个方形的FrameLayout，其余的直接加进strip
                    	Integer.valueOf(String.valueOf(word.getText()));
                    	FrameLayout frameLayout = new FrameLayout(MainApp.getInstance());
                		// The view is a square one eleventh of the real screen width (1080 / 11 =
                		// 98px), centred in a new frame; the frame gets 100dp square params in the
                		// strip.
                		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
								ViewUtil.getRealScreenWidth() / 11, ViewUtil.getRealScreenWidth() / 11);
                		flp.gravity = Gravity.CENTER;
                		word.setLayoutParams(flp);
                		frameLayout.addView(word);
                		normalStrippedView.addView(frameLayout);
                    	setLinearLayoutParams(frameLayout, ViewUtil.dpToPx(100.0f), ViewUtil.dpToPx(100.0f));
                    }catch (NumberFormatException e) {
                    	// Non-numeric text is added directly, as wide as its content and as tall
                    	// as the strip.
                    	normalStrippedView.addView(word);
                		setLinearLayoutParams(word, ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                	} finally {
                		// This runs on both paths: the measured text width, raised to at least
                		// SuggestionStripView.keyWidth, is added to the total. With keyWidth 120
                		// and text widths 80 and 200, the total is 120 + 200 = 320.
                		int width = TextMeasure2.measureTextWidth(word.getText(), word.getPaint());
                		suggestionStripWidth += (width < SuggestionStripView.keyWidth ? SuggestionStripView.keyWidth
                				: width);
                	}
                }
            }
            // A total of 320 against a 1080px screen returns -1; a wider total returns
            // countToCopy, which resetSuggestionViews set to 0.
            return suggestionStripWidth <= desW ? -1 : countToCopy;
        }
    }
}
