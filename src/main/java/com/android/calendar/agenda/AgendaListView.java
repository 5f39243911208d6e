/*
 * Shows the agenda as a list of day headers and event rows backed by an AgendaListAdapter, and
 * turns taps into view-event requests sent through CalendarController. The list keeps its own
 * timezone and a reusable ZonedTime, which loadEventsAt normalizes before asking the adapter to
 * refresh. When no time is given, the time of the first visible entry is used, or the current time
 * if there is none. A Handler carries a tick at the next five-minute boundary and a refresh on
 * time changes; resume must start both and pause must cancel them.
 */
package com.android.calendar.agenda;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.calendar.AgendaEventLoader;
import com.android.calendar.CalendarController;
import com.android.calendar.CalendarUtils;
import com.android.calendar.EventInfo;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

/**
 * Listens to its own item clicks and long clicks. The three task fields are built in field
 * initializers, which run before the constructor body, so startupTask already exists when
 * initialize passes it to the timezone lookup.
 */
public class AgendaListView extends BaseAgendaListView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	Context context;
	String timezone;
	ZonedTime time;
	private AgendaListAdapter adapter;
	private boolean showDetails;
	private AgendaEventLoader eventLoader;
	
	Handler handler = null;
    private final Runnable startupTask = new StartupTask(this);
    final Runnable refreshTask = new RefreshTask(this);
    private final Runnable timeTickTask = new TimeTickTask(this);
    
	public AgendaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	    initialize(context);
	}
	
	private void initialize(Context context) {
	    this.context = context;
	    this.timezone = CalendarUtils.getTimeZone(context, this.startupTask);
	    this.time = new ZonedTime(timezone);
	    setOnItemClickListener(this);
	    setOnItemLongClickListener(this);
	    setVerticalScrollBarEnabled(false); 
	    adapter = new AgendaListAdapter(context, this, CalendarUtils.getConfigBool(context,R.bool.show_event_details_with_agenda));
	    adapter.setSelectedId(-1L);
	    setAdapter(adapter);
	    setCacheColorHint(context.getResources().getColor(R.color.agenda_item_not_selected));
	    eventLoader = new AgendaEventLoader(context,null,false);
	    // The same config flag feeds the adapter and showDetails. showDetails decides whether
	    // tapping the selected row again is ignored, and whether getFirstVisibleTime skips a
	    // barely visible first row.
	    showDetails = CalendarUtils.getConfigBool(this.context, R.bool.show_event_details_with_agenda);
	    this.setDivider(null);
	    this.setDividerHeight(0);
	    handler = new Handler();
	}

	// schedules the next tick at the following five-minute boundary
	final void scheduleTimeUpdate()
	{
	    // Rounds now down to a multiple of 300000 ms, so the delay is the time left to the next
	    // boundary: at 700000 ms the floor is 600000 and the tick is posted 200000 ms later.
	    // Removing the task first keeps a single pending tick when this is called again.
	    long time = System.currentTimeMillis();
	    long hiddenTime = (time / 300000L) * 300000L;
	    handler.removeCallbacks(timeTickTask);
	    handler.postDelayed(timeTickTask, 300000 - (time - hiddenTime));
	}
	
	private void cancelTimeUpdate(){
	    handler.removeCallbacks(timeTickTask);
	}
	
	/**
	 * Reports whether any attached row shows past content that is not yet grayed. That means a day
	 * header for today or earlier, a timed event whose end is at or before now, or an all-day
	 * event whose end Julian day is at or before today. Today comes from the current GMT offset of
	 * the list timezone, and rows scrolled off screen are never examined.
	 */
	final boolean hasPastItems(){
		int visibleItemCount = getChildCount();
		long now = System.currentTimeMillis();
		ZonedTime visibleTime = new ZonedTime(this.timezone);
		visibleTime.set(now);
        int today = ZonedTime.toJulianDay(now, visibleTime.gmtoff);
        for(int itemIndex = 0; itemIndex < visibleItemCount; itemIndex++){
        	View child = getChildAt(itemIndex);
            Object item = child.getTag();
            if(item instanceof DayHeaderTag){
            	DayHeaderTag eventItem = (DayHeaderTag) item;
            	if(eventItem.julianDay <= today){
            		 if(!eventItem.grayed){
                     	return true;
                     }
            	}
            }else if(item instanceof AgendaViewHolder){
            	AgendaViewHolder agendaViewHolder = (AgendaViewHolder) item;
                if(!agendaViewHolder.grayed&&(!agendaViewHolder.allDay&&agendaViewHolder.endMillis<= now
                        ||agendaViewHolder.allDay&&agendaViewHolder.endDay <= today)){
                    return true;
                }
            }
        }
        return false;
	}
	
	/**
	 * Closes the adapter that initialize created once the list leaves the window.
	 */
	@Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        adapter.close();
    }
	
	/**
	 * Rows whose id is -1 are ignored. Selection is updated before the entry is checked, so a tap
	 * on a row without an entry still moves the selection. With inline details, tapping the
	 * already selected row stops here. All-day begin and end are converted to local time in the
	 * list timezone before the view request is sent.
	 */
	@Override
    public void onItemClick(AdapterView parent, View view, int position, long viewId){
		if(viewId!=-1){
			AgendaEntry entry = adapter.getEntry(position);
	        {
	        	long previousSelectedId = adapter.getSelectedId();
	        	adapter.setSelectedView(view);
	        	long selectedId = adapter.getSelectedId();
	        	if(entry == null||selectedId == previousSelectedId &&showDetails){
	        		return;
	        	}
	        }
	        long startTime = entry.begin;
	        long endTime = entry.end;
	        if (entry.allDay) {
	        	startTime = CalendarUtils.convertAllDayToLocal(time, startTime,timezone);
	            endTime = CalendarUtils.convertAllDayToLocal(time, endTime,timezone);
	        }
	        time.set(startTime);
	        CalendarController calendarController = CalendarController.getInstance(context);
	        calendarController.sendEvent(this, CalendarController.EVENT_VIEW, entry.id, 
	        		startTime, endTime, 0, 0, EventInfo.buildExtra(0,entry.allDay), calendarController.getViewType());
		}
	}

	/**
	 * Shows a hint toast and returns false, so the long press is reported as not consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,	long id) {
		Toast.makeText(context, R.string.toast_swipe_right, Toast.LENGTH_SHORT).show();
		return false;
	}
	
	/**
	 * With a null time, the shared ZonedTime is reused and set to the first visible row's time, or
	 * to now when that time is 0 or negative, so a refresh keeps the current scroll point. A
	 * non-null caller time is only read: it is copied into this.time, moved to the list timezone
	 * and normalized before the adapter sees it.
	 */
	public void loadEventsAt(ZonedTime time, boolean forceLoad,long loadingDuration, String param, boolean fromNewEvent, boolean isVisible) {
		if (time == null){
			time = this.time;
	    	long visibleTime = getFirstVisibleTime();
	    	time.set(visibleTime <= 0? System.currentTimeMillis():visibleTime);
        }
		this.time.set(time);
		this.time.switchTimezone(this.timezone);
		this.time.normalize(true);
		adapter.refresh(this.time, forceLoad, loadingDuration, param, fromNewEvent, isVisible);
	}
	
	public void getHeaderDrawable(){
		adapter.refreshHeader();
	}
	
	/**
	 * Passes a null time and a duration of -1, unlike loadEventsAt, which always passes a
	 * normalized time.
	 */
	public void loadEvents(boolean forceLoad, boolean param){
		adapter.refresh(null, forceLoad, -1L, null, param, false);
	}
	
	/**
	 * Returns the first attached child whose local visible rectangle has a top of 0 or more, or
	 * null when the list has no children.
	 */
	public View getFirstFullyVisibleChild(){
		Rect visibleRect = new Rect();
		int visibleItemCount = getChildCount();
		View child;
		for(int itemIndex = 0; itemIndex < visibleItemCount; itemIndex++){
			child = getChildAt(itemIndex);
			child.getLocalVisibleRect(visibleRect);
	        if(visibleRect.top >= 0){
            	return child;
            }
		}
		return null;
	}
	
	/**
	 * With details shown, a first child showing no more than the adapter's minimum visible height
	 * is skipped for the next position, so a sliver at the top does not set the time. The clock
	 * time of the entry is kept but its date comes from startDay: an entry beginning at 09:30 with
	 * a startDay one day later yields 09:30 on that later day. Returns 0 when no entry is found.
	 */
	public long getFirstVisibleTime(){
		long visibleTime = 0L;
		int firstvisibleTime = getFirstVisiblePosition();
        if(showDetails){
        	View view = getFirstFullyVisibleChild();
            if(view!=null){
            	Rect temp = new Rect();
            	view.getLocalVisibleRect(temp);
            	if(temp.bottom-temp.top<=adapter.getMinVisibleHeight()){
            		firstvisibleTime++;
            	}
            }
        }
        AgendaEntry agendaEntry = adapter.findEntry(firstvisibleTime,false);
        if(agendaEntry == null){
        	visibleTime = 0L;
        }else{
        	ZonedTime entryTime = new ZonedTime(this.timezone);
        	entryTime.set(agendaEntry.begin);
        	int hour = entryTime.hour;
        	int min = entryTime.minute;
	    	int sec = entryTime.second;
	    	entryTime.setJulianDay(agendaEntry.startDay);
	    	entryTime.hour = hour;
	    	entryTime.minute = min;
	    	entryTime.second = sec;
	    	visibleTime = entryTime.normalize(true);
        }
		return visibleTime;
	}
	
	/**
	 * Converts a list position to a position inside its day: with a day starting at 10, position
	 * 13 asks that day's adapter for item 3. Returns 0 when the position belongs to no day.
	 */
	public int getItemOffset(int position){
		DayItem dayItem = adapter.getDayItem(position);
		int offset = 0;
		if(dayItem!=null){
			offset = dayItem.dayAdapter.getItemOffset(position - dayItem.startPosition);
		}
		return offset;
	}
	
	public long getSelectedId() {
	    return this.adapter.getSelectedId();
	}
	
	public void setSelectedId(long albumSelectId) {
	        this.adapter.setSelectedId(albumSelectId);
	}
	
	public void setSelectedItem(Integer itemPosition) {
		adapter.setSelectedItem(itemPosition);
	}
	
	/**
	 * Shifts from the first visible child by position rows, then, if a row is selected, also puts
	 * the selected position plus position at the top.
	 */
	public void scrollBy(int position) {
        scrollToPosition(position);
        int selectedItem = getSelectedItemPosition();
        if (selectedItem != -1) {
            setSelectionFromTop(selectedItem + position, 0);
        }
    }
	
	/**
	 * Carries over the first child's clipped pixels: a visible top of 12 becomes an offset of -12
	 * on the target row, and a top of 0 stays 0. With no children it falls back to the selected
	 * position, and does nothing when nothing is selected.
	 */
	private void scrollToPosition(int position) {
		View itemView = getFirstFullyVisibleChild();
        if (itemView != null) {
        	Rect localVisibleRect = new Rect();
            itemView.getLocalVisibleRect(localVisibleRect);
            setSelectionFromTop(getPositionForView(itemView) + position, localVisibleRect.top > 0 ? -localVisibleRect.top : localVisibleRect.top);
        } else if (getSelectedItemPosition() >= 0) {
            setSelection(getSelectedItemPosition() + position);
        }
    }
	
	public void setShowDetails(boolean isShowDetails) {
		adapter.setShowDetails(isShowDetails);
	}

	/**
	 * Runs startupTask synchronously, then registers refreshTask for time changes in this timezone
	 * and schedules the tick. pause undoes each of these.
	 */
	public void resume() {
		startupTask.run();
		CalendarUtils.setTimeChangesUpdater(handler,refreshTask, this.timezone);
        scheduleTimeUpdate();
        adapter.onResume();
	}

	/**
	 * Cancels both handler tasks before pausing the adapter, so no refresh or tick arrives while
	 * paused, then collapses all marks.
	 */
	public void pause() {
		CalendarUtils.cancelRefresh(handler,refreshTask);
		cancelTimeUpdate();
        adapter.onPause();
        collapseAllMarks();
	}

	public void setHideDeclined(boolean isHideDeclined) {
		adapter.setHideDeclined(isHideDeclined);
	}

	/**
	 * Showing the header also collapses all marks; hiding it leaves them as they are.
	 */
	public void setHeaderShown(boolean show) {
		adapter.setHeaderShown(show);
		if(show){
			collapseAllMarks();
		}
	}
}
