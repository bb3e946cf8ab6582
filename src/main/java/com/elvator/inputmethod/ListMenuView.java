/*
 * Draws a scrolling list of up to 15 visible text items on the keyboard's DrawView, driven by
 * gestures and key codes, and speaks each newly selected item. Touch and hover events go through
 * one TouchGestureDetector that maps each gesture to a listener. The up, down, tap and move
 * listeners change selectedIndex and scrollOffset, while tapping the selected row, double tap and
 * enter hand the selected item's id to the registered ItemActionListener. setItems must run before
 * drawing or any action, since all of them read items. Subclasses override announceCurrentItem and
 * handleKeyCode to change speech and key bindings.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.AppVersions;
import com.elvator.common.DeviceUtil;
import com.elvator.common.gesture.GestureRecognizer;
import com.elvator.common.gesture.TouchGestureDetector;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;

import java.util.List;

public class ListMenuView {
    /**
     * When serialNumberEnabled is set, each announcement adds a position report;
     * serialNumberAtFirst puts that report before the item text.
     */
    protected boolean serialNumberEnabled = false;
    protected boolean serialNumberAtFirst = false;
    /**
     * Receives the target given to setItemCallback and the id of the chosen item, not its index.
     */
    public static interface ItemActionListener {
        /**
         * @param item
         *         选中的元素的 id
         */
        void onItemAction(Object target, int item);
    }
    protected DrawView drawView;
    protected Context context;
    private Paint paint;
    /**
     * Row height in pixels, derived once from the 32-pixel text size. Rows are drawn and
     * hit-tested at this spacing.
     */
    private int lineHeight = 0;
    /**
     * -1 means nothing is selected; setItems resets it to this value.
     */
    protected int selectedIndex = -1;
    protected TouchGestureDetector gestureDetector = null;
    protected ListMenuView.ItemActionListener itemCallback = null;
    /**
     * Passed back unchanged as the first argument of each callback.
     */
    private Object callbackTarget = null;
    protected List<MenuItem2> items = null;
    /**
     * Hit-test rectangle cached by setItems; draw computes its own copy on every call.
     */
    private RectF itemBounds = null;
    /**
     * Index of the first visible row.
     */
    private int scrollOffset = 0;
    private TouchGestureDetector.ActionListener noopAction = new TouchGestureDetector.ActionListener() {
        public void onTouchActionPerformed(MotionEvent event, GestureRecognizer.Gesture action) {}
    };
    /**
     * Hides the helper through the keyboard, which the constructor stores as context, and speaks
     * back.
     */
    private TouchGestureDetector.ActionListener backAction = new TouchGestureDetector.ActionListener() {
        public void onTouchActionPerformed(MotionEvent event, GestureRecognizer.Gesture action) {
            ((SoftKeyboard)ListMenuView.this.context).hideHelper(false);
            InputSettings.getInstance().speak(ListMenuView.this.context.getString(R.string.back));
        }
    };
    
    private TouchGestureDetector.ActionListener placeholderAction = new TouchGestureDetector.ActionListener() {
        public void onTouchActionPerformed(MotionEvent event, GestureRecognizer.Gesture action) {
        }
    };

    protected TouchGestureDetector.ActionListener upAction = new TouchGestureDetector.ActionListener() {
        public void onTouchActionPerformed(MotionEvent event,
                                           GestureRecognizer.Gesture action) {
            // Wraps around: with 20 items, up from index 0 gives (0 + 20 - 1) % 20 = 19, and
            // adjustScrollOffset then scrolls so that row shows. With nothing selected, the first
            // press picks index 0 without scrolling.
            if (ListMenuView.this.selectedIndex >= 0) {
                ListMenuView.this.selectedIndex = (ListMenuView.this.selectedIndex
                        + ListMenuView.this.items.size() - 1)
                        % ListMenuView.this.items.size();
                ListMenuView.this.adjustScrollOffset();
            } else {
                ListMenuView.this.selectedIndex = 0;
            }
            ListMenuView.this.announceCurrentItem();
        }
    };

    protected TouchGestureDetector.ActionListener downAction = new TouchGestureDetector.ActionListener() {
        public void onTouchActionPerformed(MotionEvent event,
                                           GestureRecognizer.Gesture action) {
            // Down from the last index wraps to 0. adjustScrollOffset handles that by resetting
            // scrollOffset to 0.
            if (ListMenuView.this.selectedIndex >= 0) {
                ListMenuView.this.selectedIndex = (ListMenuView.this.selectedIndex + 1)
                        % ListMenuView.this.items.size();
                ListMenuView.this.adjustScrollOffset();
            } else {
                ListMenuView.this.selectedIndex = 0;
            }
            ListMenuView.this.announceCurrentItem();
        }
    };

    /**
     * A tap on a row other than the selected one selects and speaks it. A tap on the selected row
     * runs the callback with its id.
     */
    private TouchGestureDetector.ActionListener touchSelectAction = new TouchGestureDetector.ActionListener() {
        public void onTouchActionPerformed(MotionEvent event,
                                           GestureRecognizer.Gesture action) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (ListMenuView.this.itemBounds.contains(x, y)) {
                // Row under the finger: with lineHeight 40, top 43 and y 130, (130 - 43) / 40 = 2,
                // so the index is scrollOffset + 2. The bounds include 3 pixels of padding below
                // the last row, so for a short list a touch there yields the list size, which the
                // range check drops.
                int i = ListMenuView.this.scrollOffset
                        + (y - (int) ListMenuView.this.itemBounds.top)
                        / ListMenuView.this.lineHeight;
                if ((i >= 0) && (i < ListMenuView.this.items.size())) {
                    if (i != ListMenuView.this.selectedIndex) {
                        ListMenuView.this.selectedIndex = i;
                        ListMenuView.this.announceCurrentItem();
                    } else if (ListMenuView.this.itemCallback != null) {
                        ListMenuView.this.itemCallback.onItemAction(
                                ListMenuView.this.callbackTarget,
                                ListMenuView.this.items
                                        .get(ListMenuView.this.selectedIndex)
                                        .getId());
                    }
                }
            }
        }
    };

    /**
     * With a callback but no selection, a prompt is spoken instead. With no callback, nothing
     * happens.
     */
    protected TouchGestureDetector.ActionListener confirmAction = new TouchGestureDetector.ActionListener() {
        public void onTouchActionPerformed(MotionEvent event, GestureRecognizer.Gesture action) {
            if ((ListMenuView.this.itemCallback == null)
                    || (ListMenuView.this.selectedIndex < 0)) {
                if (ListMenuView.this.itemCallback != null) {
                    InputSettings
                            .getInstance()
                            .speak(
                                    ListMenuView.this.context.getString(R.string.please_touch_or_swi));
                }
            }
            else {
                // Passes the item's id, not its index; in the shortcut menu ids stay fixed while
                // positions vary with which items are offered.
                ListMenuView.this.itemCallback.onItemAction(
                        ListMenuView.this.callbackTarget,
                        ListMenuView.this.items
                                .get(ListMenuView.this.selectedIndex).getId());
            }
        }
    };

    /**
     * Dragging across rows only moves the selection and speaks each new row; it never fires the
     * callback.
     */
    private TouchGestureDetector.ActionListener touchMoveAction = new TouchGestureDetector.ActionListener() {
        public void onTouchActionPerformed(MotionEvent event, GestureRecognizer.Gesture action) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (ListMenuView.this.itemBounds.contains(x, y)) {
                int i = ListMenuView.this.scrollOffset
                        + (y - (int) ListMenuView.this.itemBounds.top)
                        / ListMenuView.this.lineHeight;
                if ((i >= 0) && (i < ListMenuView.this.items.size())
                        && (i != ListMenuView.this.selectedIndex)) {
                    ListMenuView.this.selectedIndex = i;
                    ListMenuView.this.announceCurrentItem();
                }
            }
        }
    };
    
    /**
     * Takes the keyboard as its Context. lineHeight is the font's ascent-to-descent height plus 4
     * pixels. Each gesture is bound to its listener here, and subclasses replace bindings after
     * this constructor returns.
     */
    public ListMenuView(SoftKeyboard softKeyboard) {
        this.context = softKeyboard;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setStrokeWidth(1.0F);
        this.paint.setTextSize(32.0F);
        this.lineHeight = (int) (-this.paint.ascent() + this.paint.descent() + 4.0F);
        this.gestureDetector = new TouchGestureDetector(this.context);
        this.gestureDetector.setAction(GestureRecognizer.GESTURE_BACK, this.backAction);
        this.gestureDetector.setAction(GestureRecognizer.GESTURE_CONFIRM, this.placeholderAction);
        this.gestureDetector.setAction(GestureRecognizer.GESTURE_PREVIOUS, this.upAction);
        this.gestureDetector.setAction(GestureRecognizer.GESTURE_NEXT, this.downAction);
        this.gestureDetector.setAction(GestureRecognizer.GESTURE_MOVE, this.touchMoveAction);
        this.gestureDetector.setAction(GestureRecognizer.GESTURE_TAP, this.touchSelectAction);
        this.gestureDetector.setAction(GestureRecognizer.GESTURE_DOUBLE_TAP, this.confirmAction);
        // These numbered gestures are bound to noopAction so that they do nothing in the list.
        this.gestureDetector.setAction(16, this.noopAction);
        this.gestureDetector.setAction(15, this.noopAction);
        this.gestureDetector.setAction(14, this.noopAction);
        this.gestureDetector.setAction(13, this.noopAction);
        this.gestureDetector.setAction(6, this.noopAction);
        this.gestureDetector.setAction(5, this.noopAction);
        this.gestureDetector.setAction(7, this.noopAction);
        this.gestureDetector.setAction(8, this.noopAction);
        this.gestureDetector.setAction(10, this.noopAction);
        this.gestureDetector.setAction(9, this.noopAction);
        this.gestureDetector.setAction(12, this.noopAction);
        this.gestureDetector.setAction(11, this.noopAction);
    }

    // Keeps the selected item inside the 15 visible lines
    private void adjustScrollOffset() {
        if (this.scrollOffset > this.selectedIndex) {
            this.scrollOffset = this.selectedIndex;
            return;
        }

        // Scrolls down so the selection is the last of 15 rows: at offset 0, index 15 gives offset
        // 1, showing indexes 1 through 15.
        if (this.selectedIndex - 15 >= this.scrollOffset) {
            this.scrollOffset =(this.selectedIndex - 15 + 1);
        }
    }

    /**
     * RectF takes left, top, right and bottom, so width and height here are the right and bottom
     * edges. The panel starts one line plus 3 pixels from the top and holds at most 15 rows plus 3
     * pixels of padding.
     */
    private RectF computeItemBounds() {
        int x = 3;
        int y = this.lineHeight + 2 + 1;
        int width = InputSettings.getInstance().getScreenWidth() - 3;
        int height = this.lineHeight * Math.min(15, this.items.size()) + y + 3;

        return new RectF(x, y, width, height);
    }

    /**
     * Routes both touch and hover events from the keyboard's DrawView into the gesture detector.
     * Without a DrawView, no touch input reaches the menu.
     */
    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    private void bindDrawView() {
        this.drawView = InputSettings.getInstance().getSoftKeyboard().getDrawView();
        if (this.drawView != null) {
            this.drawView.setOnTouchListener(this.gestureDetector);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                this.drawView.setOnHoverListener(new View.OnHoverListener() {
                    public boolean onHover(View v, MotionEvent event) {
                        return ListMenuView.this.gestureDetector.onTouch(v,event);
                    }
                });
        }
    }

    protected void announceCurrentItem() {
        String announce = this.items.get(this.selectedIndex).getText();
        StringBuilder spoken = new StringBuilder();
        int id = this.items.get(this.selectedIndex).getId();
        // An item with id 19 gets a prefix marker before its spoken text.
        if (id == 19) {
            spoken.append("[n1]");
        }

        if (this.serialNumberEnabled) {
            if (this.serialNumberAtFirst) {
                spoken.append(context.getString(com.elvator.support.R.string.clv_serial_num_report, this.items.size(), this.selectedIndex + 1));
            } else {
                spoken.append(announce);
                spoken.append(",");

                announce = context.getString(com.elvator.support.R.string.clv_serial_num_report, this.items.size(), this.selectedIndex + 1);
            }
        }
        spoken.append(announce);

        // Key code of the number key bound to this item, -1 if none
        int keyCode = -1;
        // This table must agree with the digit switch in handleKeyCode. For example, KEYCODE_9
        // selects id 8, and id 8 maps to KEYCODE_9 here.
        switch (id) {
            case 16:
                keyCode = KeyEvent.KEYCODE_0;
                break;

            case 19:
                keyCode = KeyEvent.KEYCODE_2;
                break;

            case 9:
                keyCode = KeyEvent.KEYCODE_1;
                break;

            case 8:
                keyCode = KeyEvent.KEYCODE_9;
                break;

            case 1:
                keyCode = KeyEvent.KEYCODE_5;
                break;

            case 2:
                keyCode = KeyEvent.KEYCODE_6;
                break;

            case 3:
                keyCode = KeyEvent.KEYCODE_7;
                break;

            case 18:
                keyCode = KeyEvent.KEYCODE_8;
                break;
            }

        // The key hint is added only when the AllowReportOperateTipInfo setting is on (default
        // true), the item has a mapped key and the phone feature is enabled.
        if (InputSettings.getInstance().readBoolean(
                "AllowReportOperateTipInfo", true)) {
            if (keyCode != -1) {
                if (KeyInterceptor.getInstance(context).isPhoneFeatureEnabled()) {
                    // keyCode - KEYCODE_0 is the digit spoken: KEYCODE_9 becomes 9 and KEYCODE_0
                    // becomes 0.
                    spoken
                            .append("[p2000]")
                            .append(context.getString(R.string.key_open, keyCode - KeyEvent.KEYCODE_0));
                }
            }
        }

        // Speaks, vibrates and plays the line-switch sound on every selection change, whichever
        // input caused it.
        InputSettings.getInstance().speak(spoken.toString());
        DeviceUtil.vibrate(this.context);
        AppVersions.playEffect(AppVersions.SoundEffectType.EFFECT_TYPE_LINE_SWITCH);
        // Redraws so the highlight follows the new selection, once a DrawView is bound.
        if (this.drawView != null) {
            this.drawView.invalidate();
        }
    }

    /**
     * Reuses the gesture listeners with a null event, which works for these because none of them
     * reads the event. Left and right take the back path.
     */
    public void handleKeyCode(int keyCode) {
        TouchGestureDetector.ActionListener action = null;
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                action = confirmAction;
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                action = this.upAction;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                action = this.downAction;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                action = this.backAction;
                break;
        }

        if (action != null) {
            action.onTouchActionPerformed(null, null);
        }

        if (KeyInterceptor.getInstance(this.context).isPhoneFeatureEnabled()) {
            // On phone-feature devices, digits pick an item by function id, not position; keys 3
            // and 4 have no id. If the id is absent from the current list, such as 18 when the
            // clipboard is empty, the key does nothing.
            int funId = -1;
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    funId = 16;
                    break;

                case KeyEvent.KEYCODE_1:
                    funId = 9;
                    break;

                case KeyEvent.KEYCODE_2:
                    funId = 19;
                    break;

                case KeyEvent.KEYCODE_5:
                    funId = 1;
                    break;

                case KeyEvent.KEYCODE_6:
                    funId = 2;
                    break;

                case KeyEvent.KEYCODE_7:
                    funId = 3;
                    break;

                case KeyEvent.KEYCODE_8:
                    funId = 18;
                    break;

                case KeyEvent.KEYCODE_9:
                    funId = 8;
                    break;
            }

            if (funId != -1) {
                com.elvator.common.DeviceUtil.log("Util_", "------------funId :" + funId);

                for (MenuItem2 item : this.items) {
                    if (funId == item.getId()) {
                        // selectedIndex becomes the matching item's position, and confirm then
                        // runs the callback on it.
                        this.selectedIndex = this.items.indexOf(item);
                        confirmAction.onTouchActionPerformed(null, null);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Recomputes the panel from the current screen width, paints it, then draws up to 15 rows from
     * scrollOffset, each lineHeight below the last. Only the selected row uses the highlight
     * color, which is restored right after so later rows use the text color.
     */
    public void draw(Canvas canvas) {
        RectF bounds = computeItemBounds();

        int left = (int)bounds.left;
        int top = (int)bounds.top;
        this.paint.setColor(DrawView.getColorPanel());
        canvas.drawRoundRect(bounds, 5.0F, 5.0F, this.paint);
        this.paint.setColor(DrawView.getColorPanelText());
        int pos = this.scrollOffset;
        while (pos < this.items.size() && pos - this.scrollOffset < 15)
        {
            if (pos == this.selectedIndex) {
                this.paint.setColor(DrawView.getColorHighlight());
            }

            // The baseline sits at the row top plus the ascent plus 5 pixels, so the text starts
            // inside the panel.
            canvas.drawText(this.items.get(pos).getText(), left + 5, top - this.paint.ascent() + 5.0F, this.paint);
            if (pos == this.selectedIndex) {
                this.paint.setColor(DrawView.getColorPanelText());
            }
            ++pos;
            top += this.lineHeight;
        }
    }

    public void setItemCallback(Object target, ListMenuView.ItemActionListener callback) {
        this.callbackTarget = target;
        this.itemCallback = callback;
    }

    /**
     * Resets the selection to none and scrolling to the top, and caches hit-test bounds for the
     * new list. The bindDrawView flag decides whether touch and hover listeners are attached now.
     */
    public void setItems(List<MenuItem2> items, boolean bindDrawView) {
        this.items = items;
        this.selectedIndex = -1;
        this.scrollOffset = 0;
        this.itemBounds = computeItemBounds();
        if (bindDrawView) {
            bindDrawView();
        }
    }

    public void setSerialNumberOptions(boolean optionEnabled,
                                       boolean optionAtFirst) {
        this.serialNumberEnabled = optionEnabled;
        this.serialNumberAtFirst = optionAtFirst;
    }

    /**
     * Reattaches touch and hover listeners to whatever DrawView the keyboard currently holds.
     */
    public void refreshView() {
        bindDrawView();
    }
}
