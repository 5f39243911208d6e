/*
 * Draws a vertical index bar of letters and optional symbol icons, and lets the user drag the view
 * left with setX to uncover a 3-column, 9-row letter grid beside it. dispatchTouchEvent drives
 * everything: it moves the view through dragTo and the expand and collapse animators, and the
 * shared state field (3 collapsed, 1 dragging, 4 expanded) decides how onDraw, onTouchUp and later
 * events behave. On the collapsed bar the vertical position picks an entry of letters; on the
 * expanded grid indexAt turns a tap into a cell, which is reported through QuickBar$QBListener. A
 * press held on the expanded grid posts longPressRunnable; showSurnamePopup uses the saved press
 * to list names from QuickBar$SurnameListener in a popup grid, with a small second popup
 * previewing the name under the finger.
 */
package mitara.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickBar extends View {
    public static final int ICON_STATUS_NORMAL = 0;
    public static final int ICON_STATUS_HOLDER = 1;
    public static final int ICON_STATUS_TOUCHED = 2;
    public static final int VISIBILITY_LIMIT = 30;
    /**
     * Trigger values passed to onLetterChanged: SLIDE for touches on the collapsed bar, CLICK for
     * a tap on an expanded grid cell.
     */
    public static int LETTER_CHANGED_SLIDE = 0;
    public static int LETTER_CHANGED_CLICK = 1;

    /**
     * Where initLetters puts "#": TOP places it right after the special symbols, and any other
     * value places it at the end.
     */
    public static int POUND_POSITION_TOP = 1;
    public static int POUND_POSITION_BOTTOM = 2;

    private boolean poundVisible = true;
    private int poundPosition = POUND_POSITION_BOTTOM;
    private QuickBar$QBListener listener;
    /**
     * Window Y minus screen Y of this view; adding it to a screen Y converts that Y to this
     * window's coordinates for showAtLocation.
     */
    private int popupOffsetY = 0;

    /**
     * Displayed entries in order: special symbols as decimal strings, then A to Z, with "#" placed
     * by poundPosition; selectedIndex and touchedIndex index into this list.
     */
    private ArrayList letters = new ArrayList();
    /**
     * Fixed grid labels; indexAt's 1-based cell numbers map to alphabet[n - 1], and initLetters
     * leaves out the final "#" when it copies A to Z.
     */
    private String[] alphabet = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
    private int[] specialSymbols;
    private Bitmap[][] specialIcons;

    /**
     * Index into letters of the highlighted entry, or -1 for none; onDraw colours every other row
     * differently depending on whether this is -1.
     */
    private int selectedIndex = -1;
    private int fontSize;
    /**
     * Height of one grid row, barHeight / 9, set during measure; the same-named local in onDraw is
     * the height of a bar row instead.
     */
    private float rowHeight;
    /**
     * Left-edge positions for setX: collapsedX leaves only the bar on screen, and expandedX shows
     * the whole table.
     */
    private int collapsedX;
    private int expandedX;
    private float columnWidth;
    private int fontX;
    private int fontY;


    /**
     * Raw X of the previous move event; together with currentX it gives the direction of the last
     * movement when the finger lifts.
     */
    private float lastX;

    private Paint paint = new Paint();
    private int normalColor;
    private int highlightColor;

    private Context context;
    /**
     * True while the bar is touched or the grid is out; it makes onDraw paint the background and
     * the pressed-cell highlight.
     */
    boolean active = false;
    /**
     * Touch position in view coordinates from the latest event, read by drawHighlight and indexAt.
     */
    private float touchX;
    private float touchY;
    private int barWidth;
    private int barHeight;
    /**
     * A released drag expands only if the view's left edge is left of screenWidth minus this
     * distance.
     */
    private int barX;
    private NinePatchDrawable background = null;
    /**
     * Nine-patch that drawHighlight stretches over the pressed grid cell.
     */
    private NinePatch bgDownPatch;

    private int iconX;
    private int iconY;
    private Bitmap highlightBitmap;
    private int highlightY;
    private int highlightX;
    private Bitmap dotBitmap;
    private int dotMargin = 10;
    /**
     * dotOffset raises each dot above its slot centre; dotMargin widens the span in which the dot
     * is centred horizontally.
     */
    private int dotOffset;

    // 3: collapsed, 1: being dragged, 4: letter grid expanded
    private int state = 3;
    /**
     * Milliseconds for both the expand and the collapse animation.
     */
    private long animDuration = 200;
    /**
     * Package-private flags read by isLetterGridShow, isLetterGridHide and isPerformingAnim;
     * dispatchTouchEvent drops every event while hiding is true.
     */
    boolean hiding = false;
    boolean showing = false;

    /**
     * Symbol count of the last initLetters build, or -1 before any build; onDraw treats letters
     * below this index as icon rows.
     */
    private int lastSymbolCount = -1;
    /**
     * Surname cell size in pixels, set by showSurnamePopup and reused by showSecondPopup to centre
     * the preview.
     */
    int itemWidth;
    int itemHeight;
    private int screenWidth;
    /**
     * Gesture bookkeeping: startIndex is the grid cell under the down event, movedAway turns true
     * once a move reaches another cell, and startMode is the state at down. onTouchUp uses all
     * three to tell a tap from a drag.
     */
    private boolean movedAway = true;
    private int startIndex = -1;
    private int currentIndex = -1;
    private int startMode;
    /**
     * Raw X of the latest event; compared with lastX to detect the 5 px rightward step that starts
     * closing an expanded grid, and to choose expand or collapse on release.
     */
    private float currentX = 0.0F;

    /**
     * Finger X minus the view's X at down when expanded, so the grid keeps the same point under
     * the finger while dragging.
     */
    private float dragOffset = 0.0F;

    /**
     * Whether drawHighlight paints the pressed-cell patch; it is cleared once the finger leaves
     * its start cell or lifts.
     */
    private boolean highlightVisible = false;

    private int tableWidth;
    private boolean enabled = true;
    /**
     * Set by animateCollapse; move events are ignored until the next down, up or other event
     * clears it.
     */
    private boolean resetting = false;
    /**
     * When true, rows are height / letters.size() with no minimum, and no letters are skipped or
     * spaced.
     */
    private boolean heightFixed = false;
    private int minRowHeight;

    /**
     * Set when a down on the expanded grid closes an open surname popup, so the matching up only
     * clears the highlight instead of acting as a tap.
     */
    private boolean dismissedForPress = false;

    // Whether a long press on the letter grid opens the surname popup.
    private boolean longPressEnabled = false;
    /**
     * Copy of the down event that started the pending long press; showSurnamePopup reads its
     * position, and cancelLongPress clears it.
     */
    private MotionEvent pendingEvent;
    /**
     * Adapter position of the pressed surname, or -1 for none; the up event clicks this item.
     */
    private int surnameIndex = -1;
    private Runnable longPressRunnable = new QuickBarLocaleRunnable(this);
    // Surname popup fields
    QuickBar$SurnameListener surnameListener;
    private QuickBar$QBTouchListener touchListener;
    /**
     * dismissPopups nulls the grid and the popup, so showSurnamePopup builds a new PopupWindow
     * next time.
     */
    SurnameGridView surnameGrid;
    private PopupWindow surnamePopup;
    /**
     * True once showSurnamePopup has found names during this gesture; from then on moves only
     * track the surname grid, and the up event clicks the pressed name.
     */
    private boolean surnamePopupShown;
    private int arrowMargin;
    private int maxGridHeight;
    private int popupPaddingY;
    private int popupPaddingX;
    /**
     * Small preview popup that shows the surname under the finger; showSecondPopup builds it
     * lazily.
     */
    private TextView letterText;
    private PopupWindow letterPopup;

    // Gives the other classes of this package access to showSecondPopup.
    static void showSecondPopupFor(QuickBar bar, View view) {
        bar.showSecondPopup(view);
    }

    public QuickBar(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * Layout inflation from XML uses this constructor.
     */
    public QuickBar(Context context, AttributeSet attrs) {
        super(context,attrs); 
        init(context);
    }

    public QuickBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr); 
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        Resources resource = getResources();
        tableWidth = resource.getDimensionPixelSize(R.dimen.quickbartable_width);
        barWidth = resource.getDimensionPixelSize(R.dimen.quickbar_width);
        minRowHeight = dp(12);
        collapsedX = screenWidth - barWidth;;
        expandedX = screenWidth - tableWidth;
        fontSize = resource.getDimensionPixelSize(R.dimen.quickbar_font_size);
        fontX = resource.getDimensionPixelSize(R.dimen.quickbar_font_x);

        // Width of each of the 3 grid columns. The division is on ints, so (300 - 40) / 3 gives 86
        // before it becomes a float.
        columnWidth = (tableWidth - barWidth)/3;
        fontY = resource.getDimensionPixelSize(R.dimen.quickbar_font_y);
        barX = resource.getDimensionPixelSize(R.dimen.quickbar_x);

        highlightBitmap = BitmapFactory.decodeResource(resource, R.drawable.quickbar_highlight);
        highlightX = resource.getDimensionPixelSize(R.dimen.quickbar_highlight_x);
        highlightY = resource.getDimensionPixelSize(R.dimen.quickbar_highlight_y);
        iconX = resource.getDimensionPixelSize(R.dimen.quickbar_iconme_x);
        iconY = resource.getDimensionPixelSize(R.dimen.quickbar_iconme_y);
        dotBitmap = BitmapFactory.decodeResource(resource, R.drawable.quickbar_dot);

        // dp rounds to the nearest pixel, so at density 2 this is (int)(1.34 + 0.5) = 1.
        dotOffset = dp(0.67);

        normalColor = Color.parseColor("#828591");
        highlightColor = Color.parseColor("#4c040d1e");

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        // Starts collapsed. barHeight is still 0 at this point, so initBackground sets zero-height
        // bounds that onDraw later stretches to barHeight.
        setX(collapsedX);
        initLetters();
        initBackground();
    }

    /**
     * Installs one numeric symbol per row of icon bitmaps and rebuilds letters. Null or empty
     * input is ignored, and mismatched lengths throw. Each row holds the three bitmaps
     * drawSpecialIcon picks from; the check for three bitmaps looks only at row 0.
     */
    public void initSpecialIcons(int[] symbols, Bitmap[][] iconsBitmap){
        if(symbols == null || iconsBitmap == null
                || symbols.length == 0 || iconsBitmap.length == 0){
            return;
        }
        if(symbols.length != iconsBitmap.length){
            throw new IllegalArgumentException("The symbols.length must equals iconsBitmap.length !");
        }
        if(iconsBitmap[0].length != 3){
            throw new IllegalArgumentException("Paramer iconsBitmaps[x][y], y must is 3 !!!");
        }

        specialSymbols = symbols;
        specialIcons = iconsBitmap;
        initLetters();
    }

    /**
     * Rebuilds letters only when the symbol count differs from the last build, so a second call
     * with the same count, or one after a pound setting change alone, keeps the old list. Example:
     * symbols {5, 7} with "#" at the bottom give ["5", "7", "A", ..., "Z", "#"], 29 entries; with
     * TOP, "#" lands at index 2.
     */
    public void initLetters() {
        int count = specialSymbols == null ? 0 : specialSymbols.length;
        if(count < 0 || lastSymbolCount == count){
            return;
        }
        lastSymbolCount = count;
        letters.clear();
        // alphabet.length - 1 stops before "#", which is added separately below.
        for(int i = 0; i < alphabet.length - 1; i++){
            letters.add(alphabet[i]);
        }

        int pos=0;
        // Each add(pos, ...) pushes the letters down, keeping the symbols in their given order at
        // the front.
        for(;pos < count; pos++){
            letters.add(pos, String.valueOf(specialSymbols[pos]));
        }

        if(poundVisible){
            if(poundPosition == POUND_POSITION_TOP)
                letters.add(count,"#");
            else
                letters.add("#");
        }

        log("mLetters: " + letters.toString());
        invalidate();
    }

    /**
     * Read only by initLetters, which rebuilds only when the symbol count changes.
     */
    public void setPoundVisibility(boolean visibility){
        poundVisible = visibility;
    }

    public void setPoundPosition(int position){
        poundPosition = position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // AT_MOST and EXACTLY yield the spec size; UNSPECIFIED gives 0, which leaves rowHeight at
        // 0 too.
        barHeight = measureHeight(heightMeasureSpec);
        updateRowHeight();
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int height = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            result = height;
        }

        return result;
    }

    /**
     * Paints the background only while touched or moved off collapsedX. It then draws the bar
     * column: visible letters from getVisibleIndices at slots of rowHeight + pad, with a dot slot
     * between them when letters were skipped and space is left over. The pressed-cell highlight is
     * drawn last.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        int height = getHeight();
        if (active || getX() != collapsedX) {
            if (background != null) {
                // The bounds follow barHeight, which changes after init and on each measure.
                if (barHeight != background.copyBounds().height()) {
                    Rect rect = new Rect(0, 0, tableWidth, barHeight);
                    background.setBounds(rect);
                }
                background.draw(canvas);
            }
        }

        // This local is the bar's row height, not the grid field rowHeight.
        int rowHeight = computeRowHeight(height);
        ArrayList indices = getVisibleIndices();
        int pad = computeRowGap(indices);
        // Dots are drawn only when some letters are hidden and computeRowGap left positive space.
        boolean spaced = pad > 0 && indices.size() < letters.size();
        int pos = 0;
        for (Integer integer : (ArrayList<Integer>) indices) {
            int index = integer;
            float center = fontX - paint.measureText((String) letters.get(index)) / 2F;
            // Slot centre; with rowHeight 24 and pad 2, slot 3 sits at 26 * 3 + 12 = 90.
            float y = ((float) (rowHeight + pad) * pos) + rowHeight / 2;
            // The white highlight bitmap shows only while the bar is collapsed.
            if (index == selectedIndex && state == 3) {
                paint.setColor(Color.WHITE);
                paint.setFakeBoldText(true);
                canvas.drawBitmap(highlightBitmap, highlightX, y - highlightY, null);
            } else {
                paint.setColor(selectedIndex != -1 ? normalColor : highlightColor);
                paint.setFakeBoldText(false);
            }
            // Uses the letter index to decide whether the row is a special icon.
            if (index < lastSymbolCount) {
                drawSpecialIcon(index, canvas, center, y);
            } else {
                canvas.drawText((String) letters.get(index), center, y + fontY, paint);
            }
            pos++;
            // A dot takes its own slot, so pos advances again. No dot goes between the
            // second-to-last letter and the last one, nor after the last drawn letter.
            if (spaced && index != letters.size() - 2 && index != ((Integer) indices.get(indices.size() - 1)).intValue()) {
                float dotY = (float) ((rowHeight + pad) * pos) + rowHeight / 2;
                canvas.drawBitmap(dotBitmap, (barWidth + dotMargin - dotBitmap.getWidth()) / 2, dotY - dotOffset, null);
                pos++;
            }
        }

        if (active && highlightVisible) {
            drawHighlight(canvas);
        }
        canvas.restore();
    }

    /**
     * Example: a height of 540 over 27 letters gives 20; the dp(12) minimum applies unless
     * heightFixed is set.
     */
    private int computeRowHeight(int height) {
        int vheight = height / letters.size();
        if (heightFixed)
        {
            return vheight;
        }

        return Math.max(vheight, minRowHeight);
    }

    // Indices of the letters that are drawn; when rows would get too small, letters are skipped.
    private ArrayList getVisibleIndices() {
        int tab = 1;
        ArrayList ret = new ArrayList();
        // Stride example: 27 letters, barHeight 400, minRowHeight 24. 400 / 27 = 14 < 24, 400 / 24
        // - 1 = 15, ceil(27 / 15) = 2, doubled to tab 4, so indices 0, 4, ..., 24 and then 26 are
        // kept. The stride is always even and at least 2.
        if (!heightFixed && barHeight / letters.size() < minRowHeight) {
            tab = Math.max(2, (int) Math.ceil((float) letters.size()
                    / (barHeight / minRowHeight - 1)) * 2);
        }
        // Entry 0 is always kept. The loop stops before the last index, which is added after the
        // loop unless the stride reaches the list size.
        ret.add(Integer.valueOf(0));
        // A stride of half the list or more skips every in-between entry.
        if (tab < letters.size() / 2) {
            for (int j = tab; j < letters.size() - 1; j += tab)
                ret.add(Integer.valueOf(j));

        }
        if (tab < letters.size())
            ret.add(Integer.valueOf(letters.size() - 1));
        return ret;
    }

    /**
     * Spreads the leftover height over all slots, letters plus dots, as extra gap per slot. The
     * slot count drops by one when the second-to-last kept index is letters.size() - 2, because
     * onDraw puts no dot there. Example: 8 kept of 27, barHeight 400, minRowHeight 24 gives 15
     * slots and (400 - 360) / 15 = 2. A negative result becomes 0.
     */
    private int computeRowGap(ArrayList ret) {
        if (heightFixed || ret == null || ret.size() == 0 || ret.size() == letters.size()) {
            return 0;
        }
        int slotCount = ret.size() * 2 - 1;
        if (ret.size() >= 2 && ((Integer)ret.get(ret.size() - 2)).intValue() == letters.size() - 2) {
            slotCount--;
        }
        int gap = (barHeight - minRowHeight * slotCount) / slotCount;
        return gap <= 0 ? 0 : gap;
    }

    /**
     * Uses bitmap 2 when this symbol is selected while collapsed, 1 when another entry is
     * selected, and 0 when nothing is selected. x and y are moved back by iconX and iconY from the
     * text anchor.
     */
    private void drawSpecialIcon(int index, Canvas canvas, float x, float y) {
        if(specialSymbols == null || index >= specialSymbols.length || specialIcons == null)
            return ;
        x = x - iconX;
        y = y - iconY;
        if (selectedIndex == index && state == 3) {
            canvas.drawBitmap(specialIcons[index][2], x, y, null);
        } else if(selectedIndex != -1){
            canvas.drawBitmap(specialIcons[index][1], x, y, null);
        } else{
            canvas.drawBitmap(specialIcons[index][0], x, y, null);
        }
    }

    /**
     * Fills the grid cell under touchX and touchY with bgDownPatch; touches over the bar column
     * draw nothing. Column 3 clamps to 2 for touches at the far right edge. Row 9 clamps to 8, and
     * that row's patch runs to barHeight so the last row ends at the bar's bottom.
     */
    private void drawHighlight(Canvas canvas) {
        if (touchX <= barWidth)
            return ;
        int column = (int) ((touchX - barWidth) / columnWidth);
        int row = (int) ((touchY) / rowHeight);
        if (column == 3) {
            column--;
        }
        float bottom;
        if (row >= 8) {
            if (row == 9) {
                row--;
            }
            bottom = barHeight;
        } else {
            bottom = (row + 1) * rowHeight;
        }

        bgDownPatch.draw(canvas, new RectF(barWidth + column * columnWidth, row * rowHeight, barWidth + (column + 1) * columnWidth,
                bottom));
    }

    /**
     * Handles every touch itself and returns true, consuming the gesture. Events are dropped while
     * disabled or hiding, and moves are dropped while resetting after a collapse. touchedIndex is
     * the bar row over the full letters list; for example, y 100 on a 540 px bar with 27 letters
     * gives (int)(100 / 540 * 27) = 5.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        final int action = event.getAction();
        int previousIndex;
        float y;
        float x;

        if (!enabled || (resetting && action == MotionEvent.ACTION_MOVE) || hiding) {
            return true;
        }

        resetting = false;
        int touchedIndex;
        y = event.getY();
        // Raw screen X drives dragging because the view itself moves; view-local X and Y locate
        // grid cells.
        x = event.getRawX();
        touchX = event.getX();
        touchY = y;
        previousIndex = selectedIndex;
        touchedIndex = (int)(y / getHeight() * letters.size());
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                if(touchListener != null)
                    touchListener.onQBTouchDown();
                surnamePopupShown = false;
                lastX = x;
                currentX = x;
                startIndex = indexAt(touchX, touchY);
                movedAway = false;
                highlightVisible = true;
                startMode = state;
                active = true;
                if (state == 4) {
                    // Example: expandedX 600 and the finger at 700 give an offset of 100, so
                    // moving the finger to 750 places the view at 650.
                    dragOffset = x - expandedX;
                }
                if (state == 3) {
                    dragOffset = 0f;
                    // The collapsed bar highlights the touched row at once without asking the
                    // listener; the listener is asked on move and up.
                    if (previousIndex != touchedIndex && listener != null && touchedIndex >= 0 && touchedIndex < letters.size()) {
                        selectedIndex = touchedIndex;
                    }
                }
                invalidate();
                // Closing an open popup marks this press so its up event does not count as a cell
                // tap; a long-press timer then starts.
                if(state == 4){
                    if (surnamePopup != null && surnamePopup.isShowing()) {
                        surnamePopup.dismiss();
                        dismissedForPress = true;
                    }
                    startLongPress(event);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(touchListener != null)
                    touchListener.onQBTouchUp();
                cancelLongPress();;
                // A gesture that opened the surname popup ends by clicking the pressed name, if
                // any, and skips all grid handling.
                if (surnamePopupShown) {
                    if (surnameIndex >= 0 && surnameGrid != null) {
                        View selectedSurname = surnameGrid.getChildAt(surnameIndex);
                        if (selectedSurname != null) {
                            selectedSurname.setPressed(false);
                            surnameGrid.performItemClick(selectedSurname, surnameIndex, -1);
                        }
                    }
                    surnameIndex = -1;
                    highlightVisible = false;
                    invalidate();
                    break;
                }
                if (dismissedForPress) {
                    dismissedForPress = false;
                    if (state == 4) {
                        highlightVisible = false;
                        invalidate();
                        break;
                    }
                }
                // Lifting over the collapsed bar reports the row as a slide; the selection is kept
                // only if the listener returns true.
                if (state == 3 && listener != null && touchedIndex >= 0 && touchedIndex < letters.size())
                {
                    if(listener.onLetterChanged((String)letters.get(touchedIndex), LETTER_CHANGED_SLIDE))
                        selectedIndex = touchedIndex;
                }
                onTouchUp(startMode, state, event.getX(), startIndex, movedAway);
                dragOffset = 0f;
                // Still collapsed: resetBackground clears the selection and the active look.
                if (getX() == collapsedX) {
                    resetBackground();
                    break;
                }
                // Released mid-drag: expand if the last step was leftward or still and the view
                // sits left of screenWidth - barX; otherwise collapse.
                if(state == 1){
                    highlightVisible = false;
                    invalidate();
                    if(currentX - lastX <= 0 && getX() < screenWidth - barX){ 
                        animateExpand();
                    }else{
                        animateCollapse(0);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(touchListener != null)
                    touchListener.onQBTouchMove();
                // While the surname popup is up, moves only shift the pressed-name highlight.
                if (surnamePopupShown) {
                    updateSurnameHighlight(event);
                    break;
                }
                // A long press stays pending only while the grid is fully expanded; leaving the
                // start cell also cancels it.
                if (getX() != expandedX){
                    cancelLongPress();
                }
                active = true;
                lastX = currentX;
                currentX = x;
                currentIndex = indexAt(touchX, touchY);
                if (!movedAway && currentIndex != startIndex) {
                    movedAway = true;
                    highlightVisible = false;
                    cancelLongPress();
                }
                // Collapsed becomes dragging once the raw finger X passes left of collapsedX.
                // Expanded becomes dragging after a rightward step of more than 5 px that started
                // right of expandedX.
                if (state == 3){
                    if (x < collapsedX) {
                        state = 1;
                        dragTo(x, dragOffset);
                        if(listener != null){
                            listener.onLetterGridShow();
                        }
                    }
                } else if(state == 4){
                    if (currentX - lastX > 5.0f && lastX > expandedX){
                        state = 1;
                        dragTo(x, dragOffset);
                    }
                } else if(state == 1){
                    dragTo(x, dragOffset);
                }

                // Slide changes are reported while collapsed, or while expanded or dragging when
                // the view's X is within 100 px of the screen's right edge.
                boolean canChange = (state != 4 && state != 1) || getX() > screenWidth - 100;
                if((canChange) && previousIndex != touchedIndex && listener != null && touchedIndex >= 0 && touchedIndex < letters.size()){
                    if(listener.onLetterChanged((String)letters.get(touchedIndex), LETTER_CHANGED_SLIDE)){
                        selectedIndex = touchedIndex;
                    }
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the 1-based grid cell as row * 3 + column + 1, or -1 over the bar column. Example:
     * row 2, column 1 gives 8, which onTouchUp maps to alphabet[7], "H"; the bottom-right cell is
     * 27.
     */
    private int indexAt(float x, float y) {
        if (x < barWidth)
            return -1;
        return (((int) (y / rowHeight)*3) + (int) (((x - barWidth) / columnWidth) + 1));
    }

    /**
     * Loads both nine-patches once; the pressed patch is built from the decoded bitmap's own
     * nine-patch chunk.
     */
    private void initBackground() {
        if (background == null) {
            background = (NinePatchDrawable) getResources().getDrawable(R.drawable.quickbar_bg);
            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.quickbar_bg_down);
            bgDownPatch = new NinePatch(image, image.getNinePatchChunk(), null);
            Rect rect = new Rect(0, 0, tableWidth, barHeight);
            background.setBounds(rect);
        }
    }

    public void setQBListener(QuickBar$QBListener listener) {
        this.listener = listener;
    }

    public void setQBTouchListener(QuickBar$QBTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * The Show and Hide variants also count a running show or hide animation; Shown and Hidden
     * check only the settled state.
     */
    public boolean isLetterGridShow() {
        return showing || state == 4;
    }

    public boolean isLetterGridShown() {
        return state == 4;
    }

    public boolean isLetterGridHide() {
        return hiding || state == 3;
    }

    public boolean isLetterGridHidden() {
        return state == 3;
    }

    public boolean isPerformingAnim() {
        return showing || hiding;
    }

    public void hideLetterGrid() {
        hideLetterGrid(true);
    }

    public void setHeightFixed(boolean fixed){
        heightFixed = fixed;
    }

    /**
     * Does nothing when disabled or already hidden or hiding. When animated, it closes through
     * animateCollapse; otherwise it calls hideImmediately, which leaves visibility unchanged.
     */
    public void hideLetterGrid(boolean animated) {
        if (!enabled || isLetterGridHide())
            return;
        if (animated) {
            animateCollapse(0);
        } else {
            hideImmediately(0);
        }
    }

    /**
     * Snaps to collapsed and clears the selection, without animating or dismissing popups.
     */
    public void resetBackground() {
        setX(collapsedX);
        active = false;
        selectedIndex = -1;
        state = 3;
        invalidate();
    }

    /**
     * Animates the view's x property to expandedX over animDuration; this method does not set
     * state.
     */
    private void animateExpand() {
        AnimatorSet animatorSet = new AnimatorSet();
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", this.getX(), expandedX);
        animatorSet.play(ObjectAnimator.ofPropertyValuesHolder(this, pvhX));
        animatorSet.setDuration(animDuration);
        animatorSet.addListener(new QuickBarAnimatorListener(this));
        animatorSet.start();
    }

    final void expandImmediately() {
        setX(expandedX);
        active = true;
        state = 4;
        invalidate();
    }

    /**
     * Closes the popups and any pending long press before animating x back to collapsedX.
     * resetting makes dispatchTouchEvent drop moves until another event arrives; visibilityTo is
     * handed to the set's listener.
     */
    private void animateCollapse(final int visibilityTo) {
        dismissPopups();
        cancelLongPress();
        resetting = true;
        AnimatorSet animatorSet = new AnimatorSet();
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", getX(), collapsedX);
        animatorSet.play(ObjectAnimator.ofPropertyValuesHolder(this, pvhX));
        animatorSet.setDuration(animDuration);
        animatorSet.addListener(new QuickBarIndexAnimatorListener(this, visibilityTo));
        animatorSet.start();
    }

    /**
     * Resets all gesture and selection state to collapsed. visibilityTo 1 makes the view VISIBLE,
     * 2 makes it GONE, and any other value keeps the current visibility.
     */
    final void hideImmediately(final int visibilityTo) {
        movedAway = false;
        highlightVisible = false;
        active = false;
        selectedIndex = -1;
        state = 3;
        setX(collapsedX);
        switch(visibilityTo) {
        case 1: //visible
            super.setVisibility(View.VISIBLE);
            break;
        case 2: //gone
            super.setVisibility(View.GONE);
            break;
        default:
        }
        invalidate();
    }

    /**
     * Places the view at xTo - offset, clamped between expandedX and collapsedX, and sets state to
     * match: 3 at or right of collapsedX, 4 at or left of expandedX, 1 in between.
     */
    private void dragTo(float xTo, float offset) {
        float x = xTo - offset;
        if (x >= collapsedX) {
            setX(collapsedX);
            state = 3;
        } else if (x <= expandedX) {
            setX(expandedX);
            state = 4;
        } else if (x > expandedX) {
            setX(x);
            state = 1;
        }
    }

    /**
     * Turns a tap on the expanded grid into a click: cell 27 only collapses, and other cells
     * report alphabet[startIndex - 1] with LETTER_CHANGED_CLICK and then collapse. If the listener
     * accepts, selectedIndex becomes that letter's position in letters, shifted by any special
     * symbols; for example, "H" with two symbols is 9. Without a listener the grid stays open, and
     * drags or touches on the bar column only repaint.
     */
    private void onTouchUp(int startState, int endState, float x, int startIndex,
            boolean movedAway) {
        if (movedAway) {
            highlightVisible = false;
            invalidate();
        } else if (!(x < barWidth)) {
            if (startState == 4 && endState == 4) {
                if (startIndex == 27) {
                    animateCollapse(0);
                } else{
                    if (listener != null && startIndex >= 0 && startIndex < alphabet.length) {
                        if(listener.onLetterChanged(alphabet[startIndex - 1], LETTER_CHANGED_CLICK)){
                            selectedIndex = letters.indexOf(alphabet[startIndex - 1]);
                            invalidate();
                        }
                        animateCollapse(0);
                    }
                }
            } else {
                invalidate();
            }
        }
    }

    /**
     * Converts dp to pixels rounded to the nearest pixel; for example, dp(12) at density 2 gives
     * 24.
     */
    private int dp(double value) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }

    //---------------------------------------------------------------------
    // Surname Popup

    public void setSurnameListener(QuickBar$SurnameListener surnameListener) {
        this.surnameListener = surnameListener;
    }

    public void setLongPressEnabled(boolean enabled) {
        longPressEnabled = enabled;
    }

    /**
     * Only when enabled, it saves a copy of the event, since the framework may reuse the original,
     * and posts longPressRunnable after the system long-press timeout.
     */
    private void startLongPress(MotionEvent event) {
        if (longPressEnabled) {
            pendingEvent = MotionEvent.obtain(event);
            postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
        }
    }

    /**
     * Also removes the posted runnable and the saved event, so showSurnamePopup has to run before
     * this is called.
     */
    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        removeCallbacks(longPressRunnable);
        pendingEvent = null;
    }

    /**
     * Requires pendingEvent. The cell index minus 1 gives the letter; the "#" cell and cells
     * outside A to Z return without a popup, and a missing surnameListener throws. The popup is
     * sized from the name count and anchored at the touched cell's centre: below it for tall
     * popups on the upper rows, above it otherwise.
     */
    final void showSurnamePopup() {
        int index = indexAt(pendingEvent.getX(), pendingEvent.getY()) - 1;
        if (index < 0 || index >= alphabet.length - 1) {
            return;
        }

        itemWidth = dp(40);
        itemHeight = dp(33);
        arrowMargin = dp(7);
        maxGridHeight = dp(283);
        popupPaddingY = dp(16);
        popupPaddingX = dp(6);

        if (surnameListener == null) {
            throw new IllegalArgumentException("You must implements SurnameListener");
        }
        List surnames = surnameListener.getMatchedSurnames(alphabet[index]);
        if (surnames == null || surnames.size() == 0) {
            return;
        }
        surnamePopupShown = true;

        QuickBarSurnameAdapter adapter = new QuickBarSurnameAdapter(this, context, surnames);

        // surnamePopup
        View layout = LayoutInflater.from(context).inflate(R.layout.surname_popup, null);
        surnameGrid = layout.findViewById(R.id.surname_content);
        // Up to 8 columns; for example, 19 names give 8 columns and ceil(19 / 8) = 3 rows, so the
        // width is 8 * itemWidth + 2 * popupPaddingX.
        int columnCount = surnames.size() >= 8 ? 8 : surnames.size();
        int rowCount = (int) Math.ceil(surnames.size() * 1.0 / columnCount);
        surnameGrid.setNumColumns(columnCount);
        int width = columnCount * itemWidth + popupPaddingX * 2;
        int height;
        // More than 8 rows are capped at maxGridHeight.
        if (rowCount > 8) {
            height = maxGridHeight;
        } else {
            height = rowCount * itemHeight;
        }
        int gridHeight = height + popupPaddingY * 2;
        log("surname GridView, width = " + width + ", height = " + height);
        surnameGrid.setLayoutParams(new LinearLayout.LayoutParams(width, gridHeight));
        surnameGrid.setGravity(Gravity.CENTER);
        surnameGrid.setAdapter(adapter);
        surnameGrid.setOnPressChangeListener(new QuickBarPressChangeListener(this));
        surnameGrid.setOnItemClickListener(new QuickBarSurnameClickListener(this));
        if (surnamePopup == null) {
            surnamePopup = new PopupWindow();
            surnamePopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            surnamePopup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            surnamePopup.setClippingEnabled(true);
        }
        surnamePopup.setContentView(layout);

        int quickBarLocation[] = new int[2];
        int quickBarWindowLocation[] = new int[2];
        this.getLocationOnScreen(quickBarLocation);
        this.getLocationInWindow(quickBarWindowLocation);
        popupOffsetY = quickBarWindowLocation[1] - quickBarLocation[1];
        float quickBarX = quickBarLocation[0];
        float quickBarY = quickBarLocation[1];
        log("index = " + index + ", quickBarX = " + quickBarX + ", quickBarY = " + quickBarY);

        // Compute anchor point for the popup list (translate relative to the touched item)
        int anchorX = (int) (quickBarX + barWidth + (index % 3 + 0.5) * columnWidth);
        int anchorY = (int) (quickBarY + (index / 3 + 0.5) * rowHeight);
        log("anchorX = " + anchorX + ", anchorY = " + anchorY);
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popMeasureWidth = layout.getMeasuredWidth();
        int popMeasureHeight = layout.getMeasuredHeight();
        log("popMeasureWidth = " + popMeasureWidth + ", popMeasureHeight = " + popMeasureHeight);
        // rightOffset is half the popup width unless the anchor is nearer the screen's right edge.
        // alingX centres the popup on the anchor, and arrowOffset, measured from the popup's left
        // edge, moves right by however much rightOffset fell short.
        int rightOffset = Math.min(screenWidth - anchorX, popMeasureWidth / 2);
        int alingX = anchorX - popMeasureWidth / 2;

        int arrowOffset;
        ImageView topMask = layout.findViewById(R.id.surname_top_mask);
        FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) topMask.getLayoutParams();
        topParams.width = itemWidth * columnCount;
        ImageView bottomMask = layout.findViewById(R.id.surname_bottom_mask);
        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomMask.getLayoutParams();
        bottomParams.width = itemWidth * columnCount;
        LinearLayout container = layout.findViewById(R.id.surname_container);
        // The 8-column layout gets its own padding and mask margins, and its arrow shifts by
        // dp(2).
        if (columnCount == 8) {
            container.setPadding(dp(14), dp(1.5), dp(17), dp(4));
            arrowOffset = popMeasureWidth - rightOffset - dp(17.33f) / 2 + dp(2);
            topParams.leftMargin = dp(20);
            bottomParams.leftMargin = dp(20);
        } else {
            arrowOffset = popMeasureWidth - rightOffset - dp(17.33f) / 2;
            alingX = alingX - 1;
        }
        topMask.setLayoutParams(topParams);
        bottomMask.setLayoutParams(bottomParams);

        int alingY;
        // Upper rows open downward when the popup is tall: row r (index / 3), for r up to 3, opens
        // below if rowCount exceeds 2r + 1; rows 4 and lower always open above.
        boolean showOnTop = index < 3 && rowCount > 1
                || index >= 3 && index < 6 && rowCount > 3
                || index >= 6 && index < 9 && rowCount > 5
                || index >= 9 && index < 12 && rowCount > 7;
        if (showOnTop) {
            ImageView arrow = layout.findViewById(R.id.surname_popup_top_arrow);
            arrow.setTranslationX(arrowOffset);
            arrow.setVisibility(View.VISIBLE);
            alingY = anchorY + arrowMargin;
        } else {
            ImageView arrow = layout.findViewById(R.id.surname_popup_bottom_arrow);
            arrow.setTranslationX(arrowOffset);
            arrow.setVisibility(View.VISIBLE);
            alingY = anchorY - popMeasureHeight - arrowMargin;
        }

        surnamePopup.showAtLocation(this, Gravity.NO_GRAVITY, alingX, alingY + popupOffsetY);
    }

    /**
     * Dismisses and drops both popups; showSurnamePopup and showSecondPopup then create fresh
     * ones.
     */
    private void dismissPopups() {
        if (surnamePopup != null) {
            surnamePopup.dismiss();
            surnamePopup = null;
            surnameGrid = null;
        }
        if (letterPopup != null) {
            letterPopup.dismiss();
            letterPopup = null;
            letterText = null;
        }
    }

    /**
     * Maps the raw finger point into the grid's local coordinates, presses the item under it and
     * shows its name in the preview popup. Leaving all items unpresses the last one and hides the
     * preview. surnameIndex ends as the position found, or -1 outside any item, which the up
     * handler then skips.
     */
    private void updateSurnameHighlight(MotionEvent event) {
        if (surnamePopup == null || !surnamePopup.isShowing())
            return;
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (surnameGrid == null)
            return;
        int readLoc[] = new int[2];
        surnameGrid.getLocationOnScreen(readLoc);
        int pos = surnameGrid.pointToPosition(x - readLoc[0], y - readLoc[1] );
        if (pos < 0) {
            View prevSurname = surnameGrid.getChildAt(surnameIndex);
            if (prevSurname != null) {
                prevSurname.setPressed(false);
                showSecondPopup(null);
            }
        } else {
            if (surnameIndex != pos) {
                View prevSurname = surnameGrid.getChildAt(surnameIndex);
                if (prevSurname != null) {
                    prevSurname.setPressed(false);
                    showSecondPopup(null);
                }
                View curSurname = surnameGrid.getChildAt(pos);
                if (curSurname != null) {
                    curSurname.setPressed(true);
                    // The name is stored as the tag because showSecondPopup reads its text from
                    // the tag.
                    String itemName = (String) surnameGrid.getAdapter().getItem(pos);
                    curSurname.setTag(itemName);
                    showSecondPopup(curSurname);
                }
            }
        }
        surnameIndex = pos;
    }

    /**
     * null hides the preview. Otherwise the preview shows v's tag, centred horizontally over v and
     * raised so its bottom sits dp(6.78) above v's vertical middle; for example, a 120 px preview
     * over an 80 px item starts 20 px left of it. It relies on itemWidth, itemHeight and
     * popupOffsetY from showSurnamePopup.
     */
    private void showSecondPopup(View v) {
        if (v == null) {
            if (letterPopup != null) {
                letterPopup.dismiss();
            }
        } else {
            if (letterPopup == null){
                letterPopup = new PopupWindow();
                letterPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                letterPopup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
                letterPopup.setClippingEnabled(true);
                letterText = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.surname_second_popup, null);
            }
            letterPopup.setContentView(letterText);

            int viewLoc[] = new int[2];
            v.getLocationOnScreen(viewLoc);
            String text = String.valueOf(v.getTag());
            letterText.setText(text);
            letterText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int letterWidth = letterText.getMeasuredWidth();
            int letterHeight = letterText.getMeasuredHeight();
            int alingX = viewLoc[0] - (letterWidth - itemWidth) / 2;
            int alingY = viewLoc[1] - letterHeight + itemHeight / 2 - dp(6.78f);
            letterPopup.showAtLocation(this, Gravity.NO_GRAVITY, alingX, alingY + popupOffsetY);
        }
    }

    /**
     * The grid always has 9 rows of equal height.
     */
    private void updateRowHeight() {
        rowHeight = barHeight / 9.0F;
    }

    /**
     * Only this view turning GONE closes the popups; an ancestor changing visibility does not.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.GONE && changedView == this) {
            if (surnamePopup != null && surnamePopup.isShowing())
                surnamePopup.dismiss();
            if (letterPopup != null && letterPopup.isShowing())
                letterPopup.dismiss();
        }
    }

    private void log(String message) {
    }
}
