/*
 * A popup menu of actions attached to an anchor view, laid out horizontally or vertically, with an
 * arrow pointing at the anchor. addAction inflates one row per ActionItem and gives it an
 * ActionClickListener that carries the row's index and item id. show builds the window and
 * measures the content. It then places the popup above or below the anchor, whichever side has
 * more room, shrinks the scroller when the list will not fit, positions the arrow and picks an
 * entry animation. Items must be added before show. onDismiss calls the dismiss callback only when
 * no action was taken.
 */
package com.telvanix.android.popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvanix.android.R;

import java.util.ArrayList;
import java.util.List;

public class ActionPopup extends BasePopup implements PopupWindow.OnDismissListener {

    private ImageView arrowUp;
    private ImageView arrowDown;
    private LayoutInflater inflater;
    private ViewGroup tracks;
    /**
     * Kept in step with the rows in tracks: entry i is the ith row added, which
     * ActionClickListener reads back by index.
     */
    private List<ActionItem> items = new ArrayList<ActionItem>();
    private View rootView;
    private int animationMode;
    private ScrollView scroller;
    /**
     * Insertion position in tracks. It starts at 0 and grows with nextActionIndex, so rows are
     * appended in the order they are added.
     */
    private int addIndex;
    /**
     * Index handed to each row's click listener. It matches the item's position in items.
     */
    private int nextActionIndex;
    private int orientation;
    /**
     * Measured on the first show and reused afterwards, so rows added after that do not widen the
     * popup.
     */
    private int popupWidth = 0;
    OnActionListener actionListener;
    private OnDismissCallback dismissCallback;
    /**
     * show resets it, and ActionClickListener sets it when a click closes the popup.
     */
    boolean actionTaken;

    public ActionPopup(Context context, int orientation) { 
        super(context); 

        this.orientation = orientation;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // orientation 0 is horizontal
        if (this.orientation == 0) { 
            inflateLayout(R.layout.popup_horizontal); 
        } else { 
            inflateLayout(R.layout.popup_vertical); 
        } 

        // 5 picks the animation from the anchor position
        animationMode = 5;
        nextActionIndex = 0; 
    }

    /**
     * Throws IndexOutOfBoundsException for an index that has not been added.
     */
    public ActionItem getItem(int index) {
        return items.get(index); 
    }

