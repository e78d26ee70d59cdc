/*
 * Draws a scrolling, zoomable chart of timed readings kept in one static table shared by every
 * instance, over coloured bands for a normal and a high range. Callers fill rows with setData, may
 * compact them with DataSort and reset the window with reDraw, and onDraw repaints from the table.
 * The visible window is the pair record (first row shown) and day (rows across the width), changed
 * by the static setters and the touch handler alike. A one-finger swipe moves the window by one
 * row, a pinch shrinks day down to 3 or grows it up to 30 and the row count, and seekDate jumps to
 * the first row of a given date.
 */
package org.eldaza.revive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Scope extends View
{
		
    public static String ShowString1= "";      //para use
    public static String ShowString2= "";      //para use
	
	public static int h=800,w=1000;
	public static int cnt=0;
	
	/**
	 * Index of the first row drawn; onDraw reads rows record to record+day, plus the row after
	 * each one for the connecting line.
	 */
	public static int record=0; //for record counter
	public static int da1=0;
	public static double da2=0,da3=0,da4=0;
	
	/**
	 * Counts setData calls; it limits scrolling, zooming and seeking, and clearData sets it back
	 * to 0.
	 */
	private static int   log =0;              //max log
	private static int maxNormal=110;
	private static int minNormal=100;
	private static int maxHigh  =180;
	private static int minHigh  =130;
	/**
	 * Number of slots across the width; onDraw divides the width and the text size by it, so it
	 * must stay above zero.
	 */
	private static int day=30;        //1-30 day
	private static int date=0;
	private static int Size=50;        //text size
	private static int Lang=0;
	private static int mgdl=0;         //0 = mg/dl, otherwise mmol
	/**
	 * When 1, onDraw keeps the 600 top even for short windows; reDraw sets it and any two-finger
	 * move clears it.
	 */
	private static int isMax=1;        //show max scale
	
	private static int[][] scope=new int[501][8];  //[0] data, [1] min,[2] hour, [3]date ,[4]month,[5]year,[6]status,[7]key
	private static int drawCnt=0;
	private static int[] showdata=new int[]{1,1,1,1,1};
	private static int drawYear;
	private static int drawMonth;
	private static int drawDate;
	private static int drawHour;
	private static int drawMin;
	private static int drawData1;
	private static int drawData2;
	private static int drawStatus;
    private Paint mPaint=new Paint();
    
    ShapeDrawable sd1;
    private Paint p1,p2,p3,p4;
    private int sw=0;
    private int sg=0;
    private float wg=0;
    private float hg=0;
    private float x1=0,y1=0,x2=0,y2=0;
    
    /**
     * max is the reading mapped to the top edge; min is subtracted before scaling and stays 0 in
     * this class.
     */
    private float max=600,min=0;
    private float hh=0,ww=0;
    
    private static String seekDate="";
    private static int dateYear;
    private static int dateMonth;
    private static int dateDay;
    private static int Mm=0,Dd=0;
        
    private int mCurrX;
    private int mCurrY;
    private int mLastX;
    private int mLastY;
    private int touchX=0;
    private int mode;

    private static int touch = 0;    // 兩指中心所在的資料位置
    private static int rectmp = 0;  // 前一次圖表放大縮小說需要的參數 紀錄圖表開始
    private float oldDist;//兩指原始距離
    private float newDist;//兩指變換後的距離
    
    public Scope(Context context,AttributeSet  attrs)
    {
    	 super(context, attrs);
    	 mPaint.setAntiAlias(true);
         p1=new Paint();
         p1.setAntiAlias(true);
         p2=new Paint();
         p2.setAntiAlias(true);
         p3=new Paint();
         p3.setAntiAlias(true);
         p4=new Paint();
         p4.setAntiAlias(true);
         
        p1.setStrokeWidth(3);
        p2.setStrokeWidth(3);
        p3.setStrokeWidth(3);
        p4.setStrokeWidth(10);
        p1.setColor(Color.YELLOW);         
        p2.setColor(Color.GREEN);         
        p3.setColor(Color.RED);         
        p4.setColor(Color.YELLOW);         
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	super.onDraw(canvas);

        // tmp collects the largest reading in the window, tX is the slot width as a float, tY the
        // pixels per reading unit.
        float tmp=0,xx,tX,tY;
        
        // Below 30 days, the scale is chosen from the largest value in the rows drawn. Above
        // 450 gives 600, above 300 gives 500, otherwise 450.
        if(day<30)
        {
            for(int x=0;x<=day;x++)
            {
            	if(scope[record+x][0]>tmp)
            		tmp=scope[record+x][0];
            }
            if(tmp>450)
            	max=600;
            else if(tmp>300)
            	max=500;
            else max=450;
        }
        else
        	max=600;
    	
        if(isMax==1)
            max=600;
        
    	this.hh = canvas.getHeight();
    	this.ww =canvas.getWidth();
    	this.hg =this.hh-10;  
    	this.wg =this.ww-10;  
        this.sg=(int)this.hg/3;         	     
        // With a canvas width of 1010, wg is 1000; at day 10 each slot is 100 px, and xx (half a
        // slot) centres points at 50, 150, 250 and so on.
        tX=this.wg/day;
        this.sw=(int)(this.wg/day);
        // Example: height 1200 and max 600 give tY 2, so a reading of 110 is drawn at y = 1200 -
        // 220 = 980.
        tY=this.hh/max;
 

        mPaint.setColor(Color.GRAY); 
        mPaint.setTextSize(30);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(Color.DKGRAY); //黑
        // Dark grey backdrop, then a white panel inset 5 px from the left and bottom so the grey
        // shows as a border.
        canvas.drawRect(0, 0, ww, hh, mPaint);                            
        mPaint.setColor(Color.WHITE); //白                
        canvas.drawRect(5, 0, ww, hh-5, mPaint);                                    
                                    
        mPaint.setTextSize(Size-day-10);         
        mPaint.setColor(Color.parseColor("#EFFFCC"));
        // Normal band between minNormal and maxNormal, each mapped to y as hh minus the value
        // times tY, with both limits written at the left edge.
        canvas.drawRect(5, hh-(maxNormal-min)*tY, ww, hh-(minNormal-min)*tY , mPaint);
        mPaint.setColor(Color.GRAY);         
    	canvas.drawText(String.valueOf(maxNormal),10,hh-(maxNormal-min)*tY,mPaint);    	
    	canvas.drawText(String.valueOf(minNormal),10,hh-(minNormal-min)*tY,mPaint);            
 
        mPaint.setColor(Color.parseColor("#FED3F2"));
        // Same mapping for the high band; it is drawn after the normal band, so it covers it where
        // the two overlap.
        canvas.drawRect(5, hh-(maxHigh-min)*tY, ww, hh-(minHigh-min)*tY , mPaint);
        mPaint.setColor(Color.GRAY);         
    	canvas.drawText(String.valueOf(maxHigh),10,hh-(maxHigh-min)*tY,mPaint);    	
    	canvas.drawText(String.valueOf(minHigh),10,hh-(minHigh-min)*tY,mPaint);  
            	
        mPaint.setTextSize(Size-day);
        mPaint.setColor(Color.GRAY);
        y1=50;
        y2=hg-30;
        // Vertical grid lines start 10 px past the first slot edge and step by the integer slot
        // width sw, from y 50 to hg-30.
        for(int i=sw+10;i<=wg;i+=sw)
        {
       		canvas.drawLine(i, y1, i, y2, mPaint);
        }         
        
        xx=tX/2;            
    	
        int tt=5;          // gap          
        mPaint.setColor(Color.DKGRAY); 
        mPaint.setTextSize(Size-day);
        mPaint.setStrokeWidth(10);
        
        // A seek text replaces the scale label; otherwise the top value is printed in mg/dl, or
        // divided by 18 for mmol when mgdl is not 0.
        if(seekDate!=null && !seekDate.equals("")) {
        	canvas.drawText("血糖值->"+seekDate,tt,40,mPaint);
        }
        else if(mgdl==0)
        {
	        canvas.drawText(String.valueOf((int)max)+" mg/dl",tt,50,mPaint);                
        }
        else
        {
        	canvas.drawText(String.format("%.01f", max/18)+" mmol/M",tt,50,mPaint);            	
        }
           
        // Nothing is plotted until at least one row has been set.
        if(log>0)
        {
            for(int x=0;x<=day;x++)
            {
                drawYear=scope[record+x][5];                            
                drawMonth=scope[record+x][4];                            
                drawDate=scope[record+x][3];                            
                drawHour=scope[record+x][2];                            
                drawMin=scope[record+x][1];                            
                drawStatus=scope[record+x][6];                            
                              
                drawData1=scope[record+x][0];                            
                // The segment to the next row is drawn only when that reading is above zero, so
                // the line breaks at empty rows.
                drawData2=scope[record+x+1][0];                                        
                // Zero readings are skipped entirely: no dot and no labels.
                if(drawData1>0)
                {
                    mPaint.setColor(getResources().getColor(R.color.orange));                         
                    if(drawData2>0)
                    	canvas.drawLine(x*tX+xx,hh-(drawData1-min)*tY,(x+1)*tX+xx,hh-(drawData2-min)*tY, mPaint);
                    // Dot colour by status: 0 green, 1 red, 2 blue, above 2 brown, and a negative
                    // status gets no dot. The radius shrinks as day grows: 15-10=5 at day 30 and
                    // 14 at day 3.
                    if(drawStatus==0)                       
                    {                                                
                        mPaint.setColor(Color.GREEN);                          
                        canvas.drawCircle(x*tX+xx, hh-(drawData1-min)*tY, 15-(day/3), mPaint);                           
                    }
                    else if(drawStatus==1) 
                    {                                                
                        mPaint.setColor(Color.RED);                 
                        canvas.drawCircle(x*tX+xx, hh-(drawData1-min)*tY, 15-(day/3), mPaint);                          
                    }
                    else if(drawStatus==2)
                    {                                               
                        mPaint.setColor(Color.BLUE);                 
                        canvas.drawCircle(x*tX+xx, hh-(drawData1-min)*tY, 15-(day/3), mPaint);                          
                    }  
                    else if(drawStatus>2)
                    {                                                
                        mPaint.setColor(getResources().getColor(R.color.brown));                 
                        canvas.drawCircle(x*tX+xx, hh-(drawData1-min)*tY, 15-(day/3), mPaint);                          
                    }  
                         
                    // Date, time and value labels are drawn only when ten or fewer rows share the
                    // width.
                    if(day<=10)                            
                    {
                        float ty1=(hh-(drawData1-min)*tY);
                        mPaint.setTextSize(Size-day);
                        // Readings in the top 30% of the scale (above 420 when max is 600) sit
                        // near the top edge, so their year, date and time go below the dot and the
                        // value above it. Lower readings get the reverse layout. Any status other
                        // than 0, 1 or 2 colours the value brown.
                        if(drawData1>max*0.7)
                        {
                            mPaint.setColor(Color.GRAY);                                
                            canvas.drawText(String.valueOf(drawYear),x*tX+xx-20,ty1+30,mPaint);              
                            canvas.drawText(drawMonth+"/"+drawDate,x*tX+xx-20,Size+20+ty1,mPaint);
                            canvas.drawText(drawHour+":"+drawMin,x*tX+xx-20, Size+50+ty1,mPaint);
                            if(drawStatus==0)                               
                            {
                                mPaint.setColor(Color.GREEN);                                    
                            }
                            else if(drawStatus==1) 
                            {                                              
                                mPaint.setColor(Color.RED);                                   
                            }
                            else if(drawStatus==2)
                            {                        
                                mPaint.setColor(Color.BLUE);                        
                            }
                            else   
                            {                        
                                mPaint.setColor(getResources().getColor(R.color.brown));                        
                            }
                            // In mmol mode the reading is divided by 18 and shown to one decimal
                            // in brackets, so 126 shows as (7.0).
                            if(mgdl==0)
                            	canvas.drawText(String.valueOf(drawData1),x*tX+xx-20,ty1-20,mPaint); 
                            else
                            	canvas.drawText("("+String.format("%.01f", (float)drawData1/18)+")",x*tX+xx-20,ty1-20,mPaint); 
                        }
                        else
                        {
                            mPaint.setColor(Color.GRAY);
                            canvas.drawText(String.valueOf(drawYear),x*tX+xx-20,ty1-(Size+50),mPaint);
                            canvas.drawText(drawMonth+"/"+drawDate,x*tX+xx-20,ty1-(Size+20),mPaint);
                            canvas.drawText(drawHour+":"+drawMin,x*tX+xx-20,ty1-30,mPaint);
                            if(drawStatus==0)                               
                            {
                                mPaint.setColor(Color.GREEN);                                    
                            }
                            else if(drawStatus==1) 
                            {                                              
                                mPaint.setColor(Color.RED);                                   
                            }
                            else if(drawStatus==2)
                            {                        
                                mPaint.setColor(Color.BLUE);                        
                            }
                            else                             
                            {                        
                                mPaint.setColor(getResources().getColor(R.color.brown));                        
                            }
                            if(mgdl==0)
                            	canvas.drawText(String.valueOf(drawData1),x*tX+xx-20,ty1+40,mPaint); 
                            else
                            	canvas.drawText("("+String.format("%.01f", (float)drawData1/18)+")",x*tX+xx-20,ty1+40,mPaint); 
                        }
                    }
                }
            }
        }         	
           
    }

    /**
     * Plays the default notification sound when scrolling reaches either end of the rows; any
     * failure is printed and ignored.
     */
    private void Alert()
    {
        try {              
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        	Ringtone r = RingtoneManager.getRingtone(getContext().getApplicationContext(), notification);                 
            r.play();                                            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void ShowRecord(int rec)
    {    
    	drawCnt=0;              
    }
    
    @Override    
    public boolean dispatchTouchEvent(MotionEvent event)
    {    
    	return super.dispatchTouchEvent(event);
    } 
    
    /**
     * Returns true for every event so this view receives the whole gesture, and invalidates after
     * each one so the chart repaints with the new window.
     */
    @Override    
    public boolean onTouchEvent(MotionEvent event) 
    {         
        mCurrX = (int)event.getX();          
        mCurrY = (int)event.getY();          
        switch (event.getAction()& MotionEvent.ACTION_MASK) 
        {                         
            case MotionEvent.ACTION_DOWN: 
            	// Down stores the start x that later moves are compared against.
            	mode=event.getPointerCount(); 
	            touchX=mCurrX;
                break;                          
            case MotionEvent.ACTION_MOVE:                                  
            	mode=event.getPointerCount();             
    			mLastX=mCurrX;                 
	    		if(mode==1)
	    		{                     
					// A move left to under 90% of the reference x shows the next row. From 500, a
					// move to 440 advances record by one and makes 440 the new reference, so the
					// next step needs x under 396.
					if (mLastX < touchX*0.9)
					{        
		                //Show Next
			        	ShowString1 = "next";   
			        	// Advances only while there are more rows than day and the window end
			        	// stays inside log; reaching record log-day, the last full window, plays
			        	// Alert.
			        	if((log - day)>0 && (record+day)<log)
			        	{
			        		record++;
			        		Mm=0;Dd=0;
			        		if(record==log-day) Alert();
			        	}
		                seekDate="";
						touchX = mLastX;                        
		                                         
		            }                         
					else if (mLastX > touchX*1.1)                        
					{         
						ShowString1 = "priview";                        
		            	if((log - day)>0 && record>0)
		            	{
		            		record--;
		            		Mm=0;Dd=0;
		            		if(record == 0) Alert();
		            	}
		            	seekDate="";
						touchX = mLastX;
		            }             
	    		}                         
	    		else  
	    		{ 
	    			this.isMax=0;
	    			float newDist = spacing(event);                        
	    			// rec is the row under the finger midpoint captured at pointer-down and
	    			// becomes the window centre. For example, rectmp 20 and touch 3 give 23;
	    			// spreading to day 9 sets record to 23-4 = 19, which is then clamped to
	    			// log-day and to 0.
	    			int rec = rectmp + touch;                                    
	    			if(newDist>oldDist*1.1)
	    			{ //当前距离大于原始距离时，设置为放大                            
	    				if(this.day>3)
	    				{ 
	                        this.day--;
	            			Mm=0;Dd=0;
	                        this.record = rec - (this.day / 2);
	                        if(record+day>log)
	                            this.record=log-day;
	                        if(this.record<0) this.record=0;
	    				} 
	    				oldDist = newDist;                            
	    			} 
	    			else if(newDist < oldDist*0.9) 
	    			{ //当前距离小于原始距离时，设置为缩小
	    				// Pinching in widens the window by one row, up to 30 rows and never past
	    				// log.
	    				if((this.day<log) && (this.day<30))
	    				{
	                        this.day++;
	                        this.record = rec - (this.day / 2);
	                        if(record+day>log)
	                            this.record=log-day;
	                        if(this.record<0) this.record=0;
	    				}

	                    Mm=0;Dd=0;
	                    oldDist = newDist; 
	    			}
	    			
	            	seekDate="";
	    		}                         
                break;                          
            case MotionEvent.ACTION_UP:                               
                mode = 0;                      
                break;                          
            // The second finger stores the starting spread and turns the finger midpoint into a
            // slot index, together with the current record, for ACTION_MOVE to use. Width 1000,
            // day 10 and midpoint 350 give slot 3.
            case MotionEvent.ACTION_POINTER_DOWN: 
			
				oldDist = spacing(event);//两点按下时的距离                           
				float slotWidth = ww / this.day;
				touch = (int) (zoom(event)/slotWidth);
			
			rectmp = this.record;                        
        	break;                        
        	default:                		
        	break;                             
        }                   
        this.invalidate();                      
        return true;       
    } 

    /** 测量距离 */              
    private float spacing(MotionEvent event) 
    {                
	    // Straight-line distance between the first two pointers; it is only reached while at least
	    // two are down.
	    float x = event.getX(0) - event.getX(1); 
	    float y = event.getY(0) - event.getY(1);              
	    return (float) Math.sqrt(x * x + y * y);                  
    } 

    /**
     * Midpoint x of the first two pointers, truncated to ints and halved with integer division, so
     * 301 and 400 give 350.
     */
    private int zoom(MotionEvent event) 
    {           
    	int a = (int)event.getX(0);   
    	int b = (int)event.getX(1); 
    	a += b;          
    	return a / 2;                
    } 
     
    /**
     * Zeroes the rows and log so the next setData counts from 1; day and record keep their values
     * until setData or reDraw changes them.
     */
    public static void clearData()
    {            
    	log=0;
        for(int i=0;i<500;i++)
        {
            scope[i][0]=0;
            scope[i][1]=0;
            scope[i][2]=0;
            scope[i][3]=0;
            scope[i][4]=0;
            scope[i][5]=0;
            scope[i][6]=0;
            scope[i][7]=0;
        }             
    }

    /**
     * Packs every row with a reading above zero into a new table from index 0, walking from 500
     * down, so the stored order is reversed: rows 0, 1, 2 become 2, 1, 0. Rows with zero readings
     * drop out, and log is left unchanged.
     */
    public static void DataSort()
    {
    	int a=0;
    	int[][] tmp = new int[501][8];
        for(int i=500;i>=0;i--)
        {
            if(scope[i][0]>0)
            {
            	tmp[a][0]=scope[i][0];
            	tmp[a][1]=scope[i][1];
            	tmp[a][2]=scope[i][2];
            	tmp[a][3]=scope[i][3];
            	tmp[a][4]=scope[i][4];
            	tmp[a][5]=scope[i][5];
            	tmp[a][6]=scope[i][6];
            	tmp[a][7]=scope[i][7];
            	a++;
            }
        }
        // Replaces the shared table reference, so every instance draws the new order.
        scope = tmp;
    }

    public static void reDraw()
    {
        // Restart at the first record with the fixed 600 scale. With no records logged, day keeps
        // its last value, as onDraw divides by it.
        record=0;
        isMax=1;
        if(log>30) 
        	day=30;
        else if(log>0)
        	day=log;
    }
    
    /**
     * Writes one row at the caller's index. Writing the same index twice still adds one to log,
     * and day follows log up to 30.
     */
    public static void setData(int index , int key, int data,int min,int hour,int date,int month,int year,int stat)
    {     	    	
    	scope[index][0]=data;
    	scope[index][1]=min;
    	scope[index][2]=hour;
    	scope[index][3]=date;
    	scope[index][4]=month;
    	scope[index][5]=year;
    	scope[index][6]=stat;
    	scope[index][7]=key;
    	log++;
        if(log>30) 
        	day=30;
        else 
        	day=log;
    }

    /**
     * high1 and low1 bound the high band, and high2 and low2 bound the normal band; size sets the
     * base text size and mg picks the unit.
     */
    public static void setSetting(int lang,int high1,int low1,int high2,int low2,int size,int mg)
    {     	    	    	
    	Lang=lang;
    	maxHigh=high1;
    	minHigh=low1;
    	maxNormal=high2;
    	minNormal=low2;
    	Size=size;
    	mgdl=mg;
    }

    public static void showData(int cc,int d1)
    {   
    	showdata[cc]=d1;
    }
    
    public static void seekDate(String d , int yy, int mm, int dd)
    {
    	dateYear=yy;
    	dateMonth=mm;
    	dateDay=dd;
    	seekDate=d;
    	int rec = SeekRecord();
    	// A found row (0 or more) shows that single record. Otherwise the message is appended to
    	// the text drawn in the header.
    	if(rec>=0)
    	{
    		day=1;
    		record=rec;
    	}
    	else
    	{
    		seekDate+="->沒有資料...!";
    	}
    }
    
    private static int SeekRecord()
    {
    	// Only indexes below log are searched, so the match depends on rows having been packed
    	// from 0, as setData in order or DataSort leaves them.
    	int seekCnt=-1;
    	drawCnt=0;
    	// The first row, in DataSort's order, on the picked date; -1 when there is none.
    	for(int i=0;i<log && seekCnt<0;i++)
    	{
    		if(scope[i][3]==dateDay && scope[i][4]==dateMonth && scope[i][5]==dateYear)
    			seekCnt=i;
    	}
    	return seekCnt;
    }

}
