/*
 * Draws a horizontal bar split into one segment per value, each as wide as its value times the
 * width left after the 2dp gaps between segments. setProportionValue supplies the values and
 * current index and recomputes the total gap width, and setCurrentIndex moves the highlight. draw
 * paints the highlighted segment in the selected colour and the rest in the default colour,
 * rounding the bar's outer ends.
 */
package com.ixvavan.readbook.publics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixvavan.readbook.publics.util.Utils;

/**
 * 描    述：播放进度显示
 */

public class AudioCollectionProgressView extends View {

    //进度
    private double [] values;
    //游标
    private int index=0;

    private Paint paint;
    //默认颜色
    private int color=0xfffbd3c9;
    //选中颜色
    private int colorSelect=0xfffd7150;

    //间隔
    private int space;
    /**
     * Total width of all gaps, (values.length - 1) * space, kept in step with values by
     * setProportionValue.
     */
    private int spaceWidth;

    public AudioCollectionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    public void draw(Canvas canvas) {

        // Nothing is painted for a view without size or before values are set. Example: width 300,
        // space 4 and values {0.5, 0.25, 0.25} give spaceWidth 8 and itemWithd 292, so the
        // segments span 0–146, 150–223 and 227–300. stopX is an int, so each float width is
        // truncated when added.
        if(getHeight()>0 && getWidth()>0 && values!=null && values.length>0) {
            //线头位置
            int startX=0;
            //终点位置
            int stopX=0;
            //控件高度
            int height=getHeight();
            //除去间距的所有宽度
            int itemWithd=getWidth()-spaceWidth;
            // The stroke is as thick as the view, so the line drawn along the bottom edge for
            // middle segments fills the band from height/2 to height, the same band the rounded
            // rects fill.
            if(paint.getStrokeWidth()!=height){
                paint.setStrokeWidth(height);
            }
            //圆角半径
            float radius=height/2;
            for(int i=0;i<values.length;i++){
                //获取值
                float segmentWidth=(float) (itemWithd*values[i]);
                stopX+=segmentWidth;
                //颜色
                if(index==i){
                    paint.setColor(colorSelect);
                }else if(paint.getColor()!=color){
                    paint.setColor(color);
                }
                //圆角
                if(i==0) {
                    // A single segment rounds all four corners; otherwise the first segment rounds
                    // only its left side and the last only its right side.
                    if(values.length>1) {
                        //左边圆角（左上、左下）
                        drawRoundRect(canvas, new float[]{radius, radius, 0, 0, 0, 0, radius, radius}, startX, stopX, height);
                    }else{
                        //四个圆角
                        drawRoundRect(canvas, new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, startX, stopX, height);
                    }
                }else if(i==values.length-1){
                    //圆角=右上、右下角
                    drawRoundRect(canvas,new float[]{0, 0, radius, radius, radius, radius, 0, 0},startX,stopX,height);
                }else{
                    canvas.drawLine(startX, height, stopX, height,paint);
                }
                // The gap is added after each segment so the next one starts space pixels further
                // right.
                stopX+=space;
                startX=stopX;
            }
        }
        super.draw(canvas);
    }

    private void drawRoundRect(Canvas canvas, float [] radii,float startX,float stopX,int height){
        Path  path = new Path();
        RectF rectF = new RectF(startX,height/2, stopX, height);
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    /**
     * 设置播放游标
     * @param index
     */
    public void setCurrentIndex(int index){
        this.index=index;
        this.invalidate();
    }


    /**
     * 设置进度
     * @param values
     * @param currentIndex
     */
    public void setProportionValue(double [] values,int currentIndex){
        this.values=values;
        if(values!=null) {
            index=currentIndex;
            spaceWidth=(values.length-1)*space;
        }
        this.invalidate();
    }

    private void initPaint(){
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        space=Utils.dpToPx(getContext(),2);
    }
}