    /**
     * Replaces the content view. The layout must contain tracks, arrow_down, arrow_up and a
     * scroller with a background, or these calls throw. Call it before adding items, because
     * earlier rows stay in the replaced layout while items still lists them.
     */
    public void inflateLayout(int layoutId) {

        rootView = inflater.inflate(layoutId, null);

        tracks = (ViewGroup) rootView.findViewById(R.id.tracks); 
        arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);
        arrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);
        
        arrowDown.setAlpha(2.0F);
        arrowUp.setAlpha(2.0F);

        scroller = (ScrollView) rootView.findViewById(R.id.scroller); 
        Drawable background = scroller.getBackground(); 
        // 200 out of 255 leaves the scroller background slightly translucent.
        background.setAlpha(200); 
        scroller.setBackgroundDrawable(background); 
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
        rootView.setLayoutParams(params); 

        // set the inflated view 
        setContentView(rootView); 

    } 

    public void setActionListener(OnActionListener listener) {
        actionListener = listener; 
    }

    /**
     * Inflates a row for the current orientation and hides the icon or title view when that part
     * is null. The row is then appended to tracks.
     */
    public void addAction(ActionItem action) { 
        items.add(action); 
        String title = action.getTitle(); 
        Drawable icon = action.getIcon(); 

        View container; 

        if (orientation == 0) { 
            container = inflater.inflate(R.layout.action_item_horizontal, null); 
        } 
        else { 
            container = inflater.inflate(R.layout.action_item_vertical, null); 
        } 

        ImageView iconView = (ImageView) container.findViewById(R.id.iv_icon); 
        TextView titleView = (TextView) container.findViewById(R.id.tv_title); 

        if (icon != null) { 
            iconView.setImageDrawable(icon); 
        } 
        else { 
            iconView.setVisibility(View.GONE); 
        } 

        if (title != null) { 
            titleView.setText(title); 
        } 
        else { 
            titleView.setVisibility(View.GONE); 
        } 

        // The index passed here is the item's position in items. ActionClickListener uses it to
        // check the selected flag.
        container.setOnClickListener(new ActionClickListener(this, nextActionIndex, action.getId()));
        container.setFocusable(true); 
        container.setClickable(true); 
        tracks.addView(container, addIndex); 

        nextActionIndex++; 
        addIndex++; 
    } 
 

    public void show(View anchor) { 
        int xPos, yPos; 
        int arrowPos; 

        // buildWindow throws IllegalStateException if no content view was set. It reapplies the
        // window size and touch settings on every show.
        buildWindow();
        // Cleared so that a dismissal counts as "no action" until a row is clicked.
        actionTaken = false; 

        // screen pos of anchor 
        int[] location = new int[2]; 

        // get position of anchor relative to screen 
        anchor.getLocationOnScreen(location); 

        // The anchor's bounds in screen coordinates, which all positions below are measured
        // against.
        Rect anchorRect = new Rect(location[0], location[1], location[0] 
                + anchor.getWidth(), location[1] + anchor.getHeight()); 

        // measure the root view so its size can be used for positioning
        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // automatically get rootview dimensions 
        int rootHeight = rootView.getMeasuredHeight();
        if (popupWidth == 0) {
            popupWidth = rootView.getMeasuredWidth();
        }

        // get rootview width  
        int rootWidth = popupWidth; 

        // get screen info 
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y; 
   
        // on top or bottom 
        boolean onTop = true; 

        // if the popup would run past the right edge of the screen 
        if ((anchorRect.left + rootWidth) > screenWidth) { 
            // Aligns the popup's right edge with the anchor's right edge, never going past 0. For
            // example, with an anchor at left 900 and width 100, and a 400-pixel popup on a 1080
            // screen, 1300 > 1080, so xPos = 900 - 300 = 600 and the arrow sits at 950 - 600 =
            // 350.
            xPos = anchorRect.left - (rootWidth - anchor.getWidth()); 
            xPos = (xPos < 0) ? 0 : xPos; 

            arrowPos = anchorRect.centerX() - xPos; 

        } 
        else { 
            // A popup narrower than the anchor is centred on it. Otherwise it starts at the
            // anchor's left edge.
            if (anchor.getWidth() > rootWidth) { 
                xPos = anchorRect.centerX() - (rootWidth / 2); 
            } 
            else { 
                xPos = anchorRect.left; 
            } 

            // arrowPos is measured from the popup's left edge.
            arrowPos = anchorRect.centerX() - xPos; 

        } 

        int dyTop = anchorRect.top; 
        int dyBottom = screenHeight - anchorRect.bottom; 

        // When the space above equals the space below, the popup goes below the anchor.
        onTop = (dyTop > dyBottom) ? true : false; 

        if (onTop) { 
            // If the content is taller than the space above, the scroller is cut to that space
            // minus the anchor height and the popup is placed at y 15, not above the anchor.
            if (rootHeight > dyTop) { 
                ViewGroup.LayoutParams scrollerParams = scroller.getLayoutParams(); 
                scrollerParams.height = dyTop - anchor.getHeight();
                yPos = 15;
            } 
            else { 
                yPos = anchorRect.top - rootHeight; 
            } 
        } else { 
            // Below the anchor, the popup starts at the anchor's bottom, and the scroller is
            // capped to the remaining screen height.
            yPos = anchorRect.bottom; 

            if (rootHeight > dyBottom) { 
                ViewGroup.LayoutParams scrollerParams = scroller.getLayoutParams(); 
                scrollerParams.height = dyBottom; 
            } 
        } 
        // Above the anchor the down arrow is shown, and below it the up arrow.
        setArrowPosition(onTop ? R.id.arrow_down : R.id.arrow_up, arrowPos);

        // The animation is chosen from the anchor's centre on screen, not from arrowPos.
        setAnimation(screenWidth, anchorRect.centerX(), onTop);

        // show the popup window 
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

    } 


    /**
     * Mode 5 chooses by where the arrow's left edge falls on screen: the left quarter, the middle
     * half or the right quarter. For example, on a 1080 screen with an anchor centre of 950 and a
     * 20-pixel arrow, 940 is past 810, so the right style is used. Any mode outside 1 to 5 leaves
     * the window's current style.
     */
    private void setAnimation(int screenWidth, int anchorCenterX, boolean onTop) {

        // arrowUp's measured width is used for both arrows.
        int arrowPosX = anchorCenterX - arrowUp.getMeasuredWidth() / 2;
        
        switch (animationMode) {
        // right aligned
        case 2:
            window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
                    : R.style.Animations_PopDownMenu_Right);
            break;

        // left aligned
        case 1:
            window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
                    : R.style.Animations_PopDownMenu_Left);
            break;

        // centered
        case 3:

            window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
                    : R.style.Animations_PopDownMenu_Center);
            break;

        // reflect
        case 4:
            window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
                    : R.style.Animations_PopDownMenu_Reflect);
            break;

        // automatic, based on the arrow position
        case 5:
              
            if (arrowPosX <= screenWidth / 4) {
            window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
                    : R.style.Animations_PopDownMenu_Left);
            }
            else if (arrowPosX > screenWidth / 4 && arrowPosX < screenWidth / 4 * 3){
            window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
                    : R.style.Animations_PopDownMenu_Center);
            }
            else {
            window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
                    : R.style.Animations_PopDownMenu_Right);
            }
                

            break;
        }
    }

    private void setArrowPosition(int showArrowId, int requestedX) {

        View showArrow, hideArrow;
        if (showArrowId == R.id.arrow_up) {
            showArrow = arrowUp;
            hideArrow = arrowDown;
        } else {
            showArrow = arrowDown;
            hideArrow = arrowUp;
        }

        // We need to know the width of the arrow 
        int arrowWidth = arrowUp.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();

        // Centres the arrow on requestedX inside the popup. For example, 350 with a 20-pixel arrow
        // gives a left margin of 340.
        param.leftMargin = requestedX - arrowWidth / 2;

        // INVISIBLE rather than GONE keeps the hidden arrow's space in the layout, so the content
        // does not shift between the above and below placements.
        hideArrow.setVisibility(View.INVISIBLE);

    }

    /**
     * Notifies dismissCallback only for dismissals where no action was taken. A click on an
     * unselected item sets actionTaken before dismissing.
     */
    @Override
    public void onDismiss() {
        if (!actionTaken) {
            if (dismissCallback != null) {
                dismissCallback.onDismissed();
            }
        }
    }
}
