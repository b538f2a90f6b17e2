/*
 * Keeps its scroll position in the View's scrollX and scrollY. Drags move them through the
 * GestureDetector, flings and the animated refresh run through the Scroller and computeScroll, and
 * every move is clamped by maxX and maxY. onDraw undoes the canvas scroll and places everything in
 * screen coordinates through xOf, timeOf and rowTop. These convert between pixels and times
 * measured from dayStart. Data should be set before refresh, because refresh clamps the vertical
 * scroll by the channel count.
 */
package com.alrebex.hiopennet.tvepg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.model.program.StringTriple;
import com.alrebex.hiopennet.model.program.ValidityWindow;
import com.alrebex.hiopennet.tvepg.data.EpgData;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Programme guide of one day (today 00:00 to 24:00): a time bar on top, a column of channel logos on
 * the left and each channel's programmes in a row, placed by time. The programme on air is marked,
 * as are programmes flagged by a search, and a line shows the current time. The grid scrolls and
 * flings both ways; taps on a channel, a programme or the "Now" button go to the EpgClickListener.
 */
public class EPG extends View {

    /**
     * One hour in milliseconds (3,600,000), the unit that turns time spans into multiples of
     * hourWidth.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private final int channelWidth, rowHeight, margin, padding, timeBarHeight, hourWidth;
    private final int resetSize, resetMargin, nowLineWidth, eventTextSize, timeBarTextSize;
    private final int channelBackground, eventBackground, currentBackground, searchedBackground;
    private final int eventText, timeBarColor, nowLineColor;

    private EpgClickListener clickListener;
    private EpgData epgData;
    /**
     * Local midnight of the day shown. xOf and timeOf measure from it, and refresh recomputes it.
     */
    private long dayStart = startOfToday();

    /** Loaded channel logos by URL, and the Picasso targets (Picasso keeps them only weakly). */
    private final Map<String, Bitmap> logos = new HashMap<>();
    private final Map<String, Target> logoTargets = new HashMap<>();

    public EPG(Context context) {
        this(context, null);
    }

