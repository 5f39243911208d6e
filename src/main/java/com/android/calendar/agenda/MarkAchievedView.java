/*
 * Implements an agenda row whose cover view slides sideways to reveal icons for marking done,
 * sharing, starring, deleting and editing. The horizontal state is currentOffset measured against
 * closedOffset. setOffset moves the cover at once, while animateTo and flingTo drive a
 * FlagScroller and post one FlingRunnable from createCallback, which replaces any earlier one.
 * Touches pass through onInterceptTouchEvent and onTouchEvent to handleTouch, which feeds a
 * GestureDetector and, on release, settles the row open or closed around slideOpenPoint. Icon
 * clicks go to the OnItemActionListener with the row's position in its parent AdapterView, and
 * bind applies the done, star and enabled looks.
 */
package com.android.calendar.agenda;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.calendar.account.CalendarInfo;
import com.android.calendar.dateparse.CalendarColors;
import com.android.calendar.dateparse.Interpolators;
import com.draberen.calendar.R;

public class MarkAchievedView extends FrameLayout{
	ImageView shadowView;
	ImageView contentView;
	View centerLineView;
	private View coverView;
	private View innerEditView;
	private View shareIcon;
	private View colorRowClick;
	private View deleteIcon;
	View colorRow;
	private ImageView markDoneIcon;
	private ImageView starIcon;
	/**
	 * Done state: 0 means not done and 1 means done; bind maps any nonzero state to 1.
	 */
	int openState = 0;
	boolean isStarred = false;
	private boolean laidOut = false;
	private boolean focusLocked;
    private boolean allowSwipe = true;
    boolean isPending;
    boolean isHighlighted;
	/**
	 * Only ever read, so it stays 0: closed means the cover sits at the left edge, and every
	 * offset is a distance to the right.
	 */
	int closedOffset = 0;
	int currentOffset = 0;
	boolean blockingEnabled = false;
	boolean touchAllowed = false;
	FlagScroller scroller;
	/**
	 * -1 until the first bind, which forces the done visuals to be applied even when the state
	 * already matches.
	 */
	private long lastUpdatedTime = -1L;
	public CalendarInfo data = null;
	Rect hitRect;
	private float animationOffset;
	AnimatorSet expandAnimator;
	
	private GestureDetector gestureDetector;
	public int colorIndex;
	OnItemActionListener listener;
	private long itemTime;
	int pendingPosition = -1;
	int pendingCheck = -1;
	
	private boolean animatingReset = false;
	private int swipeState = 0;
	/**
	 * computeLog at zero distance, about 96.63. computeOverflow subtracts it so the damped
	 * overshoot starts at 0 at the open length.
	 */
	private double logBase = computeLog(0.0D);
	private FlingRunnable pendingRunnable = null;
	boolean swipeTracking = false;
    private boolean touchDownOnCover = false;
	/**
	 * Static and loaded by the first init only, so every row shares the open length and threshold
	 * read from resources; 0 means not yet loaded.
	 */
	static int slideOpenLength = 0;
	static int slideOpenPoint;
	public MarkAchievedView(Context context) {
		super(context);
		init();
	}
	
	public MarkAchievedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MarkAchievedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public Object getTag(){
		return super.getTag();
	}

	/**
	 * Child views exist only after inflation, so listeners are wired here rather than in init.
	 * animationOffset is 8 dp upward in pixels, for example -16 px at density 2.0.
	 */
	protected void onFinishInflate() {
	    super.onFinishInflate();
	    this.markDoneIcon = ((ImageView)findViewById(R.id.markdone_icon));
	    this.markDoneIcon.setOnClickListener(new AchievedClickListener(this));
	    this.shareIcon = this.findViewById(R.id.share_icon);
	    this.shareIcon.setOnClickListener(new ToggleClickListener(this));
	    this.starIcon = ((ImageView)findViewById(R.id.star_icon));
	    this.starIcon.setOnClickListener(new MoreClickListener(this));
	    this.deleteIcon =this.findViewById(R.id.delete_icon);
	    this.deleteIcon.setOnClickListener(new DetailClickListener(this));
	    this.colorRow = this.findViewById(R.id.color_row);
	    this.coverView = this.findViewById(R.id.cover);
	    this.coverView.setOnClickListener(new CollapseClickListener(this));
	    this.colorRowClick = this.findViewById(R.id.color_row_click);
	    this.colorRowClick.setOnClickListener(new EditClickListener(this));
	    this.coverView.setOnLongClickListener(new ItemLongClickListener(this));
	    this.contentView = ((ImageView)this.coverView.findViewById(R.id.imageview_agenda));
	    this.shadowView = ((ImageView)this.coverView.findViewById(R.id.animation_shadow));
	    this.centerLineView = this.coverView.findViewById(R.id.centerline);
	    Resources resource = getResources();
	    DisplayMetrics metrics = resource.getDisplayMetrics();
	    this.animationOffset = (-8.0F * metrics.density);
	}
	
