/*
 * Custom-drawn agenda row that measures to one of two fixed heights, depending on whether a
 * location is set. onDraw paints the optional icon and the title, with a strike line when marked,
 * then the location over a background drawable, then the time through the subclass hook drawWhen.
 * The constructors run initPaints, which subclasses override, and then updatePaintColors. Paint
 * colors are refreshed on every drawable state change. Title and location are ellipsized to widths
 * derived from the location background's maximum width, and any search text is highlighted
 * case-insensitively while drawing.
 */
package com.android.calendar.agenda;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.draberen.calendar.R;

public abstract class AgendaItemView extends View {
    private int leftMargin;
    protected  int rightMargin;
    private int locationY;
    protected String title, location;
    private Drawable icon;
    private ColorStateList titleColor;
    protected TextPaint titlePaint;
    protected Context context;
    private float titleTextHeight;
    private Paint strikePaint;
    private int heightNoLocation,
            heightWithLocation;
    private int iconPadding;
    private int strikeOffset;
    private float whereTextHeight;
    protected TextPaint wherePaint;
    private ColorStateList whereColor;
    private ColorStateList whenColor;
    protected String whenText;
    protected TextPaint whenPaint;
    private boolean dimmed;
    protected String searchText ="";
    private int markedState = 0;
    private int locationBgMaxWidth;
    private int locationTextWidth;

    /**
     * Empty here; each time-format subclass overrides it to store its own time strings.
     */
    public void setTexts(String title, String when){};

    public AgendaItemView(Context context) {
        super(context);
        init(context);
    }

    public AgendaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AgendaItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setWhenTextSize(int textSize) {
        whenPaint.setTextSize(textSize);
    }

    /**
     * Width follows the measure spec, but height is fixed at one of the two dimension values and
     * ignores the spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalHeight = computeItemHeight();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                             totalHeight);
    }

    private int computeItemHeight() {
        return TextUtils.isEmpty(location) ? heightNoLocation : heightWithLocation;
    }

    public static int getItemHeight(Context context, boolean hasLocation) {
        return hasLocation ? context.getResources().getDimensionPixelOffset(R.dimen.agenda_item_with_location_height) :
            context.getResources().getDimensionPixelOffset(R.dimen.agenda_item_height);
    }
    private Drawable locationBackground;

    /**
     * Moves the drawable callback from the old icon to the new one so invalidations reach this
     * view, and syncs its state; size and position come from the icon's own bounds.
     */
    public void setIcon(Drawable drawable) {
        if (drawable != icon) {
            Drawable d = icon;

            if (d != null)
                d.setCallback(null);

            if (drawable != null) {
                drawable.setCallback(this);
                drawable.setState(getDrawableState()); // set states

            }
            icon = drawable;
        }
    }

