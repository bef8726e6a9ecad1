package com.prisario.music.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import util.DensityUtil;

/**
 * Music visual effect drawn as a ring around the album disc, driven by visualizer data: spectrum
 * values (setData) or the raw waveform (setWaveData). The effect style is chosen by index
 * (-1 draws nothing): radial bars, a wave line around the disc, or dots. Without data, or while
 * not playing, the ring settles to rest.
 */
public class EffectView extends View {

    private static final int POINTS = 64;
    private static final int DEFAULT_COLOR = 0xffffffff;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = new float[POINTS];
    private int effectIndex = -1;
    private int color = DEFAULT_COLOR;
    private boolean defaultColor = true;
    private boolean playing = true;

    public EffectView(Context context) {
        this(context, null);
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DensityUtil.dp2px(context, 2));
    }

    /** Chooses the effect style by its index; -1 hides the effect. */
    public void setEffectDrawable(int index) {
        effectIndex = index;
        invalidate();
    }

    /** Colour of the effect while the default colour is off. */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /** With true the effect is drawn in its default (white) colour instead of the set colour. */
    public void setEnabledDefaultColor(boolean enabled) {
        defaultColor = enabled;
        invalidate();
    }

    public void setPlayState(boolean playing) {
        this.playing = playing;
        if (!playing) {
            java.util.Arrays.fill(levels, 0);
        }
        invalidate();
    }

    /** Spectrum magnitudes (any positive scale); they are resampled to the ring's points. */
    public void setData(float[] values) {
        if (values == null || values.length == 0 || !playing) {
            return;
        }
        float max = 0;
        for (float v : values) {
            max = Math.max(max, Math.abs(v));
        }
        for (int i = 0; i < POINTS; i++) {
            float v = Math.abs(values[i * values.length / POINTS]);
            levels[i] = max > 0 ? v / max : 0;
        }
        invalidate();
    }

    /** Raw 8-bit waveform (unsigned samples around 128). */
    public void setWaveData(byte[] data) {
        if (data == null || data.length == 0 || !playing) {
            return;
        }
        for (int i = 0; i < POINTS; i++) {
            int sample = (data[i * data.length / POINTS] & 0xff) - 128;
            levels[i] = Math.min(1f, Math.abs(sample) / 128f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (effectIndex < 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy);
        // The disc fills about 72% of the view in effect mode; the ring lives outside it.
        float inner = outer * 0.74f;
        float span = outer - inner;
        paint.setColor(defaultColor ? DEFAULT_COLOR : color);
        int style = effectIndex % 3;
        float previousX = 0;
        float previousY = 0;
        for (int i = 0; i <= POINTS; i++) {
            int index = i % POINTS;
            double angle = 2 * Math.PI * index / POINTS - Math.PI / 2;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float radius = inner + span * levels[index];
            float x = cx + cos * radius;
            float y = cy + sin * radius;
            if (style == 0) {
                if (i < POINTS) {
                    canvas.drawLine(cx + cos * inner, cy + sin * inner, x, y, paint);
                }
            } else if (style == 1) {
                if (i > 0) {
                    canvas.drawLine(previousX, previousY, x, y, paint);
                }
            } else if (i < POINTS) {
                canvas.drawCircle(x, y, paint.getStrokeWidth(), paint);
            }
            previousX = x;
            previousY = y;
        }
    }
}
