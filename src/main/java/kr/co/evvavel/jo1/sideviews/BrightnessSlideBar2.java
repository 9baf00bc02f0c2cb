/*
 * A brightness slider for the color picker view that extends the library's BrightnessSlideBar. It
 * reads border and selector attributes from the app's own styleable, paints a black-to-white
 * gradient, and maps the selector position onto the HSV value of the current color. When inflation
 * finishes, the selector starts at the right end, or at a position restored through
 * ColorPickerPreferenceManager when a preference name is set.
 */
package kr.co.evvavel.jo1.sideviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.skydoves.colorpickerview.preference.ColorPickerPreferenceManager;
import com.skydoves.colorpickerview.sliders.AbstractSlider;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

import kr.co.evvavel.jo1.R;

public class BrightnessSlideBar2 extends BrightnessSlideBar {

    public BrightnessSlideBar2(Context context) {
        super(context);
    }

    public BrightnessSlideBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightnessSlideBar2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BrightnessSlideBar2(Context context, AttributeSet attrs, int defStyle, int defResStyle) {
        super(context, attrs, defStyle, defResStyle);
    }

    @Override
    protected void getAttrs(AttributeSet attrs) {
        // Each field keeps its current value when its attribute is absent, and the array is
        // recycled in finally even if a read throws.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BrightnessSlideBar);
        try {
            // styleable indices: 0 = border color, 1 = border size, 2 = selector drawable
            if (typedArray.hasValue(2)) {
                this.selectorDrawable = typedArray.getDrawable(2);
            }
            if (typedArray.hasValue(0)) {
                this.borderColor = typedArray.getColor(0, this.borderColor);
            }
            if (typedArray.hasValue(1)) {
                this.borderSize = typedArray.getInt(1, this.borderSize);
            }
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void updatePaint(@Nullable Paint paint) {

        float[] hsvColor = new float[3];
        Color.colorToHSV(getColor(), hsvColor);
        // With saturation 0 and value 0 the result is black whatever the hue, so the current color
        // does not affect the start of the gradient.
        hsvColor[0] = 1;
        hsvColor[1] = 0;
        hsvColor[2] = 0;

        int start = Color.HSVToColor(hsvColor);
        // Raising value to 1 with saturation still 0 gives white, so the gradient runs from black
        // to white along the diagonal from (0,0) to (width,height).
        hsvColor[2] = 1;
        int end = Color.HSVToColor(hsvColor);

        paint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(), start, end, Shader.TileMode.CLAMP));
    }

    @Override
    public void onInflateFinished() {
        // The rightmost selector x, which corresponds to full brightness, is used as the default
        // when no saved position exists.
        final int xPosition = getMeasuredWidth() - selector.getMeasuredWidth();
        if (getPreferenceName() != null) {
            updateSelectorX(ColorPickerPreferenceManager.getInstance(getContext()).getBrightnessSliderPosition(getPreferenceName(), xPosition));
        } else {
            selector.setX(xPosition);
        }
    }

    @ColorInt
    @Override
    public int assembleColor() {
        float[] hsvColor = new float[3];
        Color.colorToHSV(getColor(), hsvColor);
        // Hue and saturation of the current color are kept and only value is replaced, so red
        // (0,1,1) with a position of 0.5 becomes (0,1,0.5), a darker red.
        hsvColor[2] = selectorPosition;

        return Color.HSVToColor(hsvColor);
    }

    /**
     * An inner slider whose overrides do nothing and whose assembleColor always returns 0.
     */
    class AbstractSlider2 extends AbstractSlider{

        @Override
        protected void getAttrs(@Nullable AttributeSet attrs) {

        }

        @Override
        protected void updatePaint(@Nullable Paint paint) {

        }

        @Override
        public void onInflateFinished() {

        }

        @ColorInt
        @Override
        public int assembleColor() {
            return 0;
        }

        public AbstractSlider2(Context context) {
            super(context);
        }

        public AbstractSlider2(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public AbstractSlider2(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public AbstractSlider2(Context context, AttributeSet attrs, int defStyle, int defResStyle) {
            super(context, attrs, defStyle, defResStyle);
        }

    }
}
