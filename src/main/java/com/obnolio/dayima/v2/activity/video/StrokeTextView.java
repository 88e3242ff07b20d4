package com.obnolio.dayima.v2.activity.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;

/**
 * Text drawn twice. A detached TextView built from the same attributes paints a 1 dp bold outline
 * in 0xff333333, and this view fills the text over it. Because the outline view is not in the
 * hierarchy, its text, measure and layout are driven by hand here.
 */
public class StrokeTextView extends AppCompatTextView {
    private TextView strokeLayer;

    public StrokeTextView(Context context){
        this(context,null);
    }

    public StrokeTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        strokeLayer = new TextView(context, attrs);
        configureStroke();
    }

    private void configureStroke(){
        TextPaint paint = strokeLayer.getPaint();
        paint.setStrokeWidth(MiscUtils.dpToPx(1));
        paint.setStyle(Paint.Style.STROKE);
        paint.setFakeBoldText(true);
        strokeLayer.setTextColor(0xff333333);
        strokeLayer.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeLayer.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence text = strokeLayer.getText();
        // The outline copies the text whenever it differs, and a redraw is posted so both layers
        // match.
        if(text == null || !text.equals(getText())) {
            strokeLayer.setText(getText());
            postInvalidate();
        }
        strokeLayer.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeLayer.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first so the fill covers its inner half.
        strokeLayer.draw(canvas);
        super.onDraw(canvas);
    }
}