    /**
     * Only the value 1 draws the strike line through the title.
     */
    public void setMarkedState(int markedState) {
        this.markedState = markedState;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSearchText(String query){
        this.searchText = query;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    /**
     * Asks for layout only when the height chosen by whether location is empty differs from the
     * current height, for example when the first location arrives on a row measured without one.
     */
    public void setLocation(String location) {
        this.location = location;
        int totalHeight = computeItemHeight();
        if (totalHeight != getHeight()) {
            requestLayout();
        }
    }

    /**
     * Runs inside the base constructor, so a subclass override of initPaints executes before the
     * subclass's own field initializers. Those fields must not have initializers, or they would
     * overwrite what initPaints assigned.
     */
    private void init(Context context) {
        this.context = context;
        iconPadding = this.context.getResources()
                .getDimensionPixelSize(R.dimen.agendaitemmarkable_text_icon_padding);
        heightNoLocation = getItemHeight(context, false);
        heightWithLocation = getItemHeight(context, true);
        leftMargin = this.context.getResources()
                .getDimensionPixelOffset(R.dimen.agenda_item_left_margin);
        rightMargin = this.context.getResources()
                .getDimensionPixelOffset(R.dimen.agenda_item_time_right_margin);

        locationBackground = this.context.getResources()
                .getDrawable(R.drawable.cal_task_location_selector);
        locBgRightPadding = this.context.getResources()
                .getDimensionPixelOffset(R.dimen.agenda_item_location_background_right_padding);
        locBgLeftPadding = this.context.getResources()
                .getDimensionPixelOffset(R.dimen.agenda_item_location_background_left_padding);
        locBgHeight = this.context.getResources()
                .getDimensionPixelOffset(R.dimen.agenda_item_location_background_height);
        locBgTopMargin = this.context.getResources()
                .getDimensionPixelOffset(R.dimen.agenda_item_location_background_top_margin);
        locationBgMaxWidth = this.context.getResources()
                .getDimensionPixelOffset(R.dimen.agenda_item_location_background_max_width);
        // Text area inside the location background. For example, a 300 px maximum with 12 px
        // padding on each side leaves 276 px for the ellipsized location.
        locationTextWidth = locationBgMaxWidth - locBgRightPadding - locBgLeftPadding;

        initPaints();
        updatePaintColors();
    }

    protected void initPaints() {
        titlePaint = new TextPaint();
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setAntiAlias(true);
        Resources resources = context.getResources();
        int titlePx = resources.getDimensionPixelSize(R.dimen.agendaitemmarkable_text_size_1);
        titleColor = resources.getColorStateList(R.drawable.agenda_item_event_title_selector);
        titlePaint.setTextSize(titlePx);
        titleTextHeight = getTextHeight(titlePaint);

        wherePaint = new TextPaint();
        wherePaint.setTextAlign(Paint.Align.LEFT);
        wherePaint.setAntiAlias(true);
        int whereSize = resources.getDimensionPixelSize(R.dimen.agendaitemmarkable_text_size_2);
        whereColor = resources.getColorStateList(R.drawable.agenda_item_event_where_selector);
        wherePaint.setTextSize(whereSize);
        whereTextHeight = getTextHeight(wherePaint);

        whenPaint = new TextPaint();
        whenPaint.setTextAlign(Paint.Align.RIGHT);
        whenPaint.setAntiAlias(true);
        whenColor = resources.getColorStateList(R.drawable.agenda_item_event_when_selector);
        whenPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.agendaitemmarkable_text_size));
    }

    protected void updatePaintColors() {
        int[] state = getDrawableState();
        // The dimmed flag is read only here, so it changes the title color when this method next
        // runs, after a drawable state change.
        if(dimmed){
            titlePaint.setColor(context.getResources().getColor(R.color.event_info_normal_txt_color));
        }else{
            titlePaint.setColor(titleColor.getColorForState(state, 0));
        }
        wherePaint.setColor(whereColor.getColorForState(state, 0));
        if (icon != null)
            icon.setState(state);
        whenPaint.setColor(whenColor.getColorForState(getDrawableState(), 0));
        locationBackground.setState(state);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updatePaintColors();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIconAndTitle(canvas);
        drawLocation(canvas);
        drawWhen(canvas);
    }

    protected String drawText(Canvas canvas, String text,
                               float x, float y, TextPaint paint){
        return drawHighlightedText(canvas, text, x, y, paint, "");
    }

