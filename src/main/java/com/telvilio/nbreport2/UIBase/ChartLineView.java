/*
 * Draws a line chart of LineData points spread evenly across the width and scaled between the
 * smallest and largest Value, with a month label and a day label under each point. A one-finger
 * touch records the finger's position and calls invalidate. onDraw then rebuilds the point lists
 * in initDraw and, while the finger is down, SinglePointTouch draws a vertical marker, highlights
 * the nearby point, fills the detail views in parentView and notifies the OnSelectPointChange
 * listener. Lifting the finger hides those detail views, and a second finger cancels the marker.
 * The owner must assign the context field before drawing, because fonts and density are read from
 * it.
 */
package com.telvilio.nbreport2.UIBase;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvilio.nbreport2.Common.ComFun;
import com.telvilio.nbreport2.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChartLineView extends View implements View.OnTouchListener {
    /**
     * True only between a one-finger down and its up; onDraw shows the marker only while it is
     * set.
     */
    boolean isDown = false;

    int eventCount;
    /**
     * x of the first pointer from the latest event; SinglePointTouch clamps it to the first and
     * last point.
     */
    float moveXOfFirst;
    float moveYOfFirst;

    /**
     * Chart data, drawn left to right in array order; fewer than two items draws nothing.
     */
    LineData[] Items;
    OnSelectPointChange OnSelectPointChange;
    /**
     * Must contain the day_* views used by showDayComG and hideDayComG; onTouch skips hiding when
     * it is null.
     */
    public View parentView;

    public Context context;
    public OnSelectPointChange getOnSelectPointChange() {
        return OnSelectPointChange;
    }

    public void setOnSelectPointChange(OnSelectPointChange onTouchLinechange) {
        this.OnSelectPointChange = onTouchLinechange;
    }

    public LineData[] getItems() {
        return Items;
    }

    public void setItems(LineData[] Items) {
        this.Items = Items;
    }

    public ChartLineView(Context context) {
        this(context, null);
        setOnTouchListener( this );
        InitView();
    }

    public ChartLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setOnTouchListener( this );
        InitView();
    }

    public ChartLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitView();
    }

    private void InitView() {
        setOnTouchListener( this );
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        // Stops parent containers, such as a scrolling view, from intercepting the drag, so moves
        // in any direction stay with the chart.
        getParent().requestDisallowInterceptTouchEvent(true);
        return  super.dispatchTouchEvent(event);
    }
    @Override
    public boolean onTouch(View v,MotionEvent event){
        //當event=2表示，現在有兩根手指觸碰到螢幕
        eventCount = event.getPointerCount();
        // Any multi-touch event drops the marker and is consumed.
        if(eventCount!=1){
            isDown = false;
            return true;
        }
        //設定第一指觸碰到螢幕時，他的x、y座標
        moveXOfFirst = event.getX(0);
        // Both coordinates are stored for every one-finger event, moves included, so the marker
        // follows the finger while isDown stays set.
        moveYOfFirst = event.getY(0);

        //表示現在只有一根手指觸碰到螢幕，而且目前是在進行手指按下螢幕
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            isDown = true;
        }
        //表示現在只有一根手指觸碰到螢幕，而且目前是在進行手指離開螢幕
        if(event.getAction() == MotionEvent.ACTION_UP){
            // Lifting the finger ends the marker; the redraw below draws the chart without it.
            isDown = false;
            if(parentView!=null){
                hideDayComG();
            }
        }
        //畫出點
        invalidate();
        // Returning true consumes the whole gesture, so later move and up events keep arriving
        // here.
        return true;
    }
    //onDraw
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // initDraw runs first on every frame because it refills valuePoints, keyPoints and
        // keyPoints2, which SinglePointTouch reads.
        initDraw(canvas);
        //手指按下螢幕的時候才顯示此線
        if(isDown&&eventCount==1){
            //畫出直線
            SinglePointTouch(canvas);
        }
    }
    public int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 5 dip at density 1.5 gives 7.5 +
        // 0.5 = 8 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Rebuilt on every draw: valuePoints holds each item's point on the line, keyPoints the month
     * label origins and keyPoints2 the day label origins, all indexed like Items.
     */
    ArrayList<PointF> valuePoints;
    ArrayList<PointF> keyPoints;
    ArrayList<PointF> keyPoints2;

    private void initDraw(Canvas canvas) {

        // 數據的座標
        valuePoints = new ArrayList<PointF>();
        keyPoints = new ArrayList<PointF>();
        keyPoints2 = new ArrayList<PointF>();
        // The lists are reset before these returns, so with no data SinglePointTouch finds them
        // empty and exits.
        if (Items == null) return;//当items为空时不执行绘图并直接返回
        // A single item is skipped as well, because the x step divides by Items.length - 1.
        if (Items.length <=1) return;//数据少于两个时不执行绘图并直接返回
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Medium.otf");
        Paint paint = new Paint();
        paint.setTypeface(font);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(dip2px(context, 12));

        Paint paintb = new Paint();
        paintb.setTypeface(font);
        paintb.setStyle(Paint.Style.FILL);
        paintb.setAntiAlias(true);
        paintb.setColor(Color.GRAY);
        paintb.setTextSize(dip2px(context, 12));

        int dspheight = 10;
        int dspheight2 = 62;
        // Label rows sit below the plot bottom at the font's full height plus 10 px for months and
        // plus 62 px for days, so the day row falls under the month row.
        float keyTextHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top + dspheight;
        float keyTextHeight2 = paintb.getFontMetrics().bottom - paintb.getFontMetrics().top + dspheight2;
        // 获取数据集中的最大、最小值
        int max = Integer.MIN_VALUE;
        // max and min start at the opposite int extremes so the first item sets both.
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < Items.length; i++) {
            if(max<Items[i].Value){
                max =Items[i].Value;
            }
            if(min>Items[i].Value){
                min =Items[i].Value;
            }
        }
        int width = getWidth();
        int height = getHeight();
        // 获取自身的四个padding值
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // 绘制开始
        if (max > min) {

            // value放大或缩小的倍数
            float multiple = (float) (height - paddingBottom -paddingTop) / (max - min);
            // x轴每个点的步长
            float stepX = (float) (width - paddingLeft - paddingRight) / (Items.length - 1);
            // Example: height 300 with top padding 20 and bottom padding 40 leaves 240 px; values
            // 100 to 500 give multiple 240 / 400 = 0.6, so a value of 300 lands at y = 260 - 200 ×
            // 0.6 = 140. Width 400 with 20 px side padding and 5 items gives stepX = 360 / 4 = 90,
            // so x runs 20, 110, 200, 290, 380.
            for (int i = 0; i < Items.length; i++) {
                float x =paddingLeft + i * stepX;
                float yBottom =height - paddingBottom;
                float cy = yBottom - (Items[i].Value - min) * multiple;
                valuePoints.add(new PointF(x, cy));
                //關鍵字要置中
                float keyWidth = paint.measureText(Items[i].Month);
                // Subtracting half the measured text width centers each label under its point.
                PointF keyPoint = new PointF(x - keyWidth / 2, height-paddingBottom + keyTextHeight);
                keyPoints.add(keyPoint);
                //關鍵字要置中
                float keyWidth2 = paintb.measureText(Items[i].Day);
                PointF keyPoint2 = new PointF(x - keyWidth2 / 2, height-paddingBottom + keyTextHeight2);
                keyPoints2.add(keyPoint2);
            }
        } else {
            // When every value is equal the range is zero, so all points sit on the bottom edge
            // instead of dividing by max - min.
            float stepX = (float) (width - paddingLeft - paddingRight) / (Items.length - 1);
            for (int i = 0; i < Items.length; i++) {
                float x = paddingLeft + i * stepX;
                float cy = height - paddingBottom;
                valuePoints.add(new PointF(x, cy));
                //關鍵字要置中
                float keyWidth = paint.measureText(Items[i].Month);
                PointF keyPoint = new PointF(x - keyWidth / 2, cy + keyTextHeight);
                keyPoints.add(keyPoint);
                //關鍵字要置中
                float keyWidth2 = paintb.measureText(Items[i].Day);
                PointF keyPoint2 = new PointF(x - keyWidth2 / 2, cy + keyTextHeight2);
                keyPoints2.add(keyPoint2);
            }
        }
        // Each pass draws a month label, the point's circle, the segment from the previous point
        // (from the second point on) and the day label.
        for (int i = 0; i < keyPoints.size(); i++) {

            // 画关键字
            canvas.drawText(Items[i].Month, keyPoints.get(i).x, keyPoints.get(i).y, paint);
            canvas.drawCircle(valuePoints.get(i).x, valuePoints.get(i).y, dip2px(context, 5), paintb);
            // 画线
            if(i>0){
                canvas.drawLine(valuePoints.get(i - 1).x, valuePoints.get(i - 1).y, valuePoints.get(i).x, valuePoints.get(i).y, paintb);
            }
            // 画关键字
            canvas.drawText(Items[i].Day, keyPoints2.get(i).x, keyPoints2.get(i).y, paintb);
        }

    }

    private void SinglePointTouch(Canvas canvas) {
        // Any exception thrown while drawing the marker, including from showDayComG, is caught and
        // ignored, so the rest of that highlight is not drawn.
        try {
            Typeface fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Bold.otf");
            Typeface fontBlack = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Black.otf");
            // Empty when initDraw returned early, so no marker is drawn.
            if (valuePoints.size() == 0) {
                return;
            }
            // Clamping keeps the marker on the chart when the finger is in the padding or past
            // either end, so the end points can still be selected.
            if(moveXOfFirst < valuePoints.get(0).x){
                moveXOfFirst = valuePoints.get(0).x;
            }
            if(moveXOfFirst > valuePoints.get(valuePoints.size()-1).x){
                moveXOfFirst = valuePoints.get(valuePoints.size()-1).x;
            }

            Paint paintBold = new Paint();
            paintBold.setTypeface(fontBold);
            paintBold.setStyle(Paint.Style.FILL);
            paintBold.setAntiAlias(true);
            paintBold.setColor(Color.argb(255, 199, 56, 72));
            paintBold.setTextSize(dip2px(context, 12));

            Paint paintDateBold = new Paint();
            paintDateBold.setTypeface(fontBold);
            paintDateBold.setStyle(Paint.Style.FILL);
            paintDateBold.setAntiAlias(true);
            paintDateBold.setColor(Color.argb(255, 199, 56, 72));
            paintDateBold.setTextSize(dip2px(context, 12));

            Paint paintBlack = new Paint();
            paintBlack.setTypeface(fontBlack);
            paintBlack.setStyle(Paint.Style.FILL);
            paintBlack.setAntiAlias(true);
            paintBlack.setColor(Color.argb(255, 199, 56, 72));
            paintBlack.setTextSize(dip2px(context, 30));
            // The marker is a full-height vertical line drawn with paintBlack at the clamped x.
            int height = getHeight();
            // 绘制开始
            canvas.drawLine(moveXOfFirst, 0, moveXOfFirst, height, paintBlack);
            Paint backCircle = new Paint();
            backCircle.setStyle(Paint.Style.FILL);
            backCircle.setAntiAlias(true);
            backCircle.setColor(Color.argb(255, 255, 79, 12));
            for (int i = 0; i < valuePoints.size(); i++) {
                // A point is selected when it lies within 10 px of the marker. If points are less
                // than 20 px apart, more than one can match, and the detail views keep the last
                // match.
                if(Math.abs(valuePoints.get(i).x - moveXOfFirst)<10){
                    String tamt = ComFun.DspMoney(String.valueOf(Items[i].Value));
                    // The matched point is redrawn in orange and its labels in bold red over the
                    // plain ones from initDraw.
                    canvas.drawCircle(valuePoints.get(i).x, valuePoints.get(i).y, dip2px(context, 5), backCircle);
                    //顯示公式G
                    showDayComG(Items[i].Year_Rate_Status != -1, Items[i].Year_Rate,tamt);
                    // 画关键字
                    canvas.drawText(Items[i].Month, keyPoints.get(i).x, keyPoints.get(i).y, paintBold);
                    // 画关键字
                    canvas.drawText(Items[i].Day, keyPoints2.get(i).x, keyPoints2.get(i).y, paintDateBold);

                    // oldvalue keeps the last reported index, so the listener fires only when the
                    // selection moves to another point, not on every redraw while the finger
                    // rests.
                    if(OnSelectPointChange !=null && oldvalue != i) {
                        oldvalue = i;
                        OnSelectPointChange.SelectPointChange(i, Items[i]);
                    }
                }
            }

        }catch(Exception e) {

        }

    }
    /**
     * Starts at Integer.MAX_VALUE, which no index can equal, so the first selection is always
     * reported. It is not reset when the finger lifts, so touching the same point again does not
     * report it a second time.
     */
    int oldvalue=Integer.MAX_VALUE;
    public interface OnSelectPointChange {
        void  SelectPointChange(int position,LineData lineData);
    }
    /**
     * Fills and shows the five day_* views in parentView: str_reduce goes to the year-rate text
     * and tamt to the amount. isup picks the red icon with an up arrow, otherwise the green icon
     * with a down arrow.
     */
    public void showDayComG(boolean isup,String str_reduce,String tamt){
        Resources res = parentView.getResources();
        ImageView iv_day_icon = (ImageView)parentView.findViewById(R.id.day_iv_ComG);
        ImageView iv_day_arrow = (ImageView)parentView.findViewById(R.id.day_iv_arrow);
        TextView tv_day_comg = (TextView)parentView.findViewById(R.id.day_tv_ComG);
        TextView tv_day_year_rate = (TextView)parentView.findViewById(R.id.day_tv_year_rate);
        TextView tv_day_amount = (TextView)parentView.findViewById(R.id.day_tv_amount);
        //年診率
        tv_day_year_rate.setText(str_reduce);
        //銷售金額
        tv_day_amount.setText(tamt);
        tv_day_amount.setTextColor(Color.argb(255, 199, 56, 72));
        if(isup){
            iv_day_icon.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.pic_compg_red));
            iv_day_arrow.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.pic_arrow_up));
        }else{
            iv_day_icon.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.pic_compg_green));
            iv_day_arrow.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.pic_arrow_down));
        }
        iv_day_icon.setVisibility(View.VISIBLE);
        iv_day_arrow.setVisibility(View.VISIBLE);
        tv_day_comg.setVisibility(View.VISIBLE);
        tv_day_year_rate.setVisibility(View.VISIBLE);
        tv_day_amount.setVisibility(View.VISIBLE);
    }
    /**
     * Only sets the same five views invisible; their text and images stay until the next
     * showDayComG.
     */
    public void hideDayComG() {
        ImageView iv_day_icon = (ImageView)parentView.findViewById(R.id.day_iv_ComG);
        ImageView iv_day_arrow = (ImageView)parentView.findViewById(R.id.day_iv_arrow);
        TextView tv_day_comg = (TextView)parentView.findViewById(R.id.day_tv_ComG);
        TextView tv_day_year_rate = (TextView)parentView.findViewById(R.id.day_tv_year_rate);
        TextView tv_day_amount = (TextView)parentView.findViewById(R.id.day_tv_amount);
        iv_day_icon.setVisibility(View.INVISIBLE);
        iv_day_arrow.setVisibility(View.INVISIBLE);
        tv_day_comg.setVisibility(View.INVISIBLE);
        tv_day_year_rate.setVisibility(View.INVISIBLE);
        tv_day_amount.setVisibility(View.INVISIBLE);
    }
    /**
     * Non-static inner class, so new instances need an enclosing ChartLineView, as in chart.new
     * LineData(...).
     */
    public class LineData {
        public String Month;
        public String Day;
        public int Value ;
        public String Year_Rate; //减价率
        public int Year_Rate_Status; //减价率状态 -1 为负
        public LineData(){}
        /**
         * Takes "month/day" text and zero-pads each single-digit part: "3/7" gives Month "03" and
         * Day "07", while "12/25" stays as is. Text without a '/' throws
         * ArrayIndexOutOfBoundsException at s[1]. Year_Rate stays null and Year_Rate_Status stays
         * 0, so showDayComG shows these items as rising.
         */
        public LineData(String str, int value) {
            String[] s=str.split("/");
            if(s[0].length()==1){
                Month= "0"+ str.split("/")[0];
            }else{
                Month= str.split("/")[0];
            }

            if(s[1].length()==1){
                Day= "0"+ str.split("/")[1];
            }else{
                Day= str.split("/")[1];
            }
            Value = value;
        }
        /**
         * Reads a result row: SALE_DATE is formatted by ComFun.DspDate_2, then split and padded
         * like the string constructor, and TAMT becomes Value through ComFun.StringToInt.
         */
        public LineData(HashMap<String,String> rs) {
            String s= ComFun.DspDate_2(rs.get("SALE_DATE"));
            String[] ss=s.split("/");
            if(ss[0].length()==1){
                Month= "0"+ s.split("/")[0];
            }else{
                Month= s.split("/")[0];
            }

            if(ss[1].length()==1){
                Day= "0"+ s.split("/")[1];
            }else{
                Day= s.split("/")[1];
            }

            Value = ComFun.StringToInt(rs.get("TAMT"));
            Year_Rate = rs.get("YEAR_RATE");
            // Integer.parseInt throws NumberFormatException when YEAR_RATE_STATUS is missing or
            // not a whole number, so every row needs it.
            Year_Rate_Status = Integer.parseInt(rs.get("YEAR_RATE_STATUS"));
        }
    }
}
