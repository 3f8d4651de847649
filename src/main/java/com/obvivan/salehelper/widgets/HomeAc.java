/*
 * Draws a square score badge: a faint full ring, a dashed white arc that sweeps clockwise from the
 * top, a caption, the score in large bold text and a line holding the second count. setScore
 * stores both numbers and redraws. On the first pre-draw pass a background thread starts. Once the
 * score is positive, it waits 200 ms and then grows the arc 3.6° every 15 ms, posting a redraw
 * each time, until 100 steps complete the circle. Every size is a multiple of the historyscore_tb
 * dimension, with the ring laid out on a 20-unit square.
 */
package com.obvivan.salehelper.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.obvivan.salehelper.manage.R;

public class HomeAc extends View {
	private int redColor = 0x70E93C3D;//主题边框
	private int whiteColor=0xDDFFFFFF;//白色
	private RectF rectf;
    private Paint paint;//文字
    private Paint paintCenter;//中间文字
    private Paint paint_black;//背景
    private Paint paint_white;//扇形
    private int score;//显示分数
    private int currentScore;//现阶段分数
    private int score_text;//显示动画的递增数值
    /**
     * Base length read from resources in init; ring, stroke widths, text sizes and text positions
     * are all multiples of it.
     */
    private float tb;//定长
    /**
     * Written by the animation thread and read by onDraw; it starts at 0 and reaches 360 after 100
     * steps.
     */
    private float arc_y=0;//扇形弧的角度
    
	public HomeAc(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public HomeAc(Context context) {
        super(context);
        init();
    }
	/**
	 * The first value is drawn large in the centre and the second in the bottom line; a positive
	 * score is also what lets the animation thread begin stepping.
	 */
	public void setScore(int score,int currentScore) {
		this.score=score;
		this.currentScore=currentScore;
		invalidate();
	}
	public void init() {
		//尺寸
		tb = getResources().getDimension( R.dimen.historyscore_tb );
		    
		    paintCenter=new Paint();
		    Typeface FontName=	Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		    paintCenter.setTypeface(FontName);
		    paintCenter.setColor(whiteColor);//文字颜色
		    paintCenter.setTextSize(tb*3);//文字大小
		    paintCenter.setTextAlign(Paint.Align.CENTER);//文字对齐方式
		    paintCenter.setStyle(Paint.Style.STROKE);//设置为空心（设置为STROKE使画出来的是镂空的字，为FILL时使填充字）
		    
		    paint=new Paint();//文字
		    paint.setColor(whiteColor);
		    paint.setTextSize(tb*1.5f);
		    paint.setTextAlign(Paint.Align.CENTER);
		    paint.setStyle(Paint.Style.STROKE);
		
		    //设置背景画布
		    paint_black=new Paint();
		    paint_black.setAntiAlias(true);//抗锯齿//用于防止边缘的锯齿
		    paint_black.setColor(redColor);
		    paint_black.setStrokeWidth(tb);//画笔的宽度  圆环的厚度
		    paint_black.setStyle(Paint.Style.STROKE);
		    
		  //设置扇形画布
		    paint_white=new Paint();
		    paint_white.setAntiAlias(true);//抗锯齿//用于防止边缘的锯齿
		    paint_white.setColor(whiteColor);
		    paint_white.setTextSize(tb*6);
		    paint_white.setStrokeWidth(tb*1);//画笔的宽度  圆环的厚度
		    paint_white.setTextAlign(Paint.Align.CENTER);//文字对齐方式
		    paint_white.setStyle(Paint.Style.STROKE);
		    
		    //设置矩形变量
		    rectf=new RectF();
		    // The inset of half a unit keeps the tb-wide stroke, which is centred on the arc's
		    // path, inside a 20-unit square centred at 10tb, where all text is drawn.
		    rectf.set(0.5f*tb,0.5f*tb,19.5f*tb,19.5f*tb);//设置画布，相当于绘图区域
		    
		    ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams((int)(19.5f*tb), (int)(19.5f*tb));
		    setLayoutParams(lp);

		    this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {//开始执行动画
					
					// Constructing ThreadRunnable starts its thread at once.
					new ThreadRunnable();
					// Removing the listener here means only one animation thread is ever created;
					// returning false cancels this drawing pass, and later frames come from the
					// thread's postInvalidate calls.
					HomeAc.this.getViewTreeObserver().removeOnPreDrawListener(this);
					return false;
				}
			});
	}
	
	
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		// A pattern of 4 px on and 6 px off with phase 1 makes the progress arc dashed, while the
		// background ring stays solid.
		PathEffect effects= new DashPathEffect(new float[]{4,6,4,6},1);
	    paint_white.setPathEffect(effects);
	    // Both arcs start at -90°, the top of the circle; the background sweeps 360° and the
	    // progress arc only arc_y degrees.
	    c.drawArc(rectf, -90, 360, false, paint_black);//设置背景
	    c.drawArc(rectf, -90, arc_y, false, paint_white);//设置扇形
	    c.drawText( "我收到的客户",10*tb, 6*tb, paint);
	    c.drawText(score+"", 10*tb,   11*tb, paintCenter);
	    c.drawText( "今日新增"+currentScore+"组", 10*tb, 16*tb, paint);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		float width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		}else{
			paintCenter.setTextSize(tb*3);
			paint.setTextSize(tb*1.5f);
			// Without an exact spec, the 19-unit ring plus one unit of margin on each side, 21tb,
			// plus padding, is used.
			width = rectf.width() + tb*1*2 ;
			width = getPaddingLeft() + width + getPaddingRight();
		}
		float height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		}else{
			paintCenter.setTextSize(tb*3);
			paint.setTextSize(tb*1.5f);
			height = rectf.height() + tb*1*2 ;
			height = getPaddingTop() + height + getPaddingBottom();
		}
		setMeasuredDimension((int) width, (int) height);
	}
	
	
	
	 /**
	  * State 0 is the one-time pause and state 1 the stepping phase.
	  */
	 class  ThreadRunnable  implements  Runnable{   
	      int count;
	      private  int state;
	      private  Thread thread  =  new  Thread( this );
	      public  ThreadRunnable(){     
	          thread.start(); //  这里启动这个线程     
	      }     

	      public  void  run(){   
	          while ( true ){
	        	  // While score is not positive the loop keeps checking without sleeping, so the
	        	  // animation waits for setScore.
	        	  if (score>0) {
	        		  
	        	  switch (state) {
				case 0://休息
					try {
						Thread.sleep( 200 );//首次动画执行之前的停留时间
						// After the single pause, every later pass takes the stepping branch.
						state=1;
					} catch (InterruptedException e) {
					}
					break;
					
				case 1://执行
					try {
						Thread.sleep( 15 );//每次间隔时间时间
						arc_y=arc_y+3.6f ;//每次增加3.6度，100次转满一圈
						score_text++;
						count++;
						// postInvalidate is used because the view may only be invalidated directly
						// from the UI thread.
						HomeAc.this.postInvalidate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
	        	
	              // This break leaves the while loop, not just the switch, so the thread ends
	              // after 100 steps with arc_y at 360.
	              if (count>=100) {//达到终点的x进入静止状态
					break;
				      }
				}
	          }
	      }   
	  }
}
