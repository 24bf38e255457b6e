/*
 * Draws a day-long timeline of seconds 0 to 86399 with coloured spans, five labelled ticks and a
 * cursor, and turns touches into cursor moves. The window from windowStart spanning visibleRange
 * seconds is mapped linearly onto the view width, in both drawing and touch handling. Every touch
 * event also goes to a scale detector built with this view. Dragging reports each new cursor
 * second through onPreview, and lifting the finger reports the final second once through onSeek.
 * While cancelled is set, touches do not move the cursor or seek; each new press clears it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import java.util.List;

import pl.welsano.xvms_mobile.PlaybackActivity;

public final class PlaybackTimelineView extends View {
    /**
     * Second of the day under the cursor; setCursor keeps it within 0 to 86399.
     */
    public int cursor;
    public final float density;
    public boolean dragging;
    public boolean eventMode;
    public final Paint paint;
    public Transformer onPreview = new ByteEncoder(4);
    public Transformer onSeek = new ByteEncoder(4);
    /**
     * Pairs of start and end seconds drawn as filled spans.
     */
    public List spans = EmptyList.INSTANCE;
    /**
     * Seconds covered by the full width; the default 86400 shows the whole day.
     */
    public float visibleRange = 86400.0f;
    public boolean cancelled;
    /**
     * Second drawn at the left edge.
     */
    public float windowStart;
    public final ScaleGestureDetector scaleDetector;

    /**
     * Maps a touch x to a second. For example, with width 1000, windowStart 0 and visibleRange
     * 86400, x = 500 gives 43200.
     */
    public final void moveCursorTo(float x) {
        float clampedX = FileIo.clamp(x, 0.0f, getWidth());
        int width = getWidth();
        // Before layout the width can be 0; using at least 1 keeps the division below defined.
        if (width < 1) {
            width = 1;
        }
        setCursor(FileIo.clamp((int) (this.windowStart + ((clampedX / width) * this.visibleRange)), 0, 86399));
        this.onPreview.transform(this.cursor);
    }

    public final int getCursor() {
        return this.cursor;
    }

    public final boolean getDragging() {
        return this.dragging;
    }

    public final boolean getEventMode() {
        return this.eventMode;
    }

    public final Transformer getOnPreview() {
        return this.onPreview;
    }

    public final Transformer getOnSeek() {
        return this.onSeek;
    }

    public final List<Pair> getSpans() {
        return this.spans;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        super.onDraw(canvas);
        int tickCount = 5;
        int divisions = 4;
        // The bar sits 10 dp below the top and ends 28 dp above the bottom, leaving room for the
        // tick labels.
        float top = 10.0f * this.density;
        float bottom = ((float) getHeight()) - (28.0f * this.density);
        this.paint.setColor(-15263977);
        canvas.drawRect(0.0f, top, (float) getWidth(), bottom, this.paint);
        Context context = getContext();
        // Span colour comes from the "playback" preferences under "accent", read on every draw.
        this.paint.setColor(-16777216 | context.getSharedPreferences("playback", Context.MODE_PRIVATE).getInt("accent", -10689870));
        for (Pair pair : (List<Pair>) this.spans) {
            int startSecond = ((Number) pair.first).intValue();
            int endSecond = ((Number) pair.second).intValue();
            // Example: windowStart 3600, visibleRange 7200, width 800 and a span start of 5400
            // give (1800 / 7200) * 800 = 200. Clamping pins spans outside the window to an edge.
            float startX = FileIo.clamp(((((float) startSecond) - this.windowStart) / this.visibleRange) * ((float) getWidth()), 0.0f, (float) getWidth());
            float endX = FileIo.clamp(((((float) endSecond) - this.windowStart) / this.visibleRange) * ((float) getWidth()), 0.0f, (float) getWidth());
            // A span entirely outside the window clamps to one edge on both ends and is skipped
            // here.
            if (endX > startX) {
                float spanTop = (5.0f * this.density) + top;
                if (this.eventMode) {
                    // Events are drawn at least a couple of pixels wide so they stay visible.
                    float maxX = ((float) getWidth());
                    float minEnd = startX + (2.0f * this.density);
                    if (minEnd > maxX) {
                        minEnd = maxX;
                    }
                    endX = Math.max(endX, minEnd);
                }
                canvas.drawRect(startX, spanTop, endX, bottom - (5.0f * this.density), this.paint);
            }
        }
        this.paint.setTextSize(10.0f * getResources().getDisplayMetrics().scaledDensity);
        int tick = 0;
        while (tick < tickCount) {
            // Ticks fall at quarters of the visible range, both edges included. A full-day window
            // labels them 00:00, 06:00, 12:00, 18:00 and 24:00, because the clamp allows 86400 for
            // the last tick.
            int seconds = FileIo.clamp((int) (this.windowStart + ((((float) tick) * this.visibleRange) / (float) divisions)), 0, 86400);
            String label = String.format("%02d:%02d", seconds / 3600, (seconds / 60) % 60);
            float x = (((float) getWidth()) * ((float) tick)) / ((float) divisions);
            this.paint.setColor(Color.GRAY);
            this.paint.setStrokeWidth(this.density);
            canvas.drawLine(x, top, x, bottom, this.paint);
            // The label is centred on its tick, then clamped so it never runs past either side of
            // the view.
            float textX = x - (this.paint.measureText(label) / 2.0f);
            float maxTextX = ((float) getWidth()) - this.paint.measureText(label);
            if (maxTextX < 0.0f) {
                maxTextX = 0.0f;
            }
            canvas.drawText(label, FileIo.clamp(textX, 0.0f, maxTextX), ((float) getHeight()) - (7.0f * this.density), this.paint);
            tick++;
        }
        float cursorX = ((((float) this.cursor) - this.windowStart) / this.visibleRange) * ((float) getWidth());
        // The cursor is drawn only when its second lies inside the visible window.
        if (cursorX >= 0.0f && cursorX <= ((float) getWidth())) {
            this.paint.setColor(Color.WHITE);
            this.paint.setStrokeWidth(2.0f * this.density);
            float knobRadius = 4.0f * this.density;
            canvas.drawLine(cursorX, top - knobRadius, cursorX, bottom + (2.0f * this.density), this.paint);
            canvas.drawCircle(cursorX, top, knobRadius, this.paint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        motionEvent.getClass();
        ViewParent parent = getParent();
        if (parent != null) {
            // Keeps scrolling parents from taking over the gesture while the timeline is dragged.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.cancelled = false;
            this.dragging = true;
        }
        // The scale detector sees every event, including ACTION_UP and ACTION_CANCEL, before the
        // action is handled below.
        this.scaleDetector.onTouchEvent(motionEvent);
        int actionMasked = motionEvent.getActionMasked();
        // ACTION_DOWN and ACTION_MOVE fall through to the single-pointer move at the end. Other
        // actions, such as extra pointers going down or up, are consumed without moving the
        // cursor.
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked != MotionEvent.ACTION_MOVE) {
                    if (actionMasked != MotionEvent.ACTION_CANCEL) {
                        return true;
                    }
                    this.dragging = false;
                    return true;
                }
            } else {
                this.dragging = false;
                // Lifting the finger commits the final position through onSeek. A cancel event
                // only ends dragging.
                if (!this.cancelled) {
                    moveCursorTo(motionEvent.getX());
                    super.performClick();
                    this.onSeek.transform(this.cursor);
                    return true;
                }
                return true;
            }
        }
        // The single-pointer check stops a two-finger pinch from also dragging the cursor.
        if (!this.cancelled && motionEvent.getPointerCount() == 1) {
            moveCursorTo(motionEvent.getX());
        }
        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    public final void setCursor(int second) {
        // Out-of-range seconds are clamped. For example, -5 becomes 0 and 90000 becomes 86399.
        this.cursor = FileIo.clamp(second, 0, 86399);
        invalidate();
    }

    public final void setEventMode(boolean eventMode) {
        this.eventMode = eventMode;
        invalidate();
    }

    public final void setOnPreview(Transformer transformer) {
        // getClass() makes a null transformer fail here with a NullPointerException instead of
        // failing later.
        transformer.getClass();
        this.onPreview = transformer;
    }

    public final void setOnSeek(Transformer transformer) {
        transformer.getClass();
        this.onSeek = transformer;
    }

    public final void setSpans(List<Pair> list) {
        list.getClass();
        this.spans = list;
        invalidate();
    }

    public PlaybackTimelineView(PlaybackActivity playbackActivity) {
        super(playbackActivity);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.density = getResources().getDisplayMetrics().density;
        // The scale listener receives this view, so pinch gestures are handled outside this class.
        this.scaleDetector = new ScaleGestureDetector(playbackActivity, new TimelineScaleListener(0, this));
        setContentDescription("Oś nagrań. Przesuń, aby wybrać czas. Rozsuń palce, aby powiększyć oś.");
        // Being clickable lets the performClick on release be reported as a click.
        setClickable(true);
    }
}