    /**
     * Draws the text piece by piece, advancing x by each measured piece: the default color before
     * each match, the highlight color for the match, then the rest. For example, with text "Team
     * meeting" and query "meet", the match is at index 5, so "Team " is drawn plain, "meet"
     * highlighted and "ing" plain. Returns the input text, or "" when it is empty or null.
     */
    protected String drawHighlightedText(Canvas canvas, String text,
                               float x, float y, TextPaint paint, String query){
        if(TextUtils.isEmpty(text)){
            text = "";
            return text;
        }
        int defaultColor = paint.getColor();
        int highlightColor = context.getResources().getColor(R.color.search_hight_text_color);
        String middle = text;
        if(!TextUtils.isEmpty(query)){
            // Lowercasing one char at a time keeps the length unchanged, so indexes found in
            // lowerCase also apply to middle.
            String lowerCase = toLowerCasePerChar(text);
            String searchTerm = toLowerCasePerChar(query);
            while(lowerCase.contains(searchTerm)){
                int index = lowerCase.indexOf(searchTerm);
                // A match at index 0 has no plain prefix to draw.
                if(index > 0){
                    paint.setColor(defaultColor);
                    canvas.drawText(middle.substring(0, index), x, y, paint);
                    x = x + paint.measureText(middle.substring(0, index));
                }
                paint.setColor(highlightColor);
                String highlight = middle.substring(index, index + query.length());
                canvas.drawText(highlight, x, y, paint);
                x = x + paint.measureText(highlight);
                if(lowerCase.length() < index + searchTerm.length()){
                    break;
                }else {
                    // Both strings are cut past the match so the next search starts after it.
                    lowerCase = lowerCase.substring(index + searchTerm.length());
                    middle = middle.substring(index + query.length());
                }
            }
        }
        paint.setColor(defaultColor);
        if(!TextUtils.isEmpty(middle)){
            canvas.drawText(middle, x, y, paint);
        }
        return text;
    }

    private static String toLowerCasePerChar(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }


    private int locBgRightPadding;
    private int locBgLeftPadding;
    private int locBgHeight;
    private int locBgTopMargin;
    private boolean locationBgEnabled = true;

    protected void drawLocation(Canvas canvas) {
        if(!TextUtils.isEmpty(location)) {
            locationY = (int) getLocationY();
            String truncatedLocation = getTruncatedLocation();
            int left = leftMargin ;
            // The background spans the measured text plus both paddings, starting at leftMargin,
            // and the text itself starts after the left padding.
            int right = (int) (left + wherePaint.measureText(truncatedLocation) + locBgRightPadding + locBgLeftPadding);
            left = left + locBgLeftPadding;
            // draw background along with text
            if (locationBgEnabled) {
                locationBackground.setBounds(leftMargin, locationY, right, locationY + locBgHeight);
                locationBackground.draw(canvas);
            } else {
                left = leftMargin;
            }

            // Centers the font box inside the background height. Subtracting the negative font top
            // turns that box's top edge into a baseline.
            float locY = (int)((locBgHeight - whereTextHeight) / 2f + locationY - wherePaint.getFontMetrics().top);
            drawHighlightedText(canvas, truncatedLocation, left,
                    locY, wherePaint, searchText);
        }
    }

    public void setLocationBackgroundEnabled(boolean isEnabled) {
        locationBgEnabled = isEnabled;
    }

    protected float getWhenBaseline() {
        return computeBaseline(whenPaint);
    }

    protected void drawIconAndTitle(Canvas canvas) {
        if (icon != null) {
            canvas.save();
            canvas.translate(getIconX(), getIconY());
            icon.draw(canvas);
            canvas.restore();
        }
        titleX =  getTitleX();
        float titleY = getTitleY();
        drawHighlightedText(canvas, getTruncatedTitle(), titleX,
                titleY, titlePaint, searchText);
        // The strike paint is created lazily on the first marked draw and reused after that.
        if (markedState == 1) {
            if (strikePaint == null) {
                strikeOffset = getResources()
                        .getDimensionPixelSize(R.dimen.markachieved_x_offset);
                strikePaint = new Paint();
                strikePaint.setStyle(Paint.Style.STROKE);
                strikePaint.setStrokeWidth(3f);
                strikePaint.setColor(getResources().getColor(R.color.agenda_item_marked_done_txt));
            }
            // The line is drawn a third of the text size above the baseline, from before the icon
            // to past the title by strikeOffset on each side.
            float y = titleY - titlePaint.getTextSize() / 3f;
            float left = getIconX() - strikeOffset;
            float right = getIconX() + getTitleWidth() + strikeOffset;
            canvas.drawLine(left, y, right, y, strikePaint);
        }
    }