	/**
	 * Each notify method does nothing without a listener, and reports position -1 when the row is
	 * not inside an AdapterView.
	 */
	final void notifyMarkDone() {
		if(listener!=null){
    	  listener.onEventClick(getParentAdapterView(),this,getPosition());
		}
	}
	
	/**
	 * Requests the opposite done state: 1 when the row is not done, 0 when it is.
	 */
	final void notifyMarkAchieved(){
		if(listener!=null){
    	  listener.onStatusChanged(getParentAdapterView(),this,getPosition(),openState == 0?1:0);
		}
	}
	
	final void notifyDelete(int action) {
		  if(listener!=null){
    	  listener.onMenuClick(getParentAdapterView(), this, getPosition());
		  }
	}
	
	final void notifyShare() {
		if(listener!=null){
    	  listener.onShare(getParentAdapterView(), this,getPosition());
		}
    }
	
	/**
	 * Setting animatingReset first makes the next animateTo take 150 ms instead of 250 ms. The
	 * flag is cleared as it is read, so only this animation is shortened.
	 */
	final void slideOut() {
		animatingReset = true;
		animateTo(closedOffset, true, new ItemClickRunnable(this));
    }
	
	/**
	 * For a row that is not done, the star animation is built before the listener call and
	 * pendingCheck is cleared. The animation is stored in expandAnimator, not started here. The
	 * listener receives the inverted star state: 1 to star, 0 to unstar.
	 */
	final void notifyToggle(){
		if(listener!=null){
			if(openState == 0){
				pendingCheck = -1;
				expandAnimator = createSwipeAnimator(isStarred);
			}
			listener.onStarChanged(getParentAdapterView(), this,getPosition(),isStarred ? 0 : 1);
		}
	}
	
	public void onOffsetChanged(int open) {
		
	}
	
	/**
	 * init calls setClickable before inflation finishes, so coverView may still be null; the call
	 * is forwarded only when the cover exists.
	 */
	public void setClickable(boolean clickable) {
	    super.setClickable(clickable);
	    if (this.coverView != null) {
	      this.coverView.setClickable(clickable);
	    }
	}
	
	public void setEnabled(boolean enabled) {
	    super.setEnabled(enabled);
	    if (this.coverView != null) {
	      this.coverView.setEnabled(enabled);
	    }
	}

	public void setAllowSwipe(boolean allow) {
	    this.allowSwipe = allow;
	}	
	  
	  /**
	   * The star uses a color-specific drawable only when starred with a nonzero colorIndex. The
	   * done visuals change only on the first bind or when the state flips, so rebinding the same
	   * state leaves them alone. Toggling selection twice leaves the selected flag as it was.
	   * Inactive rows dim and disable the done, star and delete icons, but the color row click
	   * stays live.
	   */
	  public void bind(long mark_time,int state, boolean starred,
	      boolean active,boolean highlighted){
	    this.isStarred = starred;
	    this.isPending = (!active);
	    this.isHighlighted = highlighted;
	    if ((this.isStarred) && (this.colorIndex != 0)) {
	      this.starIcon.setImageResource(CalendarColors.getStarDrawable(this.colorIndex));
	    }else {
	      this.starIcon.setImageResource(R.drawable.agenda_item_markstar);
	    }
	    int newMarkState = state == 0 ? 0 : 1;
	    if ((this.lastUpdatedTime == -1L) || (newMarkState != this.openState)) {
	      this.openState = newMarkState;
	      if (isSettled()) {
	        onOffsetChanged(this.openState);
	      }
	      if (this.openState == 0) {
	        this.coverView.setActivated(false);
	        this.markDoneIcon.setImageResource(R.drawable.agenda_item_markdone);
	      }else{
	        this.coverView.setActivated(true);
	        this.markDoneIcon.setImageResource(R.drawable.slider_finished_active);
	      }
	      this.contentView.setLayoutParams(this.contentView.getLayoutParams());
	      this.coverView.setSelected(!this.coverView.isSelected());
	      this.coverView.setSelected(!this.coverView.isSelected());
	    }
	    if(active){
	      setViewsEnabled(true,new View[] { this.markDoneIcon, this.starIcon, this.deleteIcon });
	    }else{
	      setViewsEnabled(false,	new View[] { this.markDoneIcon, this.starIcon, this.deleteIcon });
	    }
	    this.lastUpdatedTime = mark_time;
	}
	  
