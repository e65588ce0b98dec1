/*
 * Builds an input-method panel with two views: a grid of editing keys and a list of clipboard
 * history entries. onCreateView inflates the layout, initCells builds the sixteen skin cells for
 * the current theme, and bindViews looks up the views, attaches listeners and paints them from
 * those cells, so the cells must exist before binding. Taps are routed through onClick to
 * ResourceCleaner, keyboardConfig or the list. Arrow keys instead use touch listeners and
 * repeatHandler to auto-repeat while held. The toggle label's selected state tracks selection
 * mode, which pressShift enters and resetSelection or onDestroyView leaves.
 */
package net.selvarel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotix.MainApp;
import com.fennotix.core.dict.LatinIME;

import emoji.input.freekeyboard.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClipboardFragment extends ImeFragmentBase implements View.OnClickListener {

  private Resources      resources;
  private SkinPackage   theme;
  /**
   * Skin cells keyed 0 to 15 and filled by initCells. Keys 0 to 3 drive the up, down, left and
   * right arrows; 9 drives primaryTab and toggleLabel; 12 to 14 drive the three icon views; 15
   * styles the clipboard list rows. The other keys color the remaining labels.
   */
  private Map<Integer, SkinDrawable> cellsByIndex = new HashMap<>();
  private ViewGroup     rootView;
  private WordListAdapter wordAdapter;
  // Keeps moving the cursor while an arrow key is held down.
  private Handler       repeatHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      // Message codes are 0 left, 1 right, 2 up and 3 down. Each case moves the cursor once and
      // re-posts the same code 100 ms later, so repeating goes on until the touch listener or
      // cancelRepeats removes that code.
      switch (msg.what) {
        case 0:
          ResourceCleaner.moveCursor(ResourceCleaner.Direction.LEFT);
          repeatHandler.sendEmptyMessageDelayed(0, 100);
          break;
        case 1:
          ResourceCleaner.moveCursor(ResourceCleaner.Direction.RIGHT);
          repeatHandler.sendEmptyMessageDelayed(1, 100);
          break;
        case 2:
          ResourceCleaner.moveCursor(ResourceCleaner.Direction.UP);
          repeatHandler.sendEmptyMessageDelayed(2, 100);
          break;
        case 3:
          ResourceCleaner.moveCursor(ResourceCleaner.Direction.DOWN);
          repeatHandler.sendEmptyMessageDelayed(3, 100);
      }
    }
  };

  // Views
  private View           mainContainer;
  private View           selectButton;
  private TextView       headerLabel;
  private ImageView      upArrow;
  private View           textModeButton;
  private TextView       secondLabel;
  private View           emojiButton;
  private TextView       labelThree;
  private ImageView      leftArrow;
  private View           primaryTab;
  private TextView       toggleLabel;
  private ImageView      rightArrow;
  private View           backButton;
  private TextView       hintLabel;
  private View           cycleButton;
  private TextView       labelFour;
  private ImageView      downArrow;
  private View           shiftButton;
  private TextView       labelFive;
  private View           symbolButton;
  private TextView       symbolLabel;
  private ImageView      extraIcon;
  private ImageView      spaceKey;
  private ImageView      keyIconTwo;
  private View           cursorKey;
  private View           deleteKey;
  private ListView wordList;
  private View divider;
  private View footerBar;
  private View topBar;

  /**
   * Paints the list divider, which is 2 px high, and the three separator views in the skin's gap
   * color. It does nothing while no skin is loaded.
   */
  private void applyTheme() {
    if (theme != null) {
      wordList.setDivider(new ColorDrawable(theme.keyboardGapColor));
      wordList.setDividerHeight(2);
      divider.setBackgroundColor(theme.keyboardGapColor);
      footerBar.setBackgroundColor(theme.keyboardGapColor);
      topBar.setBackgroundColor(theme.keyboardGapColor);
    }
  }

  /**
   * Drops every pending repeat code from 0 to 3, so a held arrow stops moving once the view is
   * gone.
   */
  private void cancelRepeats() {
    repeatHandler.removeMessages(0);
    repeatHandler.removeMessages(2);
    repeatHandler.removeMessages(3);
    repeatHandler.removeMessages(1);
  }

  /**
   * Needs initCells to have filled cellsByIndex first: this method reads cells 0 to 3 and 9 at
   * once, and a missing key gives null and then a NullPointerException.
   */
  private void bindViews(ViewGroup rootView) {
    mainContainer = rootView.findViewById(R.id.ys);
    selectButton = rootView.findViewById(R.id.yw);
    headerLabel = (TextView) rootView.findViewById(R.id.yx);
    upArrow = (ImageView) rootView.findViewById(R.id.yy);
    textModeButton = rootView.findViewById(R.id.yz);
    secondLabel = (TextView) rootView.findViewById(R.id.z0);
    emojiButton = rootView.findViewById(R.id.z1);
    labelThree = (TextView) rootView.findViewById(R.id.z2);
    leftArrow = (ImageView) rootView.findViewById(R.id.z4);
    primaryTab = rootView.findViewById(R.id.z5);
    toggleLabel = (TextView) rootView.findViewById(R.id.z6);
    rightArrow = (ImageView) rootView.findViewById(R.id.z7);

    backButton = rootView.findViewById(R.id.yt);
    hintLabel = (TextView) rootView.findViewById(R.id.yu);

    cycleButton = rootView.findViewById(R.id.za);
    labelFour = (TextView) rootView.findViewById(R.id.zb);
    downArrow = (ImageView) rootView.findViewById(R.id.zc);
    shiftButton = rootView.findViewById(R.id.zd);
    labelFive = (TextView) rootView.findViewById(R.id.ze);

    symbolButton = rootView.findViewById(R.id.z8);
    symbolLabel = (TextView) rootView.findViewById(R.id.z9);
    extraIcon = (ImageView) rootView.findViewById(R.id.zk);

    spaceKey = (ImageView) rootView.findViewById(R.id.zi);
    keyIconTwo = (ImageView) rootView.findViewById(R.id.zg);
    cursorKey = rootView.findViewById(R.id.zj);
    deleteKey = rootView.findViewById(R.id.zf);

    // Word list
    wordList = (ListView) rootView.findViewById(R.id.y2);
    divider =  rootView.findViewById(R.id.z3);
    footerBar = rootView.findViewById(R.id.z_);
    topBar = rootView.findViewById(R.id.zh);

    // Listener
    selectButton.setOnClickListener(this);
    // Press shows the cell's pressed drawable and schedules the first repeat 1000 ms later;
    // release restores the normal drawable, moves once and cancels repeats. Held for 1.35 s, this
    // gives repeats at 1.0, 1.1, 1.2 and 1.3 s plus one move on release, so five moves in all.
    upArrow.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP are acted on. Returning true consumes every event, so the
        // arrow views get no click callbacks.
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            // The hasMessages check stops a second ACTION_DOWN from scheduling a second repeat
            // chain while one is still pending.
            if (!repeatHandler.hasMessages(2)) {
              upArrow.setImageDrawable(cellsByIndex.get(0).getDrawable2());
              repeatHandler.sendEmptyMessageDelayed(2, 1000);
            }
            break;
          case MotionEvent.ACTION_UP:
            upArrow.setImageDrawable(cellsByIndex.get(0).getCurrentDrawable());
            // A short tap is released before the 1000 ms delay, so this move is the only one it
            // makes.
            ResourceCleaner.moveCursor(ResourceCleaner.Direction.UP);
            repeatHandler.removeMessages(2);
        }
        return true;
      }
    });
    textModeButton.setOnClickListener(this);
    emojiButton.setOnClickListener(this);
    leftArrow.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            if (!repeatHandler.hasMessages(0)) {
              leftArrow.setImageDrawable(cellsByIndex.get(2).getDrawable2());
              repeatHandler.sendEmptyMessageDelayed(0, 1000);
            }
            break;
          case MotionEvent.ACTION_UP:
            leftArrow.setImageDrawable(cellsByIndex.get(2).getCurrentDrawable());
            ResourceCleaner.moveCursor(ResourceCleaner.Direction.LEFT);
            repeatHandler.removeMessages(0);
        }
        return true;
      }
    });
    primaryTab.setOnClickListener(this);
    rightArrow.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            if (!repeatHandler.hasMessages(1)) {
              rightArrow.setImageDrawable(cellsByIndex.get(3).getDrawable2());
              repeatHandler.sendEmptyMessageDelayed(1, 1000);
            }
            break;
          case MotionEvent.ACTION_UP:
            rightArrow.setImageDrawable(cellsByIndex.get(3).getCurrentDrawable());
            ResourceCleaner.moveCursor(ResourceCleaner.Direction.RIGHT);
            repeatHandler.removeMessages(1);
        }
        return true;
      }
    });
    backButton.setOnClickListener(this);
    cycleButton.setOnClickListener(this);
    downArrow.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            if (!repeatHandler.hasMessages(3)) {
              downArrow.setImageDrawable(cellsByIndex.get(1).getDrawable2());
              repeatHandler.sendEmptyMessageDelayed(3, 1000);
            }
            break;
          case MotionEvent.ACTION_UP:
            downArrow.setImageDrawable(cellsByIndex.get(1).getCurrentDrawable());
            ResourceCleaner.moveCursor(ResourceCleaner.Direction.DOWN);
            repeatHandler.removeMessages(3);
        }
        return true;
      }
    });
    shiftButton.setOnClickListener(this);
    symbolButton.setOnClickListener(this);
    spaceKey.setOnClickListener(this);
    cursorKey.setOnClickListener(this);
    deleteKey.setOnClickListener(this);

    // The toggle's starting text is cell 9's string resource, which initCells sets to R.string.ib.
    toggleLabel.setText(cellsByIndex.get(Integer.valueOf(9)).getSize());

    // Colors are applied only after every view is bound, because refreshColors writes into these
    // fields directly.
    refreshColors();
    applyTheme();

    // An existing selection puts the panel straight into selection mode with shift pressed.
    // Otherwise ResourceCleaner.collapseSelection is called so no leftover selection remains.
    if (ResourceCleaner.hasSelection()) {
      toggleLabel.setSelected(true);
      ResourceCleaner.pressShift();
      refreshToggle();
    } else {
      ResourceCleaner.collapseSelection();
    }
  }

  /**
   * Builds the key cells for the current skin.
   */
  private void initCells() {
    // Rebuilds the cells from scratch for the current skin, so calling it again drops any cell
    // state such as the selected flag or swapped text.
    resources = MainApp.getInstance().getResources();
    theme = SkinManager.getInstance().getCurrentSkin();
    System.currentTimeMillis();

    cellsByIndex.clear();
    cellsByIndex.put(0, new KeyCellImpl(0, theme));
    cellsByIndex.put(1, new KeyCellImpl(1, theme));
    cellsByIndex.put(2, new KeyCellImpl(2, theme));
    cellsByIndex.put(3, new KeyCellImpl(3, theme));
    cellsByIndex.put(4, new KeyCellImpl(4, theme));
    cellsByIndex.put(5, new KeyCellImpl(5, theme));
    cellsByIndex.put(6, new KeyCellImpl(6, theme));
    cellsByIndex.put(7, new KeyCellImpl(7, theme));
    cellsByIndex.put(8, new KeyCellImpl(8, theme));
    // Only cell 9 gets a string resource; refreshToggle later swaps it between R.string.ib and
    // R.string.fn.
    cellsByIndex.put(9, new KeyCellImpl(9, R.string.ib, theme));
    cellsByIndex.put(10, new KeyCellImpl(10, theme));
    cellsByIndex.put(11, new KeyCellImpl(11, theme));
    cellsByIndex.put(12, new KeyCellImpl(12, theme));
    cellsByIndex.put(13, new KeyCellImpl(13, theme));
    cellsByIndex.put(14, new KeyCellImpl(14, theme));
    cellsByIndex.put(15, new KeyCellImpl(15, theme));

    System.currentTimeMillis();
  }

  /**
   * Applies the theme's colors and drawables to the views, e.g., after a theme switch.
   */
  private void refreshColors() {
    // Without a loaded skin nothing is repainted and the views keep their current look.
    if (theme != null) {

      /**
       * Background.
       */
      if (rootView != null && theme.keyboardSettingPanelMaskColor != 0) {
        rootView.setBackgroundColor(theme.keyboardSettingPanelMaskColor);
      }

      // Each cell is given the skin before any drawable or color is read from it, so the reads
      // below reflect the new skin.
      for (SkinDrawable cell : cellsByIndex.values()) {
        cell.setSpec(theme);
      }
      // The arrows use each cell's current drawable, the same one the touch listeners restore on
      // release; the three icons use the loaded drawable.
      upArrow.setImageDrawable((cellsByIndex.get(0)).getCurrentDrawable());
      downArrow.setImageDrawable(cellsByIndex.get(1).getCurrentDrawable());
      leftArrow.setImageDrawable(cellsByIndex.get(2).getCurrentDrawable());
      rightArrow.setImageDrawable(cellsByIndex.get(3).getCurrentDrawable());
      extraIcon.setImageDrawable(cellsByIndex.get(12).getLoadedDrawable());
      spaceKey.setImageDrawable(cellsByIndex.get(13).getLoadedDrawable());
      keyIconTwo.setImageDrawable(cellsByIndex.get(14).getLoadedDrawable());

      // Each label takes its color state list from its own cell, so selected or pressed states
      // change color without extra code.
      headerLabel.setTextColor(cellsByIndex.get(Integer.valueOf(6)).getColorStateList2());
      secondLabel.setTextColor(cellsByIndex.get(Integer.valueOf(10)).getColorStateList2());
      labelThree.setTextColor(cellsByIndex.get(Integer.valueOf(7)).getColorStateList2());
      toggleLabel.setTextColor(cellsByIndex.get(Integer.valueOf(9)).getColorStateList2());
      hintLabel.setTextColor(cellsByIndex.get(Integer.valueOf(8)).getColorStateList2());
      labelFour.setTextColor(cellsByIndex.get(Integer.valueOf(4)).getColorStateList2());
      labelFive.setTextColor(cellsByIndex.get(Integer.valueOf(5)).getColorStateList2());
      symbolLabel.setTextColor(cellsByIndex.get(Integer.valueOf(11)).getColorStateList2());

      emojiButton.setBackgroundResource(R.drawable.wt);
      backButton.setBackgroundResource(R.drawable.wt);
      symbolButton.setBackgroundResource(R.drawable.wt);
      // primaryTab is the only key whose background comes from the skin; the other five keys share
      // the fixed R.drawable.wt background.
      primaryTab.setBackground(cellsByIndex.get(9).getLoadedDrawable());
      cursorKey.setBackgroundResource(R.drawable.wt);
      deleteKey.setBackgroundResource(R.drawable.wt);
    }
  }

  /**
   * Copies toggleLabel's selected flag into cell 9, then shows that cell's text, color and top
   * drawable. When selected the label reads R.string.fn, otherwise R.string.ib. Call it after
   * every change to the flag so the label and the cell stay in step.
   */
  private void refreshToggle() {
    SkinDrawable stateDrawable = cellsByIndex.get(9);
    stateDrawable.setSelected(toggleLabel.isSelected());
    stateDrawable.setSize(toggleLabel.isSelected() ? R.string.fn : R.string.ib);
    toggleLabel.setText(stateDrawable.getSize());
    toggleLabel.setTextColor(stateDrawable.getColorStateList2());
    toggleLabel.setCompoundDrawablesWithIntrinsicBounds(null, stateDrawable.getLoadedDrawable(), null, null);
  }

  /**
   * Shows the selection panel and hides the word list.
   */
  public void showPanel() {
    // Reports the leave statistic, then shows the key grid and hides the clipboard list; it is the
    // counterpart of showWordList.
    StatUtil.ToolbarStats.reportClickSelectorLeave();
    mainContainer.setVisibility(View.VISIBLE);
    wordList.setVisibility(View.GONE);
  }

  /**
   * Resets the selection status of the selection panel for next use.
   */
  public void resetSelection() {
    // Does nothing outside selection mode, so a second call is harmless. Otherwise it reports
    // completion, clears both label flags, collapses the selection and repaints the toggle.
    if (toggleLabel.isSelected()) {
      StatUtil.ToolbarStats.reportClickSelectorDone();
      toggleLabel.setSelected(false);
      secondLabel.setSelected(false);
      ResourceCleaner.collapseSelection();
      refreshToggle();
    }
  }

  /**
   * Set the {@link SkinPackage theme} for the ClipboardFragment.
   *
   * @param theme the new theme
   */
  @Override
  protected void onThemeChanged(SkinPackage theme) {
    // Stores the new skin and repaints both the cells and the separator colors, which needs the
    // views to be bound already.
    this.theme = theme;
    refreshColors();
    applyTheme();
  }

  /**
   * Hides the key grid and shows the list, loading the current history from
   * ClipboardHistoryManager each time it is opened.
   */
  public void showWordList() {
    StatUtil.ToolbarStats.reportClickSelectorClipboard();

    inputHandler.refreshKeyboard();
    mainContainer.setVisibility(View.GONE);
    wordList.setVisibility(View.VISIBLE);
    // The adapter is made on first use only; later calls hand it the newest history list and ask
    // the ListView to redraw.
    if (wordAdapter == null) {
      wordAdapter = new WordListAdapter(MainApp.getInstance(), ClipboardHistoryManager.getInstance().getHistory());
      wordList.setAdapter(wordAdapter);
    } else {
      wordAdapter.setWords(ClipboardHistoryManager.getInstance().getHistory());
      wordAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onClick(View v) {
    // Dispatches on view id. Each id is attached to one field in bindViews, for example yw to
    // selectButton and z5 to primaryTab.
    switch (v.getId()) {
      case R.id.yw:
        showWordList();
        break;
      // The yz view selects all text and marks both labels selected, so the panel enters selection
      // mode without calling pressShift.
      case R.id.yz:
        StatUtil.ToolbarStats.reportClickSelectorSelect();
        ResourceCleaner.selectAll();
        toggleLabel.setSelected(true);
        secondLabel.setSelected(true);
        refreshToggle();
        break;
      // Copy, cut and paste each leave selection mode afterwards through resetSelection.
      case R.id.yt:
        StatUtil.ToolbarStats.reportClickSelectorCopy();
        ResourceCleaner.copySelection();
        resetSelection();
        break;
      case R.id.z1:
        StatUtil.ToolbarStats.reportClickSelectorCut();
        ResourceCleaner.cutSelection();
        resetSelection();
        break;
      case R.id.z8:
        StatUtil.ToolbarStats.reportClickSelectorPaste();
        ResourceCleaner.pasteText();
        resetSelection();
        break;
      // primaryTab flips selection mode: off to on reports a select click, presses shift and
      // repaints; on to off goes through resetSelection.
      case R.id.z5:
        if (!toggleLabel.isSelected()) {
          StatUtil.ToolbarStats.reportClickSelectorSelect();
          secondLabel.setSelected(false);
          toggleLabel.setSelected(true);
          ResourceCleaner.pressShift();
          refreshToggle();
        } else {
          resetSelection();
        }
        break;
      // The za and zd views move to the start and the end of the text and leave selection mode as
      // it is.
      case R.id.za:
        ResourceCleaner.moveToStartOfText();
        break;
      case R.id.zd:
        ResourceCleaner.moveToEndOfText();
        break;
      case R.id.zj:
        // The Cursor key.
        keyboardConfig.onCodeInput(-22, -1, -1, false);
        resetSelection();
        break;
      case R.id.zi:
        // The zi view sends code 32, the space character, then leaves selection mode like the zj
        // and zf keys.
        keyboardConfig.onCodeInput(32, -1, -1, false);
        resetSelection();
        break;
      case R.id.zf:
        keyboardConfig.onCodeInput(-5, -1, -1, false);
        resetSelection();
        break;
      default:
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Reports the show statistic, which onDestroyView pairs with the hide statistic.
    StatUtil.FeatureStats.reportFragmentShow();

    rootView = (ViewGroup) inflater.inflate(R.layout.e9, container, false);
    // initCells must run before bindViews, because binding reads the cells to set text, drawables
    // and colors.
    initCells();
    // Hands the root view to the base fragment.
    addAttachListener(rootView);
    bindViews(rootView);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    StatUtil.FeatureStats.reportFragmentHide();
    // If selection mode is still on, shift is released here to balance the pressShift call that
    // entered it.
    if (toggleLabel.isSelected()) {
      ResourceCleaner.releaseShift();
    }
    cancelRepeats();
  }

  /**
   * A word list adapter to display user's clipboard history.
   */

  class WordListAdapter extends BaseAdapter {

    private Context      context;
    private List<String> words;

    public WordListAdapter(Context context, List<String> candidates) {
      this.context = context;
      this.words = candidates;
    }

    @Override
    public int getCount() {
      // A null list counts as empty, so the ListView shows no rows instead of failing.
      return words == null ? 0 : words.size();
    }

    @Override
    public Object getItem(int position) {
      return getWord(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Rows are recycled: a new row is inflated once and its child views cached in a RowHolder
      // tag, and reused rows read the holder back from the tag.
      final RowHolder holder;
      if (convertView == null) {
        // Inflation uses the enclosing fragment's context field.
        convertView = LayoutInflater.from(ClipboardFragment.this.context).inflate(R.layout.dz, null);
        holder = new RowHolder();
        holder.container = convertView.findViewById(R.id.y2);
        holder.textView = (TextView) convertView.findViewById(R.id.y3);
        holder.iconView = (ImageView) convertView.findViewById(R.id.y4);
        convertView.setTag(holder);
      } else {
        holder = (RowHolder) convertView.getTag();
      }
      final String word = getWord(position);

      // Every row takes its text color and icon from cell 15, so a skin change shows on the next
      // redraw.
      SkinDrawable cell = cellsByIndex.get(15);
      holder.textView.setTextColor(cellsByIndex.get(Integer.valueOf(15)).getColorStateList2());
      holder.iconView.setImageDrawable(cell.getLoadedDrawable());

      // Text and both click handlers are set only for a non-empty word.
      if (!StringUtils2.isEmpty(word)) {
        holder.textView.setText(word);
        holder.iconView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            StatUtil.ToolbarStats.reportClickSelectorClipboardItemDelete();
            // Removes the entry at this row position from ClipboardHistoryManager, then redraws the
            // list.
            ClipboardHistoryManager.getInstance().removeItem(position);
            notifyDataSetChanged();
          }
        });
        holder.textView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            StatUtil.ToolbarStats.reportClickSelectorClipboardItem();
            // Tapping the text commits the word captured for this row through LatinIME.
            LatinIME.getInstance().commitText(word);
          }
        });
      }
      return convertView;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, and needs words to be
     * non-null.
     */
    public String getWord(int index) {
      return words.get(index);
    }

    /**
     * Caches a row's child views so getView does not look them up again on each reuse.
     */
    class RowHolder {
      View      container;
      TextView  textView;
      ImageView iconView;
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged for the ListView to show it.
     */
    public void setWords(List<String> words) {
      this.words = words;
    }
  }

}