    public float getTitleWidth() {
        return titlePaint.measureText(getTruncatedTitle()) + getIconWidth();
    }

    public float getIconWidth(){
        return icon != null ? iconPadding + icon.getBounds().width() : 0;
    }

    private float getIconY() {
        Rect bounds = icon.getBounds();
        int height = bounds.bottom - bounds.top;
        // Centers the icon in the full height, or in the part above the location background. For
        // example, a height of 120, a background height of 30, a top margin of 10 and an icon of
        // 40 give (120 - 30 - 10 - 40) / 2 = 20.
        return TextUtils.isEmpty(location)
                ? (getHeight() / 2 - height / 2)
                : (getHeight() - locBgHeight - locBgTopMargin - height) / 2;
    }

    protected void drawWhen(Canvas canvas){

    }

    float getTitleX() {
        return icon != null ? getIconX() + icon.getBounds().width() + iconPadding : getIconX();
    }

    protected int getIconX() {
        return leftMargin ;
    }

    protected int getWhenX(){
        return getWidth() - rightMargin;
    }

    private float titleX;

    /**
     * Without a location the title is centered in the row. With a location it is centered above
     * the background, or vertically centered on the icon when there is one.
     */
    private float getTitleY() {
        float titleY;
        if (TextUtils.isEmpty(location)) {
            titleY = computeBaseline(titlePaint);
        } else {
            if (icon == null) {
                titleY = (getHeight() - titleTextHeight - locBgHeight - locBgTopMargin) / 2
                        - titlePaint.getFontMetrics().top;
            } else {
                Rect bounds = icon.getBounds();
                float iconY = getIconY();
                titleY = iconY + ((bounds.bottom - bounds.top - titleTextHeight) / 2)
                        - titlePaint.getFontMetrics().top;
            }
        }
        return titleY;
    }

    /**
     * Example: height 100, font top -20 and bottom 5 give a text height of 25, so the baseline is
     * (100 - 25) / 2 + 20 = 57.5.
     */
    public float computeBaseline(TextPaint paint) {
        float textHeight = getTextHeight(paint);
        return (getHeight() - textHeight) / 2 - paint.getFontMetrics().top;
    }

    protected float getTextHeight(TextPaint paint) {
        return paint.getFontMetrics().bottom - paint.getFontMetrics().top;
    }

    /**
     * The location background starts below the icon, or below the title's descent, plus the top
     * margin.
     */
    private float getLocationY() {
        return icon == null ? getTitleY() + titlePaint.descent() + locBgTopMargin:
            getIconY() + icon.getBounds().height() + locBgTopMargin;
    }

    private String ellipsize(String text, TextPaint paint, float width) {
        if (text == null) {
            return "";
        }
        // Caps how many characters get measured at twice the number of "i" widths that fit. For
        // example, a 200 px width with a 5 px "i" gives 80, so longer text is cut to 80 characters
        // before TextUtils ellipsizes it.
        float letter = paint.measureText("i");
        float maxTakeWidth = width / letter * 2;
        String destStr = "";
        if (text.length() > maxTakeWidth) {
            destStr = TextUtils
                    .ellipsize(text.subSequence(0, (int) maxTakeWidth), paint, width, TextUtils.TruncateAt.END)
                    .toString();
        } else {
            destStr = TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.END).toString();
        }
        return destStr;
    }

    private String getTruncatedTitle() {
        // Uses titleX from the last drawIconAndTitle. Before the first draw titleX is 0, so the
        // allowed width there is larger by leftMargin.
        float maxTitleWidth = locationBgMaxWidth - (titleX - leftMargin);
        return ellipsize(title, titlePaint, maxTitleWidth);
    }
    private String getTruncatedLocation() {
        return ellipsize(location, wherePaint, locationTextWidth);
    }
}
