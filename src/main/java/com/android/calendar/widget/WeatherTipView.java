/*
 * Floating weather tip added to a parent view, centred on centerX and shifted down by offsetY, and
 * driven by PopupCallback events. onHeightChanged and onClose look up the forecast for the stored
 * key; when one exists they fill the tip and post showTip after 200 ms, otherwise they hide a
 * visible tip. onOffsetChanged shows after 200 ms at offset 0 and hides otherwise. Hiding goes
 * through message 10 on TipHandler, and the animators share the two animating flags with their
 * listener classes.
 */
package com.android.calendar.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.calendar.config.WeatherForecast;
import com.android.calendar.config.WeatherInfoHelper;
import com.draberen.calendar.R;

public class WeatherTipView implements PopupCallback {

    Context context;
    /**
     * Package-visible so the listener classes can change its visibility.
     */
    ViewGroup container;
    private ViewGroup parent;
    private int centerX;
    private int offsetY;
    private ImageView icon;
    private TextView description;
    /**
     * Integer key passed to getForecast, set by onHeightChanged.
     */
    private int weatherCode;
    private WeatherForecast info;
    /**
     * Created on the constructing thread, so that thread needs a Looper and receives every posted
     * show and hide.
     */
    private Handler handler = new TipHandler(this);
    private Runnable showRunnable = new ShowTipRunnable(this);
    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;
    boolean hideAnimating;
    boolean showAnimating;

    public WeatherTipView(Context context, ViewGroup parent, int x, int y, Handler forecastHandler) {
        this.context = context;
        this.parent = parent;
        centerX = x;
        offsetY = y;
        initView();
    }

    @Override
    public void onHeightChanged(int index) {
        weatherCode = index;
        refresh();
        scheduleHide();
    }

    private void refresh() {
        info = WeatherInfoHelper.getInstance().getForecast(context,weatherCode);
        if(info != null) {
            showWeather(info.getIconRes(), info.getTemperatureText(context));
        }
    }

    @Override
    public void onOffsetChanged(int offset) {
        // A pending show is cancelled first, so movement within the 200 ms keeps the tip from
        // appearing.
        handler.removeCallbacks(showRunnable);
        if(offset == 0) {
            int RunnableDelay = 200;
            handler.postDelayed(showRunnable, RunnableDelay);
        } else if(!handler.hasMessages(10)) {
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * Despite the name, a found forecast reschedules a show; only a missing one hides, and only
     * while the tip is visible.
     */
    private void scheduleHide() {
        if(info == null) {
            if(container.getVisibility() == View.VISIBLE && !handler.hasMessages(10)) {
                handler.sendEmptyMessage(10);
            }
        } else {
            int DiaplayDelay = 200;
            handler.removeCallbacks(showRunnable);
            handler.postDelayed(showRunnable, DiaplayDelay);
        }
    }

    private void initView() {
        container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.weatherinfo_tip, parent, false);
        // Starts GONE and becomes visible only through the show animator.
        container.setTranslationY(offsetY);
        container.setVisibility(View.GONE);
        parent.addView(container);
        icon = (ImageView)container.findViewById(R.id.weather_icon);
        description = (TextView)container.findViewById(R.id.weather_description);
        createAnimators();
    }

    private void createAnimators() {
        // Hide shrinks to 80% and fades out in 100 ms; show reverses this in 200 ms.
        PropertyValuesHolder hideScaleX = PropertyValuesHolder.ofFloat("scaleX", 1F, 0.8F);
        PropertyValuesHolder hideScaleY = PropertyValuesHolder.ofFloat("scaleY", 1F, 0.8F);
        PropertyValuesHolder hideAlpha = PropertyValuesHolder.ofFloat("alpha", 1F, 0.0F);
        hideAnimator = ObjectAnimator.ofPropertyValuesHolder(container, hideScaleX, hideScaleY, hideAlpha);
        hideAnimator.setDuration(100L);
        hideAnimator.addListener(new HideAnimatorListener(this));
        PropertyValuesHolder showScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.8F, 1F);
        PropertyValuesHolder showScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.8F, 1F);
        PropertyValuesHolder showAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0F, 1F);
        showAnimator = ObjectAnimator.ofPropertyValuesHolder(container, showScaleX, showScaleY, showAlpha);
        showAnimator.setDuration(200L);
        showAnimator.addListener(new ShowAnimatorListener(this));
    }

    private void showWeather(int icon, String description) {
        this.icon.setImageResource(icon);
        this.description.setText(description);
        // Measured unconstrained, then centred on centerX; for centerX 540 and width 200,
        // translationX is 440.
        int widthspec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), 0);
        int heightspec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), 0);
        container.measure(widthspec, heightspec);
        int width = container.getMeasuredWidth();
        container.setTranslationX(centerX - width / 2);
        container.invalidate();
    }

    final void showTip() {
        // Cancelling a hide runs its end callback, which sets the container GONE, so the
        // visibility check below then starts the show.
        if(!showAnimating && info != null) {
            if(hideAnimating)
                hideAnimator.cancel();
            if(container.getVisibility() != View.VISIBLE)
                showAnimator.start();
        }
    }

    final void hideTip() {
        // Cancelling a running show clears showAnimating through its end callback before the hide
        // starts.
        if(!hideAnimating) {
            if(showAnimating)
                showAnimator.cancel();
            hideAnimator.start();
        }
    }

    @Override
    public void onClose() {
        refresh();
        scheduleHide();
    }
}
