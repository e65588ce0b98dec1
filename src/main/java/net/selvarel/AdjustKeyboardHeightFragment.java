/*
 * Lets the user resize the keyboard through an overlay panel: a top handle changes height, and two
 * side handles narrow the keyboard from the left or the right edge by up to three tenths of its
 * width. bindViews places the panel from the height and offset ratios stored in DeviceProfile,
 * then wires the touch listeners. While a finger moves, only the overlay views are translated; on
 * release the new size becomes a ratio that is stored in DeviceProfile and applied with
 * inputHandler.refreshKeyboard. The reset button and the top handle share keyboardHeight and
 * heightWasReset. Cancelled gestures, and taps on the background while no handle is selected, go
 * to dismissPanel.
 */
package net.selvarel;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fennotix.MainApp;
import com.fennotix.core.dict.InputView;

import emoji.input.freekeyboard.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdjustKeyboardHeightFragment extends ImeFragmentBase {
    static final Logger LOGGER = LoggerFactory.getLogger("AdjustKeyboardHeightKeyboardFragment");
    private View dragHandle;
    private View panel;
    private View leftHandle;
    private View rightHandle;
    private View resetButton;
    /**
     * Height the reset button restores: the default keyboard height plus the minimum-height
     * dimension, added twice in split layout. It is set in bindViews.
     */
    private int keyboardHeight;
    /**
     * Set by the reset button and consumed by the next ACTION_DOWN on the drag handle, so that
     * drag starts from keyboardHeight instead of from the height left by the last drag.
     */
    private boolean heightWasReset;
    /**
     * Taken from the inflated view's context in bindViews. Every screen-width lookup in this class
     * needs it, so it must be set before the first layout call.
     */
    private Resources resources;

    /**
     * Commits a drag of the right handle, where toX is a negative offset from the right edge.
     * Shifts under a tenth of viewWidth snap back to full width, and larger ones stop at three
     * tenths; the tenths come from integer division. Left-anchored widths are stored as negative
     * ratios, while finishDragRight stores positive ones. Example: with screen and view width
     * 1000, toX -200 gives -(-0.2 + 1) = -0.8 before normalizeWidthScale.
     */
    private void finishDragLeft(int viewWidth, float toX) {
        if (-toX < viewWidth / 10) {
            toX = 0;
        }
        if (-toX > viewWidth / 10 * 3) {
            toX = -(viewWidth / 10 * 3);
        }
        float widthRatio = -(toX / DisplayUtils.getScreenWidth(resources) + 1);

        DeviceProfile.getInstance().setWidthRatio(DeviceProfile.normalizeWidthScale(widthRatio));
        inputHandler.refreshKeyboard();
    }

    /**
     * Positions the overlay for a keyboard anchored at the left, with the right handle marking the
     * cut. When allowCrossThrough is false, toX is a raw screen x, and the input view's width is
     * subtracted to make it a negative offset; when it is true, toX is already that offset.
     * Example: widths 1000, handle 40 and raw x 750 give handle -230, panel -250, and drag handle
     * and reset button -125.
     */
    private void layoutFromLeft(int viewWidth, float toX, boolean allowCrossThrough) {
        InputView inputView = inputHandler.getInputView();
        ViewGroup.LayoutParams panelParams = panel.getLayoutParams();
        panelParams.width = viewWidth;
        panel.setLayoutParams(panelParams);
        rightHandle.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        float rightHandleX = toX + (rightHandle.getMeasuredWidth() / 2) - inputView.getWidth();
        float panelParamsAnimatorX = toX - inputView.getWidth();

        if (allowCrossThrough) {
            rightHandleX = toX + (rightHandle.getMeasuredWidth() / 2);
            panelParamsAnimatorX = toX;
        }
        // If either value is under a tenth of viewWidth, the keyboard snaps back to full width,
        // with the handle resting half its width beyond the right edge.
        if (rightHandleX > -(viewWidth / 10) + rightHandle.getMeasuredWidth() / 2 ||
                panelParamsAnimatorX > -(viewWidth / 10)) {
            rightHandleX = rightHandle.getMeasuredWidth() / 2;
            panelParamsAnimatorX = 0;
        }
        // Past three tenths, both values stop at the limit, which keeps the handle and the panel
        // in step.
        if (rightHandleX < -(viewWidth / 10 * 3) + rightHandle.getMeasuredWidth() / 2 ||
                panelParamsAnimatorX  < -(viewWidth / 10 * 3)) {
            rightHandleX = -(viewWidth / 10 * 3) + rightHandle.getMeasuredWidth() / 2;
            panelParamsAnimatorX = -(viewWidth / 10 * 3);
        }

        // The drag handle and reset button move by half the cut, less a quarter of the handle
        // width, so they stay centred over the narrowed keyboard.
        AnimationUtils.setTranslationXAll(rightHandleX / 2 - rightHandle.getMeasuredWidth() / 4, resetButton);
        AnimationUtils.setTranslationXAll(rightHandleX / 2 - rightHandle.getMeasuredWidth() / 4, dragHandle);
        AnimationUtils.setTranslationXAll(-(rightHandle.getMeasuredWidth() / 2), leftHandle);
        AnimationUtils.setTranslationXAll(rightHandleX, rightHandle);
        AnimationUtils.setTranslationXAll(panelParamsAnimatorX, panel);

    }

    /**
     * Stores the dragged height as a ratio. The height above the minimum limit is divided by the
     * container's height above that limit, then scaled by the ratio in force when the panel
     * opened. Example: container 600, min 100, dragged 700 and ratio 1.0 give 600 / 500 = 1.2
     * before normalizeHeightRatio.
     */
    private void applyHeightRatio(int minHeight, int min, float currentHeightRatio, int draggedHeight) {
        float heightRatio = (float) (draggedHeight - min) / (minHeight - min);
        DeviceProfile.getInstance().setHeightRatio( DeviceProfile.normalizeHeightRatio(heightRatio * currentHeightRatio));
        inputHandler.refreshKeyboard();
    }

    /**
     * End point for cancelled gestures and for background taps when no handle is selected. It only
     * passes code -26 to keyboardConfig.onCodeInput.
     */
    private void dismissPanel() {
        keyboardConfig.onCodeInput(-26, -1, -1, false);
    }

    /**
     * Used by the reset button. It sets the panel to the given height and also clears every
     * horizontal shift, so the overlay shows a full-width keyboard again. The panel top sits at
     * the input view's bottom minus height, the drag handle is centred on that top edge, and the
     * side handles and reset button sit about halfway down.
     */
    private void setPanelHeight(int height) {
        InputView inputView = inputHandler.getInputView();
        ViewGroup.LayoutParams panelParams = panel.getLayoutParams();
        panelParams.height = height;
        panel.setLayoutParams(panelParams);
        dragHandle.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int viewWindowYBottom = getViewBottomInWindow(inputView);
        AnimationUtils.setTranslationYAll(viewWindowYBottom - height, panel);
        AnimationUtils.setTranslationXAll(0, panel);

        float dragHandleLine = viewWindowYBottom - height - dragHandle.getMeasuredHeight() / 2;
        AnimationUtils.setTranslationYAll(dragHandleLine, dragHandle);
        AnimationUtils.setTranslationXAll(0, dragHandle);

        float leftHandleLine = dragHandleLine + height / 2;
        AnimationUtils.setTranslationYAll(leftHandleLine, leftHandle);
        // Side handles rest half their width outside the panel edges, which are the same resting
        // spots the layout methods snap back to.
        AnimationUtils.setTranslationXAll(-leftHandle.getMeasuredWidth() / 2, leftHandle);

        float rightHandleLine = dragHandleLine + height / 2;
        AnimationUtils.setTranslationYAll(rightHandleLine, rightHandle);
        AnimationUtils.setTranslationXAll(rightHandle.getMeasuredWidth() / 2, rightHandle);

        float resetButtonLine = dragHandleLine + height / 2;
        AnimationUtils.setTranslationYAll(resetButtonLine, resetButton);
        AnimationUtils.setTranslationXAll(0, resetButton);

    }

    /**
     * Commits a drag of the left handle, where toX is the raw screen x of the cut. It snaps and
     * clamps like finishDragLeft but yields a positive ratio: toX 200 on a 1000-pixel screen gives
     * 1 - 0.2 = 0.8.
     */
    private void finishDragRight(int viewWidth, float toX) {
        if (toX < viewWidth / 10) {
            toX = 0;
        }
        if (toX > viewWidth / 10 * 3) {
            toX = viewWidth / 10 * 3;
        }
        float p2 = 1 - (toX / DisplayUtils.getScreenWidth(resources));
        LOGGER.debug("" + p2);
        DeviceProfile.getInstance().setWidthRatio(DeviceProfile.normalizeWidthScale(p2));
        inputHandler.refreshKeyboard();
    }

    /**
     * Positions the overlay for a keyboard anchored at the right, with the left handle centred on
     * toX, the raw x of the cut; allowCrossThrough is not read here. Example: handle width 40 and
     * toX 200 give handle 180, panel 200, and drag handle and reset button 100.
     */
    private void layoutFromRight(int viewWidth, float toX, boolean allowCrossThrough) {
        inputHandler.getInputView();

        ViewGroup.LayoutParams panelParams = panel.getLayoutParams();
        panelParams.width = viewWidth;
        panel.setLayoutParams(panelParams);
        leftHandle.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        float leftHandleX = toX - leftHandle.getMeasuredWidth() / 2;

        float panelParamsAnimatorX = toX;
        // Beyond three tenths of viewWidth, both values stop at that limit.
        if (leftHandleX > viewWidth / 10 * 3 || panelParamsAnimatorX > viewWidth / 10 * 3) {
            leftHandleX = viewWidth / 10.f * 3 - leftHandle.getMeasuredWidth() / 2;
            panelParamsAnimatorX = viewWidth / 10.f * 3;
        }
        // Under a tenth, the keyboard snaps back to full width. Unlike the other checks, this one
        // writes a full width ratio to DeviceProfile at once, without refreshing the keyboard.
        // That also happens when bindViews opens the panel with a small offset.
        if (leftHandleX < viewWidth / 10 - leftHandle.getMeasuredWidth() / 2 || panelParamsAnimatorX < viewWidth / 10) {
            leftHandleX = - leftHandle.getMeasuredWidth() / 2;
            panelParamsAnimatorX = 0;
            DeviceProfile.getInstance().setWidthRatio( DeviceProfile.normalizeWidthScale(1));
        }

        AnimationUtils.setTranslationXAll(leftHandleX / 2 + leftHandle.getMeasuredWidth() / 4, resetButton);
        AnimationUtils.setTranslationXAll(leftHandleX / 2 + leftHandle.getMeasuredWidth() / 4, dragHandle);
        AnimationUtils.setTranslationXAll(leftHandle.getMeasuredWidth() / 2, rightHandle);
        AnimationUtils.setTranslationXAll(leftHandleX, leftHandle);
        AnimationUtils.setTranslationXAll(panelParamsAnimatorX, panel);

    }

    /**
     * Places the overlay for a height during a drag without storing anything. minHeight is the
     * container height taken when the panel opened, and minHeightLimit is the floor the ratio is
     * measured from. Example: minHeight 600, limit 100, ratio 1.0 and height 700 give 600 / 500 =
     * 1.2; if normalization keeps that value, 1.2 × 500 + 100 gives back 700.
     */
    private void setDraggedHeight(int minHeight, int minHeightLimit, float currentHeightRatio, int height) {
        // Any height other than the container's own goes through DeviceProfile's ratio conversion first
        if (minHeight != height) {
            // The ratio is worked out as in applyHeightRatio, passed through DeviceProfile.normalizeHeightRatio, then
            // mapped back to pixels. Dividing by currentHeightRatio undoes the scaling, so a
            // result of 1 gives back minHeight.
            height = (int) (DeviceProfile.normalizeHeightRatio((float) (height - minHeightLimit) / (minHeight - minHeightLimit) * currentHeightRatio)
                    * ((minHeight - minHeightLimit) / currentHeightRatio)) + minHeightLimit;
        }
        InputView inputView = inputHandler.getInputView();
        // All vertical positions are measured up from the input view's bottom edge in window
        // coordinates.
        int viewWindowYBottom = getViewBottomInWindow(inputView);

        ViewGroup.LayoutParams panelParams = panel.getLayoutParams();
        panelParams.height = height;
        panel.setLayoutParams(panelParams);

        dragHandle.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The drag handle straddles the panel's top edge, with half its height above that edge.
        float y = viewWindowYBottom - height - dragHandle.getMeasuredHeight() / 2;
        AnimationUtils.setTranslationYAll(y, dragHandle);

        AnimationUtils.setTranslationYAll(viewWindowYBottom - height, panel);

        AnimationUtils.setTranslationYAll(y + height / 2, leftHandle);

        AnimationUtils.setTranslationYAll(y + height / 2, rightHandle);

        AnimationUtils.setTranslationYAll(y + height / 2, resetButton);

    }

    /**
     * Sets up one panel session: finds the views, takes the container's current size and the
     * stored ratios, places the overlay from them and attaches the listeners. Sizes are captured
     * once, so every later drag is measured against the container as it was when the panel opened.
     */
    private void bindViews(ViewGroup viewGroup) {
        panel = viewGroup.findViewById(R.id.wo);
        dragHandle = viewGroup.findViewById(R.id.wp);
        ViewGroup keyboardContainer = inputHandler.getKeyboardContainer();
        leftHandle = viewGroup.findViewById(R.id.wq);
        rightHandle = viewGroup.findViewById(R.id.wr);
        resetButton = viewGroup.findViewById(R.id.ws);
        float heightRatio = DeviceProfile.getInstance().getHeightRatio();
        float currentOffsetRatio = DeviceProfile.getInstance().getOffsetRatio();
        final int viewHeight = keyboardContainer.getHeight();
        // Minimum-height dimension in pixels. It is the floor of every height ratio and is also
        // added to keyboardHeight.
        final int min = MainApp.getInstance().getResources().getDimensionPixelSize(R.dimen.u);
        resources = viewGroup.getContext().getResources();
        if (DeviceProfile.getInstance().isSplitLayout()) {
            keyboardHeight = DisplayUtils.getKeyboardHeight(resources) + (min * 2);
        } else {
            keyboardHeight = DisplayUtils.getKeyboardHeight(resources) + min;
        }
        final int viewWidth = keyboardContainer.getWidth();
        // Passing the container height as the height skips the ratio conversion, so the panel
        // first matches the keyboard as it stands.
        setDraggedHeight(viewHeight, min, heightRatio, viewHeight);
        // A non-negative offset ratio means the keyboard is anchored right, so the left handle
        // goes to screenWidth × (1 − ratio); for example, 0.8 on 1000 pixels gives 200. A negative
        // ratio becomes an offset for layoutFromLeft, so −0.8 gives −200.
        if (currentOffsetRatio >= 0) {
            layoutFromRight(viewWidth, (DisplayUtils.getScreenWidth(resources) * (1 - currentOffsetRatio)), true);
        } else {
            layoutFromLeft(viewWidth, DisplayUtils.getScreenWidth(resources) * (-1 - currentOffsetRatio), true);
        }

        // Ratio at open. Drags always scale against it together with viewHeight, so repeated drags
        // in one session do not compound.
        final float startRatio = heightRatio;
        heightWasReset = false;
        dragHandle.setOnTouchListener(new View.OnTouchListener() {
            // Latest dragged height. restHeight is the height at the end of the previous gesture
            // and serves as the base for the next one.
            int draggedHeight = viewHeight;
            float startY;
            int restHeight = viewHeight;

            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean z = true;
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = motionEvent.getRawY();
                        // After a reset the panel shows keyboardHeight, so the next drag starts
                        // from there.
                        if (heightWasReset) {
                            restHeight = keyboardHeight;
                            draggedHeight = keyboardHeight;
                            heightWasReset = false;
                        }
                        dragHandle.setSelected(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Raw y grows downward, so dragging up adds height: startY 500, rawY 450
                        // and restHeight 600 give 650.
                        draggedHeight = ((int) (startY - motionEvent.getRawY())) + restHeight;
                        setDraggedHeight(viewHeight, min, startRatio, draggedHeight);
                        break;
                    case MotionEvent.ACTION_UP:
                        restHeight = draggedHeight;
                        // Only ACTION_UP stores the ratio; ACTION_MOVE just repositions the
                        // overlay.
                        applyHeightRatio(viewHeight, min, startRatio, draggedHeight);
                        dragHandle.setSelected(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancel keeps the shown height as the next base but stores no ratio.
                        restHeight = draggedHeight;
                        dragHandle.setSelected(false);
                        dismissPanel();
                        break;
                    default:
                        // Other actions are left unhandled by returning false.
                        z = false;
                        break;
                }
                return z;
            }
        });

        // The left handle narrows the keyboard from the left, so it drives the right-anchored
        // layout and commit.
        leftHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean z = true;
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        leftHandle.setSelected(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        layoutFromRight(viewWidth, motionEvent.getRawX(), false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        leftHandle.setSelected(false);
                        dismissPanel();
                        break;
                    case MotionEvent.ACTION_UP:
                        finishDragRight(viewWidth, motionEvent.getRawX());
                        leftHandle.setSelected(false);
                        break;
                    default:
                        z = false;
                        break;
                }
                return z;
            }
        });

        rightHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean z = true;
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        rightHandle.setSelected(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        layoutFromLeft(viewWidth, motionEvent.getRawX(), false);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Raw x minus viewWidth gives the negative offset finishDragLeft expects:
                        // 800 on a 1000-pixel view becomes −200.
                        finishDragLeft(viewWidth, motionEvent.getRawX() - viewWidth);
                        rightHandle.setSelected(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        rightHandle.setSelected(false);
                        dismissPanel();
                        break;
                    default:
                        z = false;
                        break;
                }
                return z;
            }
        });

        // Restores the default size. The panel shows keyboardHeight, both ratios are set back to
        // normalized 1, and the keyboard refreshes; heightWasReset makes the next height drag
        // start from keyboardHeight.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                StatUtil.reportClickResizeReturn();
                setPanelHeight(keyboardHeight);
                heightWasReset = true;
                DeviceProfile.getInstance().setWidthRatio( DeviceProfile.normalizeWidthScale(1));
                DeviceProfile.getInstance().setHeightRatio( DeviceProfile.normalizeHeightRatio(1f));
                inputHandler.refreshKeyboard();
            }
        });

        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // A handle stays selected from ACTION_DOWN to ACTION_UP or ACTION_CANCEL, so
                // background clicks during a drag do not dismiss the panel.
                if (!dragHandle.isSelected() && !leftHandle.isSelected() && !rightHandle.isSelected()) {
                    dismissPanel();
                }
            }
        });
    }

    /**
     * Returns the input view's bottom edge in window coordinates, which is its window y plus its
     * height.
     */
    int getViewBottomInWindow(InputView inputView) {
        int[] createLocationArray = WindowLocationUtils.createLocationArray();
        inputView.getLocationInWindow(createLocationArray);
        int height = inputView.getHeight();
        return WindowLocationUtils.getWindowY(createLocationArray) + height;
    }

    @Override
    protected void onThemeChanged(SkinPackage skinTheme) {

    }

    private ViewGroup rootView;

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        LOGGER.info("onCreateView");
        // Inflated without attaching; the fragment framework adds the returned view itself.
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.dl, viewGroup, false);
        addAttachListener(rootView);
        // bindViews reads the keyboard container's width and height right away, so the sizes used
        // are those at creation time.
        bindViews(rootView);
        return rootView;
    }

    @Override // android.support.v4.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        LOGGER.info("onDestroyView");
    }
}