	/**
	 * Disabled views are drawn at 30 percent opacity and enabled ones fully opaque.
	 */
	private void setViewsEnabled(boolean enable, View ...views){
	    if(views!=null){
	    	int viewIndex = 0;
	    	int viewlength = views.length;
	    	while(viewIndex < viewlength){
	    		views[viewIndex].setAlpha(enable?1.0F:0.3F);
	    		views[viewIndex].setEnabled(enable);
	        viewIndex++;
	    	}
	    }
	}
	
	/**
	 * State 1 means open and makes this row the parent's active mark. The parent is cast without
	 * an instanceof test, so a row set to state 1 is expected to sit directly in a
	 * BaseAgendaListView.
	 */
	public void setSwipeState(int swipeState) {
		if(swipeState == 1 && (BaseAgendaListView) this.getParent() != null){
			((BaseAgendaListView) getParent()).setActiveMark(this);			
		}
	    this.swipeState = swipeState;
	}
	
	/**
	 * The row must be focusable so that losing focus can close an open row in onFocusChanged.
	 */
	private void init() {
	    if(slideOpenLength == 0){
		    slideOpenLength = (int) getContext().getResources().getDimension(R.dimen.slide_item_open_length);
		    slideOpenPoint = (int) getContext().getResources().getDimension(R.dimen.slide_item_open_point);
	    }
	    setMotionEventSplittingEnabled(true);
	    setFocusableInTouchMode(true);
	    setFocusable(true);
	    setClickable(true);
	    setWillNotDraw(false);
	    this.scroller = new FlagScroller(this,getContext());
	    this.gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener(this));
	}
	  
	/**
	 * Open needs both an offset past closed and swipe state 1, so a row dragged partway with state
	 * 0 is neither open nor settled.
	 */
	public boolean isOpen() {
		return currentOffset > closedOffset&&swipeState == 1;
	}
	  
	public boolean isSettled() {
	    return (this.currentOffset == this.closedOffset)&&this.scroller.isScrollDone();
	}
	
	/**
	 * Does nothing for a settled row; otherwise it animates closed and clears the swipe state.
	 */
	public void closeWithAnimation() {
	    if (!isSettled()){
	      animateTo(this.closedOffset);
	      setSwipeState(0);
	    }
	}
	  
	/**
	 * Jumps to the open length without animation.
	 */
	public void open() {
	    if (!isOpen()) {
	      setOffset(slideOpenLength);
	      setSwipeState(1);
	    }
	  }
	
	/**
	 * Snaps closed with no animation, telling the listener to release first, then stopping any
	 * running scroll and pending callback.
	 */
	public void reset() {
	    if (!isSettled()) {
	      if (this.listener != null) {
	        this.listener.release();
	      }
	      setOffset(this.closedOffset);
	      cancelTouch();
	      clearFocus();
	      setSwipeState(0);
	    }
	  }
	  
	/**
	 * Losing focus while the row is displaced closes it unless focus is locked: with animation
	 * when visible, with an instant snap when not.
	 */
	@Override
	  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)  {
	    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	    if ((!gainFocus)&&(!isFocusLocked()) &&(this.currentOffset != this.closedOffset)){
	      if (getVisibility() == View.VISIBLE) {
	        cancelTouch();
	        closeWithAnimation();
	      } else{
	        reset();
	      }
	    }
	}
	  
	/**
	 * Screen state 0 is View.SCREEN_STATE_OFF, so turning the screen off snaps the row closed.
	 */
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		if (screenState == 0){
			reset();
	    }
    }
	
	/**
	 * Negative offsets are ignored, yet the method still returns true. The first positive offset
	 * finds inner_edit and makes it visible, once. The cover keeps its width: with width 300 and
	 * offset 40, it spans 40 to 340.
	 */
	final boolean setOffset(int offset){
	    if(offset >= 0){
	      if((this.innerEditView == null)&&(offset > 0)) {
	        this.innerEditView = this.findViewById(R.id.inner_edit);
	        this.innerEditView.setVisibility(View.VISIBLE);
	      }
	      int mwidth = this.coverView.getWidth();
	      this.coverView.setLeft(offset);
	      this.coverView.setRight(mwidth+offset);
	      this.currentOffset = offset;
	    }
	    return true;
	}
	
	// beyond the open length the movement is damped logarithmically
	int computeOffset(int target, int direction){
	    // Adds direction to the current offset. Once that passes the open length while target is
	    // positive, the result becomes the open length plus a logarithmic overflow of target.
	    // Example: open length 200, currentOffset 190, direction 20 and target 100 give 200 plus
	    // about 14.5, so 214.
	    int normalOffset = direction + this.currentOffset;
	    int result;
	    if ((normalOffset > slideOpenLength) && (target > 0)) {
	      result = (int)(slideOpenLength + computeOverflow(target));
	    }else{
	      result = normalOffset;
	    }
	    return result;
	}
	  
	/**
	 * Twice the logarithm of distance plus 100 in base 1.1: about 96.63 at 0 and about 111.18 at
	 * 100, so growth slows as distance rises.
	 */
	private double computeLog(double distance) {
	    return 2.0D * (Math.log(distance * 1.0D + 100.0D) / Math.log(1.1D));
	}
	  
	private double computeOverflow(double distance)
	{
	    return computeLog(distance) - this.logBase;
	}
	
	/**
	 * A release past slideOpenPoint opens the row and anything else closes it: with a threshold of
	 * 100, an offset of 120 opens and 80 closes. The swipe state is set before the animation
	 * starts.
	 */
	private void settle() {
	    boolean doSettle = this.currentOffset > slideOpenPoint;
	    int targetHeight;
	    if(doSettle){
	      targetHeight = slideOpenLength;
	    }else{
	      targetHeight = this.closedOffset;
	    }
	    setSwipeState(doSettle?1:0);
	    animateTo(targetHeight);
	}
	
	/**
	 * Both scroll bounds are target, so the fling ends at target whatever the speed. Heading for
	 * the open length takes focus, so a later loss of focus can close the row.
	 */
	void flingTo(int target, float speed, int offset){
	    if((target == slideOpenLength)&&(!isFocused())){
	    	requestFocus();
	    }
		int currentOffset = this.currentOffset;
	    this.scroller.fling(currentOffset, 0,
	        (int)speed, 0, target, target, 0, 0, offset, 0);
	    post(createCallback(null));
	}
	
	final void animateTo(int targetView) {
	   animateTo(targetView, false);
	}
	
	private void animateTo(int targetView, boolean request) {
	    animateTo(targetView, request, null);
	}
	
	/**
	 * Scrolls from the current offset by the remaining distance, for example over 250 ms from 0 to
	 * an open length of 200. It then posts a new FlingRunnable carrying callback, which replaces
	 * any pending one.
	 */
	private void animateTo(int targetView, boolean request, Runnable callback) {
	    if (targetView == slideOpenLength && !isFocused()) {
	      requestFocus();
	    }
	    int movetime;
	    int currentTime = this.currentOffset;
	    if(this.animatingReset){
	      movetime = 150;
	      this.animatingReset = false;
	    }else{
	      movetime = 250;
	    }
	    this.scroller.startScrollFlagged(currentTime,
	    	0, targetView - currentTime, 0, movetime, request);
	    post(createCallback(callback));
	}
	
	/**
	 * Unlike closeWithAnimation, this animates even when the row is already settled, so callback
	 * is always passed on.
	 */
	public void closeWithCallback(Runnable row) {
	    animateTo(this.closedOffset, true, row);
	    setSwipeState(0);
	}
	  
	/**
	 * Removing the previous runnable first keeps at most one stepping callback queued for this
	 * row.
	 */
	public FlingRunnable createCallback(Runnable callbacks) {
	    removeCallbacks(this.pendingRunnable);
	    this.pendingRunnable = new FlingRunnable(this,callbacks);
	    return this.pendingRunnable;
	}
	  
	public void setBlockingEnabled(boolean blockingEnabled) {
	    this.blockingEnabled = blockingEnabled;
	}
	
	public void setColorIndex(int row) {
	    this.colorIndex = row;
	}
	  
	public void setItemTime(long time) {
	    this.itemTime = time;
	}
	
	public void setPendingPosition(int row) {
	    this.pendingCheck = row;
	}
	
	/**
	 * Three animators run together. contentView lifts by animationOffset over 200 ms and turns to
	 * 90 degrees over 125 ms, while the shadow grows and fades in. The lowering move, the turn
	 * back from -90 degrees and the shadow hide are not in the set; each is handed to a listener
	 * on the matching animator. The shadow and center line are shown, with the shadow at zero
	 * alpha, before anything runs.
	 */
	private AnimatorSet createSwipeAnimator(boolean starred) {
	    ObjectAnimator animator = ObjectAnimator.ofFloat(this.contentView, "translationY", new float[] { 0.0F, this.animationOffset });
	    animator.setInterpolator(new DecelerateInterpolator());
	    animator.setDuration(200L);
	    final ObjectAnimator lowerAnimator = ObjectAnimator.ofFloat(this.contentView, "translationY", new float[] { this.animationOffset, 0.0F });
	    lowerAnimator.setInterpolator(new AccelerateInterpolator());
	    lowerAnimator.setDuration(250L);
	    animator.addListener(new ReplayAnimatorListener(this,lowerAnimator));
	    ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(this.contentView, "rotationY", new float[] { 0.0F, 90.0F });
	    contentAnimator.setInterpolator(new DecelerateInterpolator());
	    contentAnimator.setDuration(125L);
	    ObjectAnimator imageAnimator = ObjectAnimator.ofFloat(this.contentView, "rotationY", new float[] { -90.0F, 0.0F });
	    imageAnimator.setInterpolator(new DecelerateInterpolator());
	    imageAnimator.setDuration(125L);
	    contentAnimator.addListener(new CheckImageListener(this,starred,imageAnimator));
	    this.shadowView.setVisibility(View.VISIBLE);
	    this.centerLineView.setVisibility(View.VISIBLE);
	    this.shadowView.setAlpha(0.0F);
	    PropertyValuesHolder shrinkX = PropertyValuesHolder.ofFloat("scaleX", new float[] { 0.6F, 1.6F });
	    PropertyValuesHolder shrinkY = PropertyValuesHolder.ofFloat("scaleY", new float[] { 0.6F, 1.0F });
	    PropertyValuesHolder showAlpha = PropertyValuesHolder.ofFloat("alpha", new float[] { 0.0F, 0.1F });
	    ObjectAnimator shadowShowAnimator = ObjectAnimator.ofPropertyValuesHolder(this.shadowView, new PropertyValuesHolder[] { shrinkX, shrinkY, showAlpha });
	    shadowShowAnimator.setInterpolator(new AccelerateInterpolator());
	    shadowShowAnimator.setDuration(200L);
	    PropertyValuesHolder expandX = PropertyValuesHolder.ofFloat("scaleX", new float[] { 1.6F, 1.0F });
	    PropertyValuesHolder expandY = PropertyValuesHolder.ofFloat("scaleY", new float[] { 1.0F, 0.4F });
	    PropertyValuesHolder hideAlpha = PropertyValuesHolder.ofFloat("alpha", new float[] { 0.1F, 0.0F });
	    ObjectAnimator shadowHideAnimator = ObjectAnimator.ofPropertyValuesHolder(this.shadowView, new PropertyValuesHolder[] { expandX, expandY, hideAlpha });
	    shadowHideAnimator.setInterpolator(new AccelerateInterpolator());
	    shadowHideAnimator.setDuration(250L);
	    shadowHideAnimator.addListener(new HideViewsListener(this));
	    shadowShowAnimator.addListener(new RestartAnimatorListener(this,shadowHideAnimator));
	    AnimatorSet swipeAnimatorSet = new AnimatorSet();
	    swipeAnimatorSet.playTogether(new Animator[] { animator,contentAnimator,shadowShowAnimator });
	    return swipeAnimatorSet;
	}
	
    /**
     * Only the 150 ms shrink and fade is started here. The grow phase, 0.3 to 1.1 and then 1.1 to
     * 1.0 at 150 ms each in sequence, goes to SetCompletionListener with calendar. The end of the
     * grow phase goes to PostOnEndListener with the relayout runnable and listener.
     */
    public void playPendingAnimation(CalendarInfo calendar,final Runnable listener) {
	      PropertyValuesHolder smallX = PropertyValuesHolder.ofFloat("scaleX", new float[] { 1.0F, 0.3F });
	      PropertyValuesHolder smallY = PropertyValuesHolder.ofFloat("scaleY", new float[] { 1.0F, 0.3F });
	      PropertyValuesHolder smallAlpha = PropertyValuesHolder.ofFloat("alpha", new float[] { 1.0F, 0.0F });
	      ObjectAnimator shrinkImageAnimator = ObjectAnimator.ofPropertyValuesHolder(this.contentView, new PropertyValuesHolder[] { smallX, smallY, smallAlpha });
	      shrinkImageAnimator.setDuration(150L);
	      Interpolators interpolators = new Interpolators();
	      shrinkImageAnimator.setInterpolator(Interpolators.DECELERATE);
	      PropertyValuesHolder largeX = PropertyValuesHolder.ofFloat("scaleX", new float[] { 0.3F, 1.1F });
	      PropertyValuesHolder largeY = PropertyValuesHolder.ofFloat("scaleY", new float[] { 0.3F, 1.1F });
	      PropertyValuesHolder largeAlpha = PropertyValuesHolder.ofFloat("alpha", new float[] { 0.0F, 1.0F });
	      ObjectAnimator expandImageAnimator = ObjectAnimator.ofPropertyValuesHolder(this.contentView, new PropertyValuesHolder[] { largeX, largeY, largeAlpha });
	      expandImageAnimator.setDuration(150L);
	      interpolators = new Interpolators();
	      expandImageAnimator.setInterpolator(Interpolators.DECELERATE);
	      PropertyValuesHolder expandTX = PropertyValuesHolder.ofFloat("scaleX", new float[] { 1.1F, 1.0F });
	      PropertyValuesHolder expandTY = PropertyValuesHolder.ofFloat("scaleY", new float[] { 1.1F, 1.0F });
	      ObjectAnimator expandImageAnimator2 = ObjectAnimator.ofPropertyValuesHolder(this.contentView, new PropertyValuesHolder[] { expandTX, expandTY });
	      expandImageAnimator2.setDuration(150L);
	      interpolators = new Interpolators();
	      expandImageAnimator2.setInterpolator(Interpolators.DECELERATE);
	      AnimatorSet innerAnimator = new AnimatorSet();
	      innerAnimator.playSequentially(new Animator[] { expandImageAnimator,expandImageAnimator2 });
	      final Runnable relayoutRunnable = new ParentRelayoutRunnable(this,listener);
	      innerAnimator.addListener(new PostOnEndListener(this,relayoutRunnable,listener));
	      shrinkImageAnimator.addListener(new SetCompletionListener(this,calendar,innerAnimator));
	      shrinkImageAnimator.start();
	}
	  
	/**
	 * Returns false when swiping is off. Otherwise events are processed only with one pointer, a
	 * settled row or a raw action of 6, which is ACTION_POINTER_UP for the first pointer, and only
	 * while no close is being tracked; all other events are consumed unprocessed. A down on the
	 * cover of a fully open row starts closing it and marks the gesture as tracked, so its later
	 * moves are ignored.
	 */
	public boolean onTouchEvent(MotionEvent event){
		boolean handled = true;
	    if(!isSwipeEnabled()){
	    	handled = false;
	    }else if(((event.getPointerCount() <= 1)||(isSettled())||(event.getAction() == 6))&&(!this.swipeTracking)){
	    	if((event.getActionMasked() == 0)&&(this.currentOffset >= slideOpenLength)&&(isTouchOnCover(event))) {
	    	  this.swipeTracking = true;
	    	  closeWithAnimation();
	    	}else{
	    	  handleTouch(event);
	    	  handled = super.onTouchEvent(event);
	    	}
	    }
	    return handled;
	}
	  
	/**
	 * Any action other than up or cancel stops a running scroll, so a finger can catch a moving
	 * row. After the detector sees the event, an up, cancel or pointer up on a displaced row with
	 * no scroll running settles it. Returns false for a down, or when the detector did not use the
	 * event.
	 */
	private boolean handleTouch(MotionEvent event) {
		boolean handled = true;
	    switch (event.getAction() & 0xFF)
	    {
	    case 1:
	    case 3:
	        break;
	    default:
	        cancelTouch();
	    }
	    boolean detectorHandled = this.gestureDetector.onTouchEvent(event);
	    switch (event.getAction() & 0xFF) {
	    case 1:
	    case 3:
	    case 6:
	      if ((this.currentOffset != this.closedOffset) &&(this.scroller.isScrollDone())) {
	        settle();
	      }
	      break;
	    }
	    if ((!detectorHandled) || ((event.getAction() & 0xFF) == MotionEvent.ACTION_DOWN)) {
	    	handled = false;
	    }
	    return handled;
	}
	  
	/**
	 * Sets pendingCheck to 1 and stops the scroller at once. The pending callback is removed from
	 * the queue, finished and dropped.
	 */
	private void cancelTouch() {
	    this.pendingCheck = 1;
	    if (!this.scroller.isScrollDone()) {
	      this.scroller.forceFinished(true);
	    }
	    if (this.pendingRunnable != null) {
	      removeCallbacks(this.pendingRunnable);
	      this.pendingRunnable.finish();
	      this.pendingRunnable = null;
	    }
	}

	/**
	 * A down records whether it hit the cover and resets tracking. Intercepting needs swipe
	 * enabled, a listener and a down on the cover. In the scroller state tested first, tracking
	 * starts and the gesture is intercepted. A settled row feeds single-pointer events to
	 * handleTouch and intercepts only when touchAllowed is set. Any other displaced row keeps the
	 * gesture.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event){
	    boolean intercept = true;
	    if (event.getAction() == 0)
	    {
	      this.touchDownOnCover = isTouchOnCover(event);
	      this.swipeTracking = false;
	    }
	    if (isSwipeEnabled() && listener != null) {
	      if (this.touchDownOnCover) {
	        if ((!this.scroller.isScrollDone()) && (this.scroller.isDone())) {
	          this.swipeTracking = true;
	        }else if (isSettled()) {
	          if (event.getPointerCount() == 1) {
	        	handleTouch(event);
	          }
	          intercept = this.touchAllowed;
		}
	      }else {
	    	  intercept = false;
	      }
	    }else {
	      intercept = false;
	    }
	    return intercept;
	}
	  
	/**
	 * Tests against the cover's hit rectangle in this view's coordinates, so the test follows the
	 * cover as it slides; the Rect is kept and reused.
	 */
	private boolean isTouchOnCover(MotionEvent event) {
	    if (this.hitRect == null) {
	      if (this.hitRect == null) {
	        this.hitRect = new Rect();
	      }
	      this.hitRect = new Rect();
	    }
	    this.coverView.getHitRect(this.hitRect);
	    return this.hitRect.contains((int)event.getX(), (int)event.getY());
	}
	
	  public void setListener(OnItemActionListener listener) {
	    this.listener = listener;
	  }
	
	/**
	 * Re-lays the cover at currentOffset after the normal layout, so a relayout keeps a swiped row
	 * where it was.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.coverView.layout(this.currentOffset,0, right - left + this.currentOffset, bottom - top);
		this.laidOut = true;
	}
	  
	private boolean isFocusLocked() {
	    return this.focusLocked;
	}
	
	public void setFocusLocked(boolean focusLocked) {
	    this.focusLocked = focusLocked;
	}
	
	final AdapterView getParentAdapterView() {
	    ViewParent pp = getParent();
	    return (pp instanceof AdapterView) ? (AdapterView)pp : null;
	}
	
	/**
	 * Position in the parent AdapterView, or -1 when the parent is not an AdapterView.
	 */
	final int getPosition() {
		int position = -1;
		AdapterView actAdapterView = getParentAdapterView();
	    if (actAdapterView != null) {
	      position = actAdapterView.getPositionForView(this);
	    }
	    return position;
	}
	 
	/**
	 * Swiping works only inside an BaseAgendaListView that reports its data as ready.
	 */
	private boolean isSwipeEnabled() {
		boolean enabled = false;
		AdapterView actAdapterView = getParentAdapterView();
	    if (actAdapterView instanceof BaseAgendaListView){
	    	 enabled = ((BaseAgendaListView)actAdapterView).isDataReady();
	    }
	    return enabled;
	}
	  
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
    }

	public View getCoverView() {
		return this.coverView;
	}

}