    public EPG(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPG(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = getResources();
        channelWidth = res.getDimensionPixelSize(R.dimen.epg_channel_layout_width);
        rowHeight = res.getDimensionPixelSize(R.dimen.epg_channel_layout_height);
        margin = res.getDimensionPixelSize(R.dimen.epg_channel_layout_margin);
        padding = res.getDimensionPixelSize(R.dimen.epg_channel_layout_padding);
        timeBarHeight = res.getDimensionPixelSize(R.dimen.epg_time_bar_height);
        hourWidth = res.getDimensionPixelSize(R.dimen.epg_hour_width);
        resetSize = res.getDimensionPixelSize(R.dimen.epg_reset_button_size);
        resetMargin = res.getDimensionPixelSize(R.dimen.epg_reset_button_margin);
        nowLineWidth = res.getDimensionPixelSize(R.dimen.epg_time_bar_line_width);
        eventTextSize = res.getDimensionPixelSize(R.dimen.epg_event_layout_text);
        timeBarTextSize = res.getDimensionPixelSize(R.dimen.epg_time_bar_text);
        channelBackground = res.getColor(R.color.epg_channel_layout_background);
        eventBackground = res.getColor(R.color.epg_event_layout_background);
        currentBackground = res.getColor(R.color.epg_event_layout_background_current);
        searchedBackground = res.getColor(R.color.epg_event_layout_background_searched);
        eventText = res.getColor(R.color.epg_event_layout_text);
        timeBarColor = res.getColor(R.color.epg_time_bar);
        nowLineColor = res.getColor(R.color.epg_now_line);
        setBackgroundColor(res.getColor(R.color.epg_background));

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setEPGClickListener(EpgClickListener listener) {
        clickListener = listener;
    }

    public void setEPGData(EpgData data) {
        epgData = data;
    }

    /**
     * Recomputes the day and the scroll bounds, scrolls so the current time is in the middle
     * (animated or at once) and redraws.
     */
    public void refresh(boolean withAnimation) {
        dayStart = startOfToday();
        // Centres now in the programme area. With hourWidth 200, now at 13:30 and a programme area
        // 928 px wide, xOf gives 2700 and the target is 2700 - 464 = 2236, then clamped.
        int targetX = clampX(xOf(System.currentTimeMillis()) - programAreaWidth() / 2);
        // The vertical position is kept but clamped again, since the channel count or the height
        // may have changed.
        int targetY = clampY(getScrollY());
        // Stops any running fling or animation so it cannot keep moving the view after this call.
        scroller.forceFinished(true);
        if (withAnimation) {
            // The animated case lets computeScroll step the Scroller over 600 ms from the current
            // offset.
            scroller.startScroll(getScrollX(), getScrollY(), targetX - getScrollX(), targetY - getScrollY(), 600);
        } else {
            scrollTo(targetX, targetY);
        }
        invalidate();
    }

    /** Drops the channel logos and cancels their loads. */
    public void release() {
        for (Target target : logoTargets.values()) {
            Picasso.with(getContext()).cancelRequest(target);
        }
        logoTargets.clear();
        logos.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the first size is known only now: a refresh before layout could not centre the time
        refresh(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes through the detector. Its onDown returns true, which keeps the rest of
        // the gesture's events coming.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Called by the framework while drawing. Each step scrolls to the Scroller's next position
        // and asks for another frame until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    // ------------------------------------------------------------------ geometry

    private static long startOfToday() {
        // Today in the device's default time zone, with the clock set to 00:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private int programAreaLeft() {
        return channelWidth + margin;
    }

    private int programAreaWidth() {
        return getWidth() - programAreaLeft();
    }

    /** Distance of a time from the start of the day, in pixels of the grid. */
    private int xOf(long time) {
        // Multiplies before dividing in long arithmetic so partial hours keep their share: 13:30
        // with hourWidth 200 gives 13.5 * 200 = 2700. Times before dayStart give negative values.
        return (int) ((time - dayStart) * hourWidth / HOUR);
    }

    private long timeOf(int screenX) {
        // The inverse of xOf for a screen x. At scroll 0 the left edge of the programme area is
        // dayStart, and each further hourWidth pixels adds an hour.
        return dayStart + (long) (screenX - programAreaLeft() + getScrollX()) * HOUR / hourWidth;
    }

    private int rowTop(int channelPosition) {
        // Rows start below the time bar plus one margin and repeat every rowHeight + margin. With
        // bar 40, margin 2 and rows of 60, row 3 starts at 40 + 2 + 3 * 62 = 228 before the scroll
        // is subtracted.
        return timeBarHeight + margin + channelPosition * (rowHeight + margin) - getScrollY();
    }

    private int channelCount() {
        return epgData == null ? 0 : epgData.getChannelCount();
    }

    private int maxX() {
        // The grid is 24 hours wide. A view wider than that gets 0, so it cannot scroll sideways.
        return Math.max(0, 24 * hourWidth - programAreaWidth());
    }

    private int maxY() {
        return Math.max(0, timeBarHeight + margin + channelCount() * (rowHeight + margin) - getHeight());
    }

    private int clampX(int x) {
        return Math.max(0, Math.min(x, maxX()));
    }

    private int clampY(int y) {
        return Math.max(0, Math.min(y, maxY()));
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // draw in screen coordinates; the scroll offsets are applied below by hand
        canvas.translate(getScrollX(), getScrollY());
        if (epgData != null && epgData.hasData()) {
            // The first row that can reach the screen. ScrollY 300, margin 2 and rows of 60 give
            // 298 / 62 = 4, whose top lies at 42 + 248 - 300 = -10, partly under the time bar.
            int first = Math.max(0, (getScrollY() - margin) / (rowHeight + margin));
            for (int pos = first; pos < channelCount() && rowTop(pos) < getHeight(); pos++) {
                drawEvents(canvas, pos);
                drawChannel(canvas, pos);
            }
        }
        drawTimeBar(canvas);
        drawNowLine(canvas);
        drawResetButton(canvas);
        canvas.restore();
    }

    private void drawEvents(Canvas canvas, int pos) {
        // The visible time span of the programme area, used to skip programmes that end before it
        // or start after it.
        long from = timeOf(programAreaLeft()), to = timeOf(getWidth());
        int top = rowTop(pos);
        List<ValidityWindow> events = epgData.getEvents(pos);
        canvas.save();
        canvas.clipRect(programAreaLeft(), timeBarHeight, getWidth(), getHeight());
        paint.setTextSize(eventTextSize);
        for (ValidityWindow event : events) {
            if (event.getEndMillis() <= from || event.getStartMillis() >= to) continue;
            rect.set(programAreaLeft() + xOf(event.getStartMillis()) - getScrollX(), top,
                    programAreaLeft() + xOf(event.getEndMillis()) - getScrollX() - margin, top + rowHeight);
            // Search flag 1 wins over the on-air colour, which wins over the plain background.
            paint.setColor(event.getFlagValue() == 1 ? searchedBackground
                    : event.isWithinWindow() ? currentBackground : eventBackground);
            canvas.drawRect(rect, paint);

            canvas.save();
            canvas.clipRect(rect);
            paint.setColor(eventText);
            // For a programme that started left of the visible area, the title begins at the
            // area's edge instead of off screen.
            int textX = Math.max(rect.left, programAreaLeft()) + padding;
            canvas.drawText(event.getLabel() == null ? "" : event.getLabel(), textX,
                    rect.centerY() + eventTextSize / 3f, paint);
            canvas.restore();
        }
        canvas.restore();
    }

    private void drawChannel(Canvas canvas, int pos) {
        int top = rowTop(pos);
        canvas.save();
        canvas.clipRect(0, timeBarHeight, channelWidth, getHeight());
        rect.set(0, top, channelWidth, top + rowHeight);
        paint.setColor(channelBackground);
        canvas.drawRect(rect, paint);
        Bitmap logo = logo(epgData.getChannel(pos).getFirst());
        if (logo != null) {
            // fit the logo inside the cell, keeping its proportions
            int maxW = channelWidth - 2 * padding, maxH = rowHeight - 2 * padding;
            // Scales to the tighter side. A 150 x 60 cell with padding 5 leaves 140 x 50, so a 200
            // x 100 logo gets min(0.7, 0.5) = 0.5 and is drawn 100 x 50, centred.
            float scale = Math.min((float) maxW / logo.getWidth(), (float) maxH / logo.getHeight());
            int w = (int) (logo.getWidth() * scale), h = (int) (logo.getHeight() * scale);
            rect.set((channelWidth - w) / 2, top + (rowHeight - h) / 2, (channelWidth + w) / 2, top + (rowHeight + h) / 2);
            canvas.drawBitmap(logo, null, rect, paint);
        }
        canvas.restore();
    }

    private void drawTimeBar(Canvas canvas) {
        paint.setColor(timeBarColor);
        canvas.drawRect(0, 0, getWidth(), timeBarHeight, paint);
        canvas.save();
        canvas.clipRect(programAreaLeft(), 0, getWidth(), timeBarHeight);
        paint.setColor(eventText);
        paint.setTextSize(timeBarTextSize);
        long half = HOUR / 2;
        long from = timeOf(programAreaLeft()), to = timeOf(getWidth());
        // Labels every half hour, starting at the last half-hour mark at or before the left edge.
        // A left edge at 02:10 starts at 02:00, since 130 / 30 gives 4 half hours.
        for (long t = dayStart + (from - dayStart) / half * half; t <= to; t += half) {
            int x = programAreaLeft() + xOf(t) - getScrollX();
            canvas.drawText(timeFormat.format(new Date(t)), x + padding, timeBarHeight / 2f + timeBarTextSize / 3f, paint);
        }
        canvas.restore();
    }

    private void drawNowLine(Canvas canvas) {
        int x = programAreaLeft() + xOf(System.currentTimeMillis()) - getScrollX();
        if (x < programAreaLeft() || x > getWidth()) return;
        paint.setColor(nowLineColor);
        canvas.drawRect(x, timeBarHeight, x + nowLineWidth, getHeight(), paint);
    }

    private void drawResetButton(Canvas canvas) {
        float cx = resetCenterX(), cy = resetCenterY();
        paint.setColor(nowLineColor);
        canvas.drawCircle(cx, cy, resetSize / 2f, paint);
        paint.setColor(eventText);
        paint.setTextSize(timeBarTextSize);
        String label = getContext().getString(R.string.epg_now);
        canvas.drawText(label, cx - paint.measureText(label) / 2, cy + timeBarTextSize / 3f, paint);
    }

    private int resetCenterX() {
        return getWidth() - resetMargin - resetSize / 2;
    }

    private int resetCenterY() {
        return getHeight() - resetMargin - resetSize / 2;
    }

    private Bitmap logo(final String url) {
        if (url == null) return null;
        Bitmap bitmap = logos.get(url);
        // A URL is requested only once while its target is stored. Until the bitmap arrives, null
        // is returned and no logo is drawn, and a failed load is not retried until release.
        if (bitmap == null && !logoTargets.containsKey(url)) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap loaded, Picasso.LoadedFrom from) {
                    logos.put(url, loaded);
                    invalidate();
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            logoTargets.put(url, target);
            Picasso.with(getContext()).load(url.replace(" ", "%20")).into(target);
        }
        return bitmap;
    }

    // ------------------------------------------------------------------ touch

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the finger's last move reversed, so adding them makes
            // the content follow the finger. Both axes are clamped.
            scrollTo(clampX(getScrollX() + (int) distanceX), clampY(getScrollY() + (int) distanceY));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because the scroll offset moves opposite to the finger. The
            // fling is bounded to 0..maxX and 0..maxY, then run by computeScroll.
            scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY, 0, maxX(), 0, maxY());
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Without a listener every tap is ignored, the reset button included.
            if (clickListener == null) return true;
            int x = (int) e.getX(), y = (int) e.getY();
            float dx = x - resetCenterX(), dy = y - resetCenterY();
            // Inside the round button when dx² + dy² is at most (resetSize / 2)² = resetSize² / 4.
            // It is checked first, so the button takes taps over the grid beneath it.
            if (dx * dx + dy * dy <= resetSize * resetSize / 4f) {
                clickListener.onRefreshRequested();
                return true;
            }
            int offset = y + getScrollY() - timeBarHeight - margin;
            if (y < timeBarHeight || offset < 0 || epgData == null) return true;
            // Each row owns the margin below it. With rows of 60 and margin 2, offsets 0 to 61 are
            // row 0 and 62 starts row 1.
            int pos = offset / (rowHeight + margin);
            if (pos >= channelCount()) return true;
            StringTriple channel = epgData.getChannel(pos);
            // Taps in the margin between the channel column and the programme area hit neither
            // branch.
            if (x < channelWidth) {
                clickListener.onChannelClicked(pos, channel);
            } else if (x >= programAreaLeft()) {
                long time = timeOf(x);
                List<ValidityWindow> events = epgData.getEvents(pos);
                for (int i = 0; i < events.size(); i++) {
                    // The first programme that starts at or before the tapped time and ends after
                    // it is reported with its index.
                    if (events.get(i).getStartMillis() <= time && time < events.get(i).getEndMillis()) {
                        clickListener.onProgramClicked(pos, i, events.get(i), channel);
                        break;
                    }
                }
            }
            return true;
        }
    }
}
