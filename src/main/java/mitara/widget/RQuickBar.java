/*
 * Draws a right-edge letter index that can be dragged left to open a grid of three columns and
 * nine rows, and reports letters picked on either the narrow bar or the grid to a QBListener. All
 * touches go through dispatchTouchEvent. It moves the view's x between hiddenX and shownX, either
 * directly via moveBar or through the show and hide animations. It also tracks the bar's phase in
 * gridState: 3 collapsed, 1 between, 4 open. onDraw paints the collapsed column from the letters
 * list and thins it out with dots when rows would be shorter than minItemHeight. On the open grid
 * a down arms longPressTask, and showSurnamePopup opens a popup of surnames for the cell under the
 * saved event. While surnameMode is set, moves hover the popup's cells and lifting the finger
 * clicks the hovered one.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RQuickBar extends View {
    /**
     * Column indexes into each specialIcons row: drawSymbol picks NORMAL when nothing is selected,
     * HOLDER when another entry is selected, and TOUCHED for the selected one while the bar is
     * collapsed.
     */
    public static final int ICON_STATUS_NORMAL = 0;
    public static final int ICON_STATUS_HOLDER = 1;
    public static final int ICON_STATUS_TOUCHED = 2;
    public static final int VISIBILITY_LIMIT = 30;
    /**
     * changeType values passed to onLetterChanged: SLIDE for picks on the collapsed bar during a
     * move or at release, CLICK for a tap on a cell of the open grid.
     */
    public static int LETTER_CHANGED_SLIDE = 0;
    public static int LETTER_CHANGED_CLICK = 1;
    /**
     * Values for poundPosition: TOP inserts "#" right after the special symbols, any other value
     * appends it last.
     */
    public static int POUND_POSITION_TOP = 1;
    public static int POUND_POSITION_BOTTOM = 2;
    private RQuickBar$QBListener qbListener;
    private RQuickBar$QBTouchListener qbTouchListener;
    /**
     * One row per special symbol, each holding three bitmaps indexed by the ICON_STATUS constants;
     * parallel to specialSymbols.
     */
    private Bitmap[][] specialIcons;
    private int[] specialSymbols;
    /**
     * Number of special symbols the letters list was last built with; the initial -1 makes the
     * first initLetters call always build the list.
     */
    private int specialCount;
    private Context context;
    private int barHeight;
    private int barWidth;
    /**
     * Left x of the view with the grid fully open, screenWidth - tableWidth; hiddenX is
     * screenWidth - barWidth, where only the narrow bar strip is on screen.
     */
    private int shownX;
    private int hiddenX;
    private Bitmap highlightBitmap;
    private int highlightX;
    private int highlightY;
    private int iconX;
    private int iconY;
    private int tableWidth;
    /**
     * gridState captured at ACTION_DOWN, compared with the state at release so handleTouchUp can
     * tell a tap on the open grid from a drag.
     */
    private int previousPosition;
    private int fontSize;
    private int fontX;
    private int fontY;
    private Bitmap dotBitmap;
    private int listX;
    private int dotOffsetY;
    private int normalTextColor;
    private int idleColor;
    private Paint textPaint;
    private long animDuration;
    private NinePatchDrawable background;
    private NinePatch highlightPatch;
    /**
     * Phase of the bar: 3 collapsed at hiddenX, 4 grid open at shownX, 1 dragged or released
     * between them. moveBar, showGridNow, hideGridNow and resetBackground write it.
     */
    private int gridState;
    /**
     * Finger offset subtracted in moveBar: 0 when dragging from the collapsed bar, so the view's
     * left edge follows the finger, or the finger's distance from shownX when dragging the open
     * grid, so the grid keeps its grip point.
     */
    private float dragStartX;
    /**
     * prevRawX and rawX hold the last two screen x values seen on move; their difference gives the
     * drag direction used on release.
     */
    private float prevRawX;
    private float rawX;
    /**
     * View-local coordinates of the latest handled event, read by drawSurnameBackground.
     */
    private float touchX;
    private float touchY;
    boolean pressed;
    /**
     * Index into letters of the highlighted entry, or -1 when none; with -1 every entry is drawn
     * in the idle colour and icons use NORMAL.
     */
    private int selectedIndex;
    private int dotMarginRightValue;
    /**
     * Read by the state queries; while hiding is true dispatchTouchEvent ignores every event.
     */
    boolean hiding;
    boolean showing;
    private boolean poundVisible;
    private int poundPosition;
    /**
     * False from ACTION_DOWN until the finger leaves the cell it went down on; while false, a
     * release counts as a tap in handleTouchUp.
     */
    private boolean letterMoved;
    /**
     * Enables the pressed-cell highlight of drawSurnameBackground; set on down, cleared when the
     * finger moves off its cell or lifts.
     */
    private boolean drawHighlight;
    /**
     * 1-based open-grid cell from indexAt, taken at ACTION_DOWN (downIndex) and at each move
     * (moveIndex); -1 when the point lies in the narrow bar strip.
     */
    private int downIndex;
    private int moveIndex;
    private boolean touchEnabled;
    /**
     * Set when a hide animation starts; dispatchTouchEvent then drops ACTION_MOVE events until any
     * other action arrives and clears it.
     */
    private boolean ignoreTouch;
    /**
     * True while the surname popup owns the gesture: moves update the hovered cell and release
     * clicks it. Cleared on the next ACTION_DOWN.
     */
    private boolean surnameMode;
    private boolean heightFixed;
    /**
     * Vertical difference between the view's position in its window and on screen, added to every
     * popup y passed to showAtLocation.
     */
    private int surnameYOffset;
    /**
     * Size of one open-grid cell: three columns across tableWidth - barWidth, and barHeight / 9
     * tall as set in updateSymbolSpacing.
     */
    private float itemWidth;
    private float itemHeight;
    /**
     * Copy of the ACTION_DOWN that armed the long-press timer; showSurnamePopup reads its
     * position, so it must be set before that method runs.
     */
    private MotionEvent pendingEvent;
    /**
     * Set when a down on the open grid closed a showing surname popup, so the matching release
     * only clears the highlight instead of picking a letter.
     */
    private boolean longPressDismissed;
    private boolean longPressEnabled;
    RQuickBar$SurnameListener surnameListener;
    SurnameGridView surnameGrid;
    private PopupWindow surnamePopup;
    private PopupWindow secondPopup;
    private TextView secondPopupText;
    int surnameItemWidth;
    int surnameItemHeight;
    private int arrowOffset;
    private int surnameMaxHeight;
    private int surnameMaskPadding;
    private int surnamePadding;
    private int minItemHeight;
    private int screenWidth;
    /**
     * Grid position under the finger in the surname popup, or -1; release clicks the grid child at
     * this index.
     */
    private int surnameHoverIndex;
    private Runnable longPressTask;
    private ArrayList<String> letters;
    /**
     * Fixed A–Z plus "#"; open-grid cell n maps to letterTable[n - 1] whatever the letters list
     * holds.
     */
    private String[] letterTable;

    /**
     * Every constructor assigns the same defaults before initView; initView uses textPaint,
     * letters and letterTable, so those assignments must stay ahead of that call.
     */
    public RQuickBar(Context context) {
        super(context);
        this.animDuration = 200L;
        this.poundVisible = true;
        this.poundPosition = POUND_POSITION_BOTTOM;
        this.surnameYOffset = 0;
        this.letters = new ArrayList();
        this.letterTable = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        this.selectedIndex = -1;
        this.textPaint = new Paint();
        this.pressed = false;
        this.background = null;
        this.gridState = 3;
        this.dragStartX = 0.0F;
        this.prevRawX = 0.0F;
        this.rawX = 0.0F;
        this.barHeight = 0;
        this.dotMarginRightValue = 10;
        this.hiding = false;
        this.showing = false;
        this.specialCount = -1;
        this.letterMoved = true;
        this.drawHighlight = false;
        this.downIndex = -1;
        this.moveIndex = -1;
        this.touchEnabled = true;
        this.ignoreTouch = false;
        this.heightFixed = false;
        this.longPressDismissed = false;
        this.longPressEnabled = false;
        this.surnameHoverIndex = -1;
        this.longPressTask = new LongPressTask(this);
        this.initView(context);
    }

    /**
     * Same defaults as the one-argument constructor; this is the form used when inflating from
     * XML.
     */
    public RQuickBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.animDuration = 200L;
        this.poundVisible = true;
        this.poundPosition = POUND_POSITION_BOTTOM;
        this.surnameYOffset = 0;
        this.letters = new ArrayList();
        this.letterTable = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        this.selectedIndex = -1;
        this.textPaint = new Paint();
        this.pressed = false;
        this.background = null;
        this.gridState = 3;
        this.dragStartX = 0.0F;
        this.prevRawX = 0.0F;
        this.rawX = 0.0F;
        this.barHeight = 0;
        this.dotMarginRightValue = 10;
        this.hiding = false;
        this.showing = false;
        this.specialCount = -1;
        this.letterMoved = true;
        this.drawHighlight = false;
        this.downIndex = -1;
        this.moveIndex = -1;
        this.touchEnabled = true;
        this.ignoreTouch = false;
        this.heightFixed = false;
        this.longPressDismissed = false;
        this.longPressEnabled = false;
        this.surnameHoverIndex = -1;
        this.longPressTask = new LongPressTask(this);
        this.initView(context);
    }

    /**
     * Same defaults again, with a default style attribute passed to View.
     */
    public RQuickBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.animDuration = 200L;
        this.poundVisible = true;
        this.poundPosition = POUND_POSITION_BOTTOM;
        this.surnameYOffset = 0;
        this.letters = new ArrayList();
        this.letterTable = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        this.selectedIndex = -1;
        this.textPaint = new Paint();
        this.pressed = false;
        this.background = null;
        this.gridState = 3;
        this.dragStartX = 0.0F;
        this.prevRawX = 0.0F;
        this.rawX = 0.0F;
        this.barHeight = 0;
        this.dotMarginRightValue = 10;
        this.hiding = false;
        this.showing = false;
        this.specialCount = -1;
        this.letterMoved = true;
        this.drawHighlight = false;
        this.downIndex = -1;
        this.moveIndex = -1;
        this.touchEnabled = true;
        this.ignoreTouch = false;
        this.heightFixed = false;
        this.longPressDismissed = false;
        this.longPressEnabled = false;
        this.surnameHoverIndex = -1;
        this.longPressTask = new LongPressTask(this);
        this.initView(context);
    }

    /**
     * Caches the screen width and dimension resources, derives the collapsed and open x positions
     * from that full width, builds the letters and loads the backgrounds.
     */
    private void initView(Context context) {
        this.context = context;
        Point realSize = new Point();
        ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay().getSize(realSize);
        this.screenWidth = realSize.x;
        Resources res = this.getResources();
        this.tableWidth = res.getDimensionPixelSize(R.dimen.quickbartable_width);
        this.barWidth = res.getDimensionPixelSize(R.dimen.quickbar_width);
        this.minItemHeight = this.dpToPx(12.0);
        this.hiddenX = this.screenWidth - this.barWidth;
        this.shownX = this.screenWidth - this.tableWidth;
        this.fontSize = res.getDimensionPixelSize(R.dimen.quickbar_font_size);
        this.fontX = res.getDimensionPixelSize(R.dimen.quickbar_font_x);
        // Integer division happens before the cast: a tableWidth - barWidth of 100 gives cells 33
        // px wide and drops the remainder.
        this.itemWidth = (float)((this.tableWidth - this.barWidth) / 3);
        this.fontY = res.getDimensionPixelSize(R.dimen.quickbar_font_y);
        this.listX = res.getDimensionPixelSize(R.dimen.quickbar_x);
        this.highlightBitmap = BitmapFactory.decodeResource(res, R.drawable.quickbar_highlight);
        this.highlightX = res.getDimensionPixelSize(R.dimen.quickbar_highlight_x);
        this.highlightY = res.getDimensionPixelSize(R.dimen.quickbar_highlight_y);
        this.iconX = res.getDimensionPixelSize(R.dimen.quickbar_iconme_x);
        this.iconY = res.getDimensionPixelSize(R.dimen.quickbar_iconme_y);
        this.dotBitmap = BitmapFactory.decodeResource(res, R.drawable.quickbar_dot);
        this.dotOffsetY = this.dpToPx(0.67);
        this.normalTextColor = Color.parseColor("#828591");
        // The leading 4c is the alpha byte of this ARGB colour, so idle letters are drawn
        // translucent.
        this.idleColor = Color.parseColor("#4c040d1e");
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setTextSize((float)this.fontSize);
        this.textPaint.setAntiAlias(true);
        // Starts collapsed, with only the bar strip on screen.
        this.setX((float)this.hiddenX);
        this.initLetters();
        // Runs before any measure pass, so the panel bounds start zero tall; onDraw resets them
        // once barHeight differs.
        this.initBackground();
    }

    /**
     * Installs symbols shown ahead of the letters, each drawn as an icon. Null or empty arrays are
     * ignored without error; a length mismatch, or a first icon row without exactly three bitmaps,
     * throws. Only row 0's length is checked.
     */
    public void initSpecialIcons(int[] symbols, Bitmap[][] iconBitmaps) {
        if(symbols != null && iconBitmaps != null) {
            if(symbols.length != 0 && iconBitmaps.length != 0) {
                if(symbols.length != iconBitmaps.length) {
                    throw new IllegalArgumentException("The symbols.length must equals iconsBitmap.length !");
                } else if(iconBitmaps[0].length != 3) {
                    throw new IllegalArgumentException("Paramer iconsBitmaps[x][y], y must is 3 !!!");
                } else {
                    this.specialSymbols = symbols;
                    this.specialIcons = iconBitmaps;
                    this.initLetters();
                }
            }
        }
    }

    /**
     * Rebuilds letters only when the special-symbol count differs from the last build, so pound
     * settings alone never trigger a rebuild. Example: symbols {7, 9} with pound at TOP give "7",
     * "9", "#", "A" … "Z"; with BOTTOM, "7", "9", "A" … "Z", "#".
     */
    public void initLetters() {
        int specialLen = this.specialSymbols == null?0:this.specialSymbols.length;
        if(specialLen >= 0 && this.specialCount != specialLen) {
            this.specialCount = specialLen;
            this.letters.clear();

            int i;
            // Copies A–Z, leaving out the table's final "#".
            for(i = 0; i < this.letterTable.length - 1; ++i) {
                this.letters.add(this.letterTable[i]);
            }

            for(i = 0; i < specialLen; ++i) {
                // Inserting at i keeps the symbols in their given order ahead of the letters; each
                // int becomes its decimal text.
                this.letters.add(i, String.valueOf(this.specialSymbols[i]));
            }

            if(this.poundVisible) {
                if(this.poundPosition == POUND_POSITION_TOP) {
                    this.letters.add(specialLen, "#");
                } else {
                    this.letters.add("#");
                }
            }

            this.log("mLetters: " + this.letters.toString());
            this.invalidate();
        }
    }

    /**
     * Only stored; letters reflects it the next time initLetters sees a changed special count.
     */
    public void setPoundVisibility(boolean visible) {
        this.poundVisible = visible;
    }

    /**
     * Only stored, like setPoundVisibility; applied when initLetters next rebuilds.
     */
    public void setPoundPosition(int poundPosition) {
        this.poundPosition = poundPosition;
    }

    /**
     * barHeight drives both the open-grid row height and the thinning of the collapsed column, so
     * it is refreshed on every measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.barHeight = this.measureSize(heightMeasureSpec);
        this.updateSymbolSpacing();
    }

    /**
     * Returns the spec size for AT_MOST (-2147483648) and EXACTLY (1073741824) specs and 0 for
     * UNSPECIFIED, so an unbounded parent yields a zero bar height.
     */
    private int measureSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if(specMode == -2147483648) {
            result = specSize;
        } else if(specMode == 1073741824) {
            result = specSize;
        }

        return result;
    }

    /**
     * Paints, in order, the panel while it is visible, the collapsed column of letters or icons
     * with dots over skipped stretches, then the pressed grid cell.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        Integer it = Integer.valueOf(this.getHeight());
        // The panel behind the grid shows whenever the view is pressed or has moved off hiddenX.
        if(this.pressed || (float)this.hiddenX != this.getX()) {
            if(this.background != null) {
                // Stretch the nine-patch to the current bar height whenever that height changed.
                if(this.barHeight != this.background.copyBounds().height()) {
                    Rect statusCount = new Rect(0, 0, this.tableWidth, this.barHeight);
                    this.background.setBounds(statusCount);
                }

                this.background.draw(canvas);
            }
        }

        // Row height here comes from getHeight(), while the thinning and gap use barHeight; see
        // computeItemGap for a worked layout.
        int mItemHeight = this.computeItemHeight(it.intValue());
        ArrayList indices = this.computeVisibleIndexes();
        int specialStatus = this.computeItemGap(indices);
        // Dots appear only when some letters were skipped and a positive gap exists.
        boolean addIndex = specialStatus > 0 && indices.size() < this.letters.size();
        int position = 0;

        boolean the_offset_adder;
        float x;
        float y;
        for(Iterator iterator = indices.iterator(); iterator.hasNext(); position++) {
            int index = ((Integer)iterator.next()).intValue();
            x = (float)this.fontX - this.textPaint.measureText((String)this.letters.get(index)) / 2.0F;
            // Each slot is one row plus the gap tall, and y is the slot's middle. With rows of 12
            // and a gap of 6, slot 14 sits at 18 * 14 + 6 = 258.
            y = (float)((mItemHeight + specialStatus) * position + mItemHeight / 2);
            // The highlight bitmap and white bold text mark the selection only while the bar is
            // collapsed.
            if(index == this.selectedIndex && this.gridState == 3) {
                this.textPaint.setColor(-1);
                this.textPaint.setFakeBoldText(true);
                canvas.drawBitmap(this.highlightBitmap, (float)this.highlightX, y - (float)this.highlightY, (Paint)null);
            } else {
                // Before anything is selected all entries use the translucent idle colour.
                this.textPaint.setColor(this.selectedIndex == -1?this.idleColor:this.normalTextColor);
                this.textPaint.setFakeBoldText(false);
            }

            // Icons are picked by letter index for the first specialCount letters.
            if(index < this.specialCount) {
                this.drawSymbol(index, canvas, x, y);
            } else {
                canvas.drawText((String)this.letters.get(index), x, y + (float)this.fontY, this.textPaint);
            }

            // A dot is drawn in the slot after each letter when letters are skipped
            the_offset_adder = false;
            // No dot follows the entry at size - 2, which leads straight into the last entry, nor
            // the last visible entry. A dot takes the next slot, so position advances twice per
            // letter.
            if(addIndex && index != this.letters.size() - 2 && iterator.hasNext()) {
                ++position;
                the_offset_adder = true;
            }

            if(the_offset_adder) {
                float dotY = (float)((mItemHeight + specialStatus) * position + mItemHeight / 2);
                // The dot is centred across barWidth + dotMarginRightValue, not across the bar
                // alone.
                float dotX = (float)((this.barWidth  + this.dotMarginRightValue - this.dotBitmap.getWidth()) / 2);
                float dotOffset = dotY - (float)this.dotOffsetY;
                canvas.drawBitmap(this.dotBitmap, dotX, dotOffset, (Paint)null);
            }
        }

        // The grid cell highlight shows only while a touch is in progress.
        if(this.pressed && this.drawHighlight) {
            this.drawSurnameBackground(canvas);
        }

        canvas.restore();
    }

    /**
     * With heightFixed unset, rows are at least minItemHeight tall.
     */
    private int computeItemHeight(int height) {
        // letters always holds at least the 26 letters, so the divisor is never zero.
        int mItemHeight = height / this.letters.size();

        if(!this.heightFixed) {
            mItemHeight = Math.max(mItemHeight, this.minItemHeight);
        }

        return mItemHeight;
    }

    /**
     * Chooses which letters the collapsed column shows: all of them when each gets at least
     * minItemHeight or heightFixed is set, otherwise every step-th entry plus the first and last.
     * Example: 27 entries, barHeight 270, minItemHeight 12; 270 / 27 = 10 < 12, 270 / 12 - 1 = 21
     * slots, ceil(27 / 21) = 2, doubled to step 4, giving 0, 4, 8, 12, 16, 20, 24, 26.
     */
    private ArrayList<Integer> computeVisibleIndexes() {
        ArrayList result = new ArrayList();
        int step = 1;
        if(!this.heightFixed && this.barHeight / this.letters.size() < this.minItemHeight) {
            // Doubling leaves a dot slot after each shown letter.
            step = Math.max(2, (int)Math.ceil((double)((float)this.letters.size() / (float)(this.barHeight / this.minItemHeight - 1))) * 2);
        }

        result.add(Integer.valueOf(0));
        // With a step of half the list or more, only the first and last entries remain.
        if(step < this.letters.size() / 2) {
            for(int i = step; i < this.letters.size() - 1; i += step) {
                result.add(Integer.valueOf(i));
            }
        }

        // The last entry is added unless the step reaches the list length, which leaves index 0
        // alone.
        if(step < this.letters.size()) {
            result.add(Integer.valueOf(this.letters.size() - 1));
        }

        return result;
    }

    /**
     * Spreads spare height evenly over letter and dot slots when the column is thinned. There are
     * 2n - 1 slots for n indexes, one fewer when the second-to-last index is size - 2, since no
     * dot follows it. With 0, 4, …, 24, 26 of 27 entries: 15 slots, so (270 - 12 * 15) / 15 = 6
     * px.
     */
    private int computeItemGap(ArrayList<Integer> indices) {
        if(!this.heightFixed && indices != null && indices.size() != 0 && indices.size() != this.letters.size()) {
            int imgCount = indices.size() * 2 - 1;
            if(indices.size() >= 2 && ((Integer)indices.get(indices.size() - 2)).intValue() == this.letters.size() - 2) {
                --imgCount;
            }

            int gap1 = (this.barHeight - this.minItemHeight * imgCount) / imgCount;
            // A bar too short even for minItemHeight rows gets no gap rather than a negative one.
            if(gap1 <= 0) {
                gap1 = 0;
            }

            return gap1;
        } else {
            return 0;
        }
    }

    /**
     * Draws the icon for a special symbol, offset up and left by iconX and iconY from the text
     * anchor. Nothing is drawn when no icons were installed, leaving that slot blank.
     */
    private void drawSymbol(int position, Canvas canvas, float x, float y) {
        if(this.specialSymbols != null && position < this.specialSymbols.length && this.specialIcons != null) {
            float drawX = x - (float)this.iconX;
            float drawY = y - (float)this.iconY;
            if(this.selectedIndex == position && this.gridState == 3) {
                canvas.drawBitmap(this.specialIcons[position][ICON_STATUS_TOUCHED], drawX, drawY, (Paint)null);
            } else if(this.selectedIndex != -1) {
                canvas.drawBitmap(this.specialIcons[position][ICON_STATUS_HOLDER], drawX, drawY, (Paint)null);
            } else {
                canvas.drawBitmap(this.specialIcons[position][ICON_STATUS_NORMAL], drawX, drawY, (Paint)null);
            }

        }
    }

    /**
     * Highlights the open-grid cell under touchX and touchY with the pressed nine-patch. Example:
     * barWidth 30, itemWidth 40 and touchX 115 give column (115 - 30) / 40 = 2.
     */
    private void drawSurnameBackground(Canvas canvas) {
        // Touches on the narrow bar strip have no grid cell.
        if(this.touchX <= this.barWidth) {
            return;
        }

        int column = (int)((this.touchX - this.barWidth) / this.itemWidth);
        int row = (int)(this.touchY / this.itemHeight);
        // A touch exactly on the right edge divides to 3; fold it into the last column.
        if(column == 3) {
            --column;
        }

        // The last row reaches down to the bottom of the bar
        float bottom;
        if(row >= 8) {
            // Row 9, reached on the bottom edge, is folded into row 8.
            row = (row == 9? row - 1: row);
            bottom = (float) barHeight;
        } else {
            bottom = (row + 1) * itemHeight;
        }

        RectF rect = new RectF((float)this.barWidth + (float)column * this.itemWidth, (float)row * this.itemHeight,
                (float)this.barWidth + (float)(column + 1) * this.itemWidth, bottom);
        highlightPatch.draw(canvas, rect);

    }

    /**
     * Lets super dispatch, then handles every touch itself and returns true, so the view consumes
     * the whole gesture. Events are dropped while touch is disabled or hiding is set, and moves
     * are dropped after a hide animation starts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        int action = event.getAction();
        if(this.touchEnabled && (!this.ignoreTouch || action != 2) && !this.hiding) {
            // Any event that gets through clears ignoreTouch, so a new gesture after a hide
            // animation is handled normally.
            this.ignoreTouch = false;
            float y = event.getY();
            float curRawX = event.getRawX();
            this.touchX = event.getX();
            this.touchY = y;
            int lastSelectedIndex = this.selectedIndex;
            // Row in the collapsed column, scaled by entry count: height 270, 27 entries and y 135
            // give 135 / 270 * 27 = 13. Values outside 0..size - 1 arise off the view and are
            // range-checked before use.
            int newSelectedIndex = (int)(y / (float)this.getHeight() * (float)this.letters.size());
            boolean newSelectedChanged = false;
            switch (action) {
                case MotionEvent.ACTION_UP /* 1 */:
                case MotionEvent.ACTION_CANCEL /* 3 */:
                    if(null != this.qbTouchListener) {
                        this.qbTouchListener.onQBTouchUp();
                    }

                    // Release removes a long press that has not yet fired.
                    this.cancelLongPress();
                    if(this.surnameMode) {
                        // Lifting over a surname cell clicks it through the grid's item-click
                        // listener.
                        if(this.surnameHoverIndex >= 0 && this.surnameGrid != null) {
                            View v = this.surnameGrid.getChildAt(this.surnameHoverIndex);
                            if(v != null) {
                                v.setPressed(false);
                                this.surnameGrid.performItemClick(v, this.surnameHoverIndex, -1L);
                            }
                        }

                        this.surnameHoverIndex = -1;
                        this.drawHighlight = false;
                        this.invalidate();
                    } else {
                        // The down of this gesture closed the surname popup; on the open grid the
                        // gesture ends here without picking a letter.
                        if(this.longPressDismissed) {
                            this.longPressDismissed = false;
                            if(this.gridState == 4) {
                                this.drawHighlight = false;
                                this.invalidate();
                                return true;
                            }
                        }

                        // On the collapsed bar, release reports the entry under the finger; a true
                        // result from the listener makes it the selection.
                        if(this.gridState == 3) {
                            if(null != this.qbListener && newSelectedIndex >= 0 && newSelectedIndex < this.letters.size() && this.qbListener.onLetterChanged((String)this.letters.get(newSelectedIndex), LETTER_CHANGED_SLIDE)) {
                                this.selectedIndex = newSelectedIndex;
                            }
                        }

                        // event.getX() is view-local despite handleTouchUp's parameter name.
                        this.handleTouchUp(this.previousPosition, this.gridState, event.getX(), this.downIndex, this.letterMoved);
                        this.dragStartX = 0.0F;
                        // Back at rest on the collapsed side: clear selection and state.
                        if((float)this.hiddenX == this.getX()) {
                            this.resetBackground();
                        } else if(this.gridState == 1) {
                            this.drawHighlight = false;
                            this.invalidate();
                            // A release mid-drag settles the bar. It opens if the last move went
                            // left or not at all and the left edge is left of screenWidth - listX;
                            // otherwise it closes.
                            if(this.rawX - this.prevRawX <= 0.0F && this.getX() < (float)(this.screenWidth - this.listX)) {
                                this.animateShowGrid();
                            } else {
                                this.animateHideGrid(0);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE /* 2 */:
                    if(null != this.qbTouchListener) {
                        this.qbTouchListener.onQBTouchMove();
                    }

                    // While the popup owns the gesture, moves only track the hovered surname.
                    if(this.surnameMode) {
                        this.updateSurnameHover(event);
                        return true;
                    }

                    // Any move while the grid is not fully open cancels the long press.
                    if((float)this.shownX != this.getX()) {
                        this.cancelLongPress();
                    }

                    this.pressed = true;
                    this.prevRawX = this.rawX;
                    this.rawX = curRawX;
                    this.moveIndex = this.indexAt(this.touchX, this.touchY);
                    // Leaving the down cell turns the gesture into a drag: no tap, no cell
                    // highlight, no long press.
                    if(!this.letterMoved && this.moveIndex != this.downIndex) {
                        this.letterMoved = true;
                        this.drawHighlight = false;
                        this.cancelLongPress();
                    }

                    if(this.gridState == 3) {
                        // Dragging from the collapsed bar past its left edge starts pulling the
                        // grid out, with the bar's left edge at the finger, and notifies the
                        // listener.
                        if(curRawX < (float)this.hiddenX) {
                            this.gridState = 1;
                            this.moveBar(curRawX, this.dragStartX);
                            if(this.qbListener != null) {
                                this.qbListener.onLetterGridShow();
                            }
                        }
                    } else if(this.gridState == 4) {
                        // From the open grid, a rightward step of more than 5 px starting right of
                        // shownX starts closing it.
                        if(this.rawX - this.prevRawX > 5.0F && this.prevRawX > (float)this.shownX) {
                            this.gridState = 1;
                            this.moveBar(curRawX, this.dragStartX);
                        }
                    } else if(this.gridState == 1) {
                        this.moveBar(curRawX, this.dragStartX);
                    }

                    // Slide selection applies when the bar is collapsed, or in any state once its
                    // left edge is right of screenWidth - 100; && binds tighter than ||.
                    if((this.gridState != 4 && this.gridState != 1 || this.getX() > (float)(this.screenWidth - 100))
                            && newSelectedIndex != lastSelectedIndex && null != this.qbListener && newSelectedIndex >= 0 && newSelectedIndex < this.letters.size() && this.qbListener.onLetterChanged((String)this.letters.get(newSelectedIndex), LETTER_CHANGED_SLIDE)) {
                        this.selectedIndex = newSelectedIndex;
                    }

                    this.invalidate();
                    break;
                case MotionEvent.ACTION_DOWN /* 0 */:
                    if(null != this.qbTouchListener) {
                        this.qbTouchListener.onQBTouchDown();
                    }

                    this.surnameMode = false;
                    this.prevRawX = curRawX;
                    this.rawX = curRawX;
                    this.downIndex = this.indexAt(this.touchX, this.touchY);
                    if(this.gridState == 3) {
                        this.dragStartX = 0.0F;
                        newSelectedChanged = newSelectedIndex != lastSelectedIndex;
                    } else if(this.gridState == 4) {
                        // Keeps the finger's offset from the grid's left edge so the grid doesn't
                        // jump when dragged.
                        this.dragStartX = curRawX - (float)this.shownX;
                    }

                    this.letterMoved = false;
                    this.drawHighlight = true;
                    // State at down, compared at release to recognise a tap on the open grid.
                    this.previousPosition = this.gridState;
                    this.pressed = true;
                    // A down on a new row of the collapsed bar selects it at once; a listener must
                    // be set, but it is only called on move or release.
                    if(newSelectedChanged && null != this.qbListener && newSelectedIndex >= 0 && newSelectedIndex < this.letters.size()) {
                        this.selectedIndex = newSelectedIndex;
                    }

                    this.invalidate();
                    // A down on the open grid first closes any showing surname popup, then arms
                    // the long-press timer.
                    if(this.gridState == 4) {
                        if(null != this.surnamePopup && this.surnamePopup.isShowing()) {
                            this.surnamePopup.dismiss();
                            this.longPressDismissed = true;
                        }

                        this.startLongPress(event);
                    }
            }
        }

        return true;
    }

    /**
     * Maps a view-local point to a 1-based open-grid cell, row * 3 + column + 1, or -1 in the bar
     * strip. Example: barWidth 30, itemWidth 40, itemHeight 30 and point (115, 70) give column
     * (int)(85 / 40 + 1) = 3 and row 2, so 6 + 3 = 9, which is letterTable[8], "I".
     */
    private int indexAt(float x, float y) {
        int xGrid = 0;
        if(x < (float)this.barWidth) {
            return -1;
        } else {
            x -= (float)this.barWidth;
            int range = (int)(y / this.itemHeight) * 3;
            xGrid = (int)(x / this.itemWidth + 1.0F);
            return xGrid + range;
        }
    }

    /**
     * Loads the panel nine-patch, and the pressed-cell nine-patch from its bitmap's chunk, once;
     * later calls do nothing while background is set.
     */
    private void initBackground() {
        if(this.background == null) {
            this.background = (NinePatchDrawable)this.getResources().getDrawable(R.drawable.quickbar_bg);
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.quickbar_bg_down);
            byte[] chunk = bitmap.getNinePatchChunk();
            this.highlightPatch = new NinePatch(bitmap, chunk, null);
            Rect statusCount = new Rect(0, 0, this.tableWidth, this.barHeight);
            this.background.setBounds(statusCount);
        }

    }

    public void setQBListener(RQuickBar$QBListener listener) {
        this.qbListener = listener;
    }

    public void setQBTouchListener(RQuickBar$QBTouchListener listener) {
        this.qbTouchListener = listener;
    }

    /**
     * The Show and Hide variants also count an animation in progress; Shown and Hidden test only
     * the settled gridState.
     */
    public boolean isLetterGridShow() {
        return this.showing || this.gridState == 4;
    }

    public boolean isLetterGridShown() {
        return this.gridState == 4;
    }

    public boolean isLetterGridHide() {
        return this.hiding || this.gridState == 3;
    }

    public boolean isLetterGridHidden() {
        return this.gridState == 3;
    }

    public boolean isPerformingAnim() {
        return this.showing || this.hiding;
    }

    public void hideLetterGrid() {
        this.hideLetterGrid(true);
    }

    public void setHeightFixed(boolean heightFixed) {
        this.heightFixed = heightFixed;
    }

    /**
     * Does nothing when touch is disabled or the grid is already hidden or hiding; otherwise
     * closes it animated, or at once when forceAnim is false.
     */
    public void hideLetterGrid(boolean forceAnim) {
        if(this.touchEnabled && !this.isLetterGridHide()) {
            if(forceAnim) {
                this.animateHideGrid(0);
            } else {
                this.hideGridNow(0);
            }

        }
    }

    /**
     * Snaps to the collapsed position and clears the selection, without hideGridNow's resets of
     * letterMoved and drawHighlight.
     */
    public void resetBackground() {
        this.setX((float)this.hiddenX);
        this.pressed = false;
        this.selectedIndex = -1;
        this.gridState = 3;
        this.invalidate();
    }

    /**
     * Slides x from its current value to shownX over animDuration; what happens on completion is
     * up to RQuickBarAnimatorListener.
     */
    private void animateShowGrid() {
        AnimatorSet animatorSet = new AnimatorSet();
        PropertyValuesHolder animX = PropertyValuesHolder.ofFloat("x", new float[]{this.getX(), (float)this.shownX});
        PropertyValuesHolder[] animArrays = new PropertyValuesHolder[]{animX};
        ObjectAnimator animObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, animArrays);
        animatorSet.play(animObjectAnimator);
        animatorSet.setDuration(this.animDuration);
        animatorSet.addListener(new RQuickBarAnimatorListener(this));
        animatorSet.start();
    }

    /**
     * Settles in the open state at shownX, keeping pressed set so onDraw keeps painting the panel.
     */
    final void showGridNow() {
        this.setX((float)this.shownX);
        this.pressed = true;
        this.gridState = 4;
        this.invalidate();
    }

    /**
     * Closes both popups, stops the long press and drops further moves before sliding x to
     * hiddenX; the visibility code is handed to RQuickBarIndexAnimatorListener.
     */
    private void animateHideGrid(final int visibility) {
        this.dismissPopups();
        this.cancelLongPress();
        this.ignoreTouch = true;
        AnimatorSet animatorSet = new AnimatorSet();
        PropertyValuesHolder animX = PropertyValuesHolder.ofFloat("x", new float[]{this.getX(), (float)this.hiddenX});
        PropertyValuesHolder[] animArrays = new PropertyValuesHolder[]{animX};
        ObjectAnimator animObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, animArrays);
        animatorSet.play(animObjectAnimator);
        animatorSet.setDuration(this.animDuration);
        animatorSet.addListener(new RQuickBarIndexAnimatorListener(this, visibility));
        animatorSet.start();
    }

    /**
     * Settles collapsed and clears all selection and press state. visibility 1 makes the view
     * VISIBLE, 2 makes it GONE, and any other value leaves it as it is.
     */
    final void hideGridNow(int visibility) {
        this.letterMoved = false;
        this.drawHighlight = false;
        this.pressed = false;
        this.selectedIndex = -1;
        this.gridState = 3;
        this.setX((float)this.hiddenX);
        switch(visibility) {
            case 0:
            default:
                break;
            case 1:
                super.setVisibility(View.VISIBLE);
                break;
            case 2:
                super.setVisibility(View.GONE);
        }

        this.invalidate();
    }

    /**
     * Places the bar's left edge at curRawX - dragStartX, clamped to [shownX, hiddenX]: state 4 at
     * shownX, 3 at hiddenX, 1 between. Example: shownX 200, hiddenX 330, finger at 260 with
     * dragStartX 0 gives x 260 and state 1.
     */
    private void moveBar(float curRawX, float dragStartX) {
        float dragCurrX = curRawX - dragStartX;
        if(dragCurrX >= (float)this.hiddenX) {
            this.setX((float)this.hiddenX);
            this.gridState = 3;
        } else if(dragCurrX <= (float)this.shownX) {
            this.setX((float)this.shownX);
            this.gridState = 4;
        } else if(dragCurrX > (float)this.shownX) {
            this.setX(dragCurrX);
            this.gridState = 1;
        }

    }

    /**
     * Acts only on taps right of the bar strip whose finger stayed on its down cell and that began
     * and ended with the grid open. Cell 27 just closes the grid. Cells 1–26 report
     * letterTable[index - 1] as a CLICK, select that letter if the listener accepts it, and close
     * the grid either way.
     */
    private void handleTouchUp(int previousPosition, int nowPosition, float rawX, int index, boolean letterMoved) {
        if(letterMoved) {
            this.drawHighlight = false;
            this.invalidate();
        } else {
            if(rawX < (float)this.barWidth) {
                return;
            }

            if(previousPosition == 4 && nowPosition == 4) {
                if(index == 27) {
                    this.animateHideGrid(0);
                } else if(null != this.qbListener && index >= 0 && index < this.letterTable.length) {
                    if(this.qbListener.onLetterChanged(this.letterTable[index - 1], LETTER_CHANGED_CLICK)) {
                        // letters may begin with special symbols and "#", so the cell number is
                        // not the entry's position there; it is looked up by text.
                        this.selectedIndex = this.letters.indexOf(this.letterTable[index - 1]);
                        this.invalidate();
                    }
                    this.animateHideGrid(0);
                }
            } else {
                this.invalidate();
            }
        }

    }

    private void log(String s) {
    }

    /**
     * Rounds to the nearest pixel: at density 3, 12 dp gives (int)(36 + 0.5) = 36 and 0.67 dp
     * gives (int)(2.01 + 0.5) = 2.
     */
    private int dpToPx(double dp) {
        float scale = this.context.getResources().getDisplayMetrics().density;
        return (int)(dp * (double)scale + 0.5D);
    }

    public void setSurnameListener(RQuickBar$SurnameListener listener) {
        this.surnameListener = listener;
    }

    /**
     * Off by default; while off, startLongPress schedules nothing.
     */
    public void setLongPressEnabled(boolean enable) {
        this.longPressEnabled = enable;
    }

    /**
     * Keeps its own copy of the down event, since the framework recycles the original, and posts
     * longPressTask after the system long-press timeout; cancelLongPress undoes both.
     */
    private void startLongPress(MotionEvent event) {
        if(this.longPressEnabled) {
            this.pendingEvent = MotionEvent.obtain(event);
            this.postDelayed(this.longPressTask, (long)ViewConfiguration.getLongPressTimeout());
        }

    }

    private void cancelLongPress() {
        this.removeCallbacks(this.longPressTask);
        this.pendingEvent = null;
    }

    /**
     * Opens a grid of surnames for the open-grid letter under pendingEvent, placed so an arrow
     * points at that cell. Only A–Z (0-based index 0..25) qualify, and a missing SurnameListener
     * throws. A null or empty match list leaves everything unchanged.
     */
    final void showSurnamePopup() {
        int index = this.indexAt(this.pendingEvent.getX(), this.pendingEvent.getY()) - 1;
        if(index >= 0 && index < this.letterTable.length - 1) {
            this.surnameItemWidth = this.dpToPx(40.0);
            this.surnameItemHeight = this.dpToPx(33.0);
            this.arrowOffset = this.dpToPx(7.0);
            this.surnameMaxHeight = this.dpToPx(283.0);
            this.surnamePadding = this.dpToPx(16.0);
            this.surnameMaskPadding = this.dpToPx(6.0);
            if(this.surnameListener == null) {
                throw new IllegalArgumentException("You must implements SurnameListener");
            } else {
                String letter = this.letterTable[index];
                List surnameList = this.surnameListener.getMatchedSurnames(letter);
                if(surnameList != null && surnameList.size() != 0) {
                    // From here on, moves hover the popup's cells and release clicks one, until
                    // the next down.
                    this.surnameMode = true;
                    RQuickBarSurnameAdapter adapter = new RQuickBarSurnameAdapter(this, this.context, surnameList);
                    View contentView = LayoutInflater.from(this.context).inflate(R.layout.surname_popup, null);
                    this.surnameGrid = (SurnameGridView)contentView.findViewById(R.id.surname_content);
                    // At most eight columns, with rows rounded up: 13 surnames give 8 columns and
                    // ceil(13 / 8) = 2 rows.
                    int numColumn = surnameList.size() >= 8?8:surnameList.size();
                    int numRow = (int)Math.ceil((double)surnameList.size() * 1.0 / (double)numColumn);
                    this.surnameGrid.setNumColumns(numColumn);
                    int surnameWidth = this.surnameItemWidth * numColumn;
                    // More than eight rows cap the height at surnameMaxHeight.
                    int surnameHeight = numRow > 8?this.surnameMaxHeight:this.surnameItemHeight * numRow;
                    surnameWidth += this.surnameMaskPadding * 2;

                    this.log("surname GridView, width = " + surnameWidth + ", height = " + surnameHeight);
                    this.surnameGrid.setLayoutParams(new LinearLayout.LayoutParams(surnameWidth, surnameHeight + this.surnamePadding * 2));
                    // 17 is Gravity.CENTER.
                    this.surnameGrid.setGravity(17);
                    this.surnameGrid.setAdapter(adapter);
                    this.surnameGrid.setOnPressChangeListener(new RQuickBarPressChangeListener(this));
                    this.surnameGrid.setOnItemClickListener(new RQuickBarSurnameClickListener(this));
                    // The popup window is reused across openings until dismissPopups drops it.
                    if(this.surnamePopup == null) {
                        this.surnamePopup = new PopupWindow();
                        // -2 is WRAP_CONTENT for both dimensions.
                        this.surnamePopup.setWindowLayoutMode(-2, -2);
                        this.surnamePopup.setBackgroundDrawable(this.getResources().getDrawable(android.R.color.transparent));
                        this.surnamePopup.setClippingEnabled(true);
                    }

                    this.surnamePopup.setContentView(contentView);
                    int[] windowOffset = new int[2];
                    int[] tempOffset = new int[2];
                    this.getLocationOnScreen(windowOffset);
                    this.getLocationInWindow(tempOffset);
                    // Window-versus-screen y difference, added to popup y below.
                    this.surnameYOffset = tempOffset[1] - windowOffset[1];
                    float quickBarX = (float)windowOffset[0];
                    float quickBarY = (float)windowOffset[1];
                    this.log("index = " + index + ", quickBarX = " + quickBarX + ", quickBarY = " + quickBarY);
                    // The anchor is the centre of the letter's grid cell in screen pixels. Index 4
                    // ("E") is column 4 % 3 = 1 and row 4 / 3 = 1, so it sits 1.5 cells right of
                    // the bar strip and 1.5 rows down.
                    int anchorX = (int)(quickBarX + (float)this.barWidth + ((double)((float)(index % 3)) + 0.5D) * (double)this.itemWidth);
                    int anchorY = (int)(quickBarY + ((double)((float)(index / 3)) + 0.5D) * (double)this.itemHeight);
                    this.log("anchorX = " + anchorX + ", anchorY = " + anchorY);
                    // Measures with unspecified specs to get the content's natural size for
                    // placement.
                    contentView.measure(0, 0);
                    int popMeasureWidth = contentView.getMeasuredWidth();
                    int popMeasureHeight = contentView.getMeasuredHeight();
                    this.log("popMeasureWidth = " + popMeasureWidth + ", popMeasureHeight = " + popMeasureHeight);
                    // Arrow distance from the popup's right edge: half the popup, or less when the
                    // anchor is nearer the screen's right edge than that.
                    int arrowOffsetX = Math.min(this.screenWidth - anchorX, popMeasureWidth / 2);
                    // Centres the popup horizontally on the anchor.
                    int popX = anchorX - popMeasureWidth / 2;
                    // The arrow's translation from the popup's left edge, less half of 17.33 dp.
                    int arrowX = popMeasureWidth - arrowOffsetX - this.dpToPx(17.33F) / 2;
                    ImageView topMask = (ImageView)contentView.findViewById(R.id.surname_top_mask);
                    android.widget.FrameLayout.LayoutParams topMaskParams = (android.widget.FrameLayout.LayoutParams)topMask.getLayoutParams();
                    topMaskParams.width = this.surnameItemWidth * numColumn ;

                    ImageView bottomMark = (ImageView)contentView.findViewById(R.id.surname_bottom_mask);
                    android.widget.FrameLayout.LayoutParams bottomMaskParams = (android.widget.FrameLayout.LayoutParams)bottomMark.getLayoutParams();
                    bottomMaskParams.width = this.surnameItemWidth * numColumn ;

                    LinearLayout linear = (LinearLayout)contentView.findViewById(R.id.surname_container);
                    // Full eight-column popups get explicit container padding and mask margins and
                    // move the arrow 2 dp right; narrower ones shift the popup 1 px left.
                    if(numColumn == 8) {
                        linear.setPadding(this.dpToPx(14.0), this.dpToPx(1.5), this.dpToPx(17.0), this.dpToPx(4.0));
                        arrowX += this.dpToPx(2.0);
                        topMaskParams.leftMargin = this.dpToPx(20.0);
                        bottomMaskParams.leftMargin = this.dpToPx(20.0);
                    } else {
                        --popX;
                    }

                    topMask.setLayoutParams(topMaskParams);
                    bottomMark.setLayoutParams(bottomMaskParams);
                    // The popup opens below the cell, with the top arrow, only for letters in rows
                    // 0–3 whose surname grid has more than 1, 3, 5 or 7 rows respectively; every
                    // other case opens above with the bottom arrow. Example: "E" in row 1 with 4
                    // surname rows opens below.
                    boolean showTop = index < 3 && numRow > 1 || index >= 3 && index < 6 && numRow > 3 || index >= 6 && index < 9 && numRow > 5 || index >= 9 && index < 12 && numRow > 7;
                    int popY;
                    if(showTop) {
                        ImageView imageView = (ImageView)contentView.findViewById(R.id.surname_popup_top_arrow);
                        imageView.setTranslationX((float)arrowX);
                        imageView.setVisibility(View.VISIBLE);
                        popY = anchorY + this.arrowOffset;
                    } else {
                        ImageView imageView = (ImageView)contentView.findViewById(R.id.surname_popup_bottom_arrow);
                        imageView.setTranslationX((float)arrowX);
                        imageView.setVisibility(View.VISIBLE);
                        // Above the cell: the popup's bottom edge sits arrowOffset over the
                        // anchor.
                        popY = anchorY - popMeasureHeight - this.arrowOffset;
                    }

                    // Gravity 0 makes x and y offsets from the top-left.
                    this.surnamePopup.showAtLocation(this, 0, popX, popY + this.surnameYOffset);
                }
            }
        }
    }

    /**
     * Dismisses and drops both popups and their views, so the next opening builds fresh windows.
     */
    private void dismissPopups() {
        if(this.surnamePopup != null) {
            this.surnamePopup.dismiss();
            this.surnamePopup = null;
            this.surnameGrid = null;
        }

        if(this.secondPopup != null) {
            this.secondPopup.dismiss();
            this.secondPopup = null;
            this.secondPopupText = null;
        }

    }

    /**
     * Maps the raw screen point into the surname grid. When the cell under it changes, it
     * unpresses the old child, presses the new one, stores its surname as the tag and shows the
     * second popup over it. Off the grid the old child is released and the index becomes -1.
     */
    private void updateSurnameHover(MotionEvent event) {
        if(this.surnamePopup != null && this.surnamePopup.isShowing()) {
            int rawX = (int)event.getRawX();
            int rawY = (int)event.getRawY();
            if(this.surnameGrid != null) {
                int[] gridOffset = new int[2];
                this.surnameGrid.getLocationOnScreen(gridOffset);
                int x = rawX - gridOffset[0];
                int y = rawY - gridOffset[1];
                int position = this.surnameGrid.pointToPosition(x, y);
                View hoverView;
                if(position >= 0){
                    if(this.surnameHoverIndex != position) {
                        hoverView = this.surnameGrid.getChildAt(this.surnameHoverIndex);
                        if(hoverView != null) {
                            hoverView.setPressed(false);
                            // Hide the second popup before it moves to the new cell.
                            this.showSecondPopup(null);
                        }

                        hoverView = this.surnameGrid.getChildAt(position);
                        if(hoverView != null) {
                            hoverView.setPressed(true);
                            // The tag carries the surname text that showSecondPopup displays.
                            hoverView.setTag((String)this.surnameGrid.getAdapter().getItem(position));
                            this.showSecondPopup(hoverView);
                        }
                    }
                } else {
                    hoverView = this.surnameGrid.getChildAt(this.surnameHoverIndex);
                    if(hoverView != null) {
                        hoverView.setPressed(false);
                        this.showSecondPopup(null);
                    }
                }

                // Stored even when -1, so a release off the grid clicks nothing.
                this.surnameHoverIndex = position;
            }

        }
    }

    /**
     * With null it hides the second popup and keeps it for reuse. Otherwise it shows the view's
     * tag text centred over that view. Example: view at screen x 500, popup 180 px wide, item 120
     * px gives popX = 500 - (180 - 120) / 2 = 470.
     */
    private void showSecondPopup(View firstPopup) {
        if(firstPopup == null) {
            if(this.secondPopup != null) {
                this.secondPopup.dismiss();
            }

        } else {
            if(this.secondPopup == null) {
                this.secondPopup = new PopupWindow();
                this.secondPopup.setWindowLayoutMode(-2, -2);
                this.secondPopup.setBackgroundDrawable(this.getResources().getDrawable(android.R.color.transparent));
                this.secondPopup.setClippingEnabled(true);
                this.secondPopupText = (TextView)LayoutInflater.from(this.getContext()).inflate(R.layout.surname_second_popup, null);
            }

            this.secondPopup.setContentView(this.secondPopupText);
            int[] location = new int[2];
            firstPopup.getLocationOnScreen(location);
            String text = String.valueOf(firstPopup.getTag());
            this.secondPopupText.setText(text);
            this.secondPopupText.measure(0, 0);
            int popWidth = this.secondPopupText.getMeasuredWidth();
            int popHeight = this.secondPopupText.getMeasuredHeight();
            int popX = location[0] - (popWidth - this.surnameItemWidth) / 2;
            // Puts the popup's bottom edge at the view's vertical middle, lifted by 6.78 dp.
            int popY = location[1] - popHeight + this.surnameItemHeight / 2 - this.dpToPx(6.78F);
            this.secondPopup.showAtLocation(this, 0, popX, popY + this.surnameYOffset);
        }
    }

    /**
     * The open grid has nine rows of three cells, 27 in all, matching letterTable's length.
     */
    private void updateSymbolSpacing() {
        this.itemHeight = (float)this.barHeight / 9.0F;
    }
}
