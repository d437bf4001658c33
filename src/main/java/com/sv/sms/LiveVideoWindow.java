/*
 * Displays a live camera stream and forwards pan, tilt and zoom commands to a VSCTechnoYenStream.
 * initialize builds the connection string and connects on a new thread, passing this window to the
 * stream. newFrameRecvd decodes each frame, requests a redraw and waits until onDraw has painted
 * it, scaled and flipped, into an off-screen bitmap that is then copied to the screen. A 10-second
 * timer on ReconnecthHandler is restarted on every newFrameRecvd call and, when it fires,
 * reconnects. onSizeChanged creates the off-screen bitmap, which onDraw needs before it can paint
 * a frame.
 */
package com.sv.sms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

// LiveVideoWindow
public class LiveVideoWindow extends View {
	/**
	 * Horizontal travel in pixels above which a touch counts as a swipe and is ignored. For
	 * example, down at 100 and up at 160 gives 60, so nothing toggles.
	 */
	static final int MIN_DISTANCE = 50;
	private float
		downX;
	private float
		upX;
		
	/**
	 * Off-screen buffer made in onSizeChanged; onDraw paints each new frame into it, so a redraw
	 * without a new frame repaints the last one.
	 */
	private Canvas savedCanvas = null;
	private Bitmap savedBitmap = null;
	
	SMSAndroidClientApplication	application = null;
	svServerStreamInfo			streamInfo;
	long						lastTouchTime = 0;
	Boolean						fullScreen = false;
	String						connectionString = "";
	int							videoWindowIndex = 0;
	VSCTechnoYenStream			videoCapture = null;
	Bitmap						currentBitmap = null;
	/**
	 * Handshake flag: newFrameRecvd clears it for each new bitmap and polls it, and onDraw sets it
	 * once the bitmap is painted.
	 */
	volatile boolean			displayDone = false;
	int 						viewWidth = 0, viewHeight = 0;
	volatile boolean			reconnecting = false; 
	/**
	 * True until initialize and again after close; onDraw draws nothing while it is set.
	 */
	volatile boolean			disconnected = true;
	/**
	 * When false, the timer still fires but reconnectToCamera skips the reconnect.
	 */
	boolean						continueRecvFrame = true;	
	Rect						bitmapRect = null;
	
	RelativeLayout.LayoutParams	layoutParams;
	int							displayWidth = 0, displayHeight = 0;
	int							origWidth = 0, origHeight = 0;
	/**
	 * Top margin of the centred picture, used in the invalidate rectangle and to decide whether
	 * the title is drawn.
	 */
	int							videoY = 0;
	boolean						prevEventComplete = true;
	Paint						paint = null;
	Matrix						matrix = null;
	
	Context	context = null;
	
    private ReconnecthHandler		mReConnHandler = new ReconnecthHandler();
    private InvalidateHandler		mInvalidateHandler = new InvalidateHandler();
    
	/**
	 * Runs when the timer fires and always reschedules itself, so it repeats every 10 s until
	 * newFrameRecvd pushes the timer back.
	 */
	public void reconnectToCamera() {
		if(continueRecvFrame) {
			reconnecting = true;
			videoCapture.disconnect();	
			postInvalidate();
			Thread thread = new Thread() {
				public void run() {				
					videoCapture.connectToCamera(application.m_u_userName, connectionString, LiveVideoWindow.this, fullScreen);
				}
			};
			thread.start();
		}
		mReConnHandler.sleep(10000);				
	}
	MainActivity	parent;
	public LiveVideoWindow(Context context, int vwIndex, MainActivity parent) {		
		super(context);
		this.context = context;
		setBackgroundColor(0xFFFFFF);
		setWillNotDraw(false);
		this.parent = parent;
		videoWindowIndex = vwIndex;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setDrawingCacheEnabled(true);
		
		matrix = new Matrix();
	}
	public void initialize(SMSAndroidClientApplication app, svServerStreamInfo streamInfo) {		
		this.application = app; 
		this.streamInfo = streamInfo;
		
		if(videoCapture == null) {
			videoCapture = new VSCTechnoYenStream();
		} else {
			videoCapture.disconnect();
		}		
		connectionString = app.m_u_ipAddress+":"+streamInfo.m_c_channelID+":"+app.m_i_portNumber;
		Thread thread = new Thread() {
			public void run() {				
				videoCapture.connectToCamera(application.m_u_userName, connectionString, LiveVideoWindow.this, fullScreen);
			}
		};
		thread.start();
		disconnected = false;
	}
	protected void onDraw(Canvas canvas) {
		if(disconnected) {
			return;
		}		
		if(!reconnecting) { 
			paint.setColor(Color.BLUE);
			if(!displayDone && currentBitmap != null) {				
				// Example: a 640x360 frame in a 320-wide view gives ratio 1.78, height 180 and
				// scaleX 0.5; viewHeight is 240, so topPadding is 30.
				double ratio = origWidth; ratio /= origHeight;
				double hd = viewWidth;
				int	height = (int)(hd / ratio);
				
				int	topPadding = (viewHeight - height) / 2;
				float scaleX = (float) viewWidth / origWidth;
				
				// flip vertically and shift back into the visible area
				matrix.setScale(1.0f * scaleX, scaleX * -1.0f);
				// With that example the negative scale puts rows at -180..0, and translating by
				// 210 moves them to 30..210.
				matrix.postTranslate(0, topPadding + height);
				
				// The title is drawn straight onto the screen canvas, only with a new frame and
				// only when the picture leaves a top margin.
				if(fullScreen && videoY > 0) {
					paint.setTextSize(12);
					paint.setColor(Color.BLACK);
					canvas.drawText(streamInfo.m_c_channelName+"[ "+streamInfo.m_c_channelDescr+" ]", 10, 15, paint);
				}
				savedCanvas.drawBitmap(currentBitmap, matrix, paint);
				displayDone = true;
			}
			canvas.drawBitmap(savedBitmap, bitmapRect, bitmapRect, null);
			
		} else {
			paint.setTextSize(12);
			paint.setColor(Color.WHITE);
			canvas.drawText("Reconnecting....", 10, 15, paint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
	    switch (action){
	        case MotionEvent.ACTION_DOWN: {
	            downX = event.getX();
	            break;
	        }
	        case MotionEvent.ACTION_UP: {
	            upX = event.getX();
		            float deltaX = Math.abs(downX - upX);
		            // a tap (not a swipe) toggles between single and grid view
		            if (!(deltaX > MIN_DISTANCE)) {
		            	if(!fullScreen) { 
		            		fullScreen = true;
		            		parent.switchTo1X1(videoWindowIndex);
		            	} else {
		            		fullScreen = false;
		            		parent.switchTo2X2(videoWindowIndex);
		            	}
		            }
	        }
	    }
	    return true;
	}
	/**
	 * A change in frame size triggers a full postInvalidate; otherwise InvalidateHandler
	 * invalidates just the picture area after 1 ms. Any exception is swallowed.
	 */
	public void newFrameRecvd(byte[] frameBuff, int iLen) {
		try {
			Bitmap		bitmap = BitmapFactory.decodeByteArray(frameBuff, 0, iLen);
			boolean		optimize = false;
			// Cleared on every call, even when the bytes fail to decode.
			reconnecting = false;
			if(bitmap != null) {
				currentBitmap = bitmap;
				displayDone = false;
				
				origWidth = currentBitmap.getWidth();
				origHeight = currentBitmap.getHeight();
				int newDisplayWidth = viewWidth;
				// Integer arithmetic: width 320 with a 640x360 frame gives 320*360/640 = 180.
				int newDisplayHeight = newDisplayWidth * origHeight / origWidth;
				
				if(newDisplayWidth != displayWidth || newDisplayHeight != displayHeight) {
					optimize = true;
					displayWidth	= newDisplayWidth;
					displayHeight	= newDisplayHeight; 					
					videoY = (viewHeight - displayHeight) / 2;
				}
				
				if(optimize == true) {
					postInvalidate();
				} else {					
					mInvalidateHandler.sleep(1);
				}
				// wait until onDraw has consumed the frame; a closed or reconnecting window never
				// draws it, so the frame is dropped
				while(!displayDone && !disconnected && !reconnecting) {
					try { Thread.sleep(5); } catch (InterruptedException e) { e.printStackTrace(); }
				}
				if(!fullScreen) {
					// In grid view this extra pause holds each window below 20 frames per second.
					try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			}
			// Restarts the reconnect timer, also after an undecodable frame.
			mReConnHandler.sleep(10000);
			
		} catch(Exception e) {
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w; viewHeight = h;
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay(); 	
	    if(viewWidth > display.getWidth()) {
	    	viewWidth = display.getWidth();
	    }
		viewHeight = viewWidth * 3 / 4; 		
		
		if(savedBitmap != null) savedBitmap.recycle();
		savedCanvas = new Canvas();
		savedBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		savedCanvas.setBitmap(savedBitmap);
		bitmapRect = new Rect(0, 0, savedBitmap.getWidth(), savedBitmap.getHeight());
	}
	
	/**
	 * Stops both timers so that no reconnect or redraw is queued after closing.
	 */
	void close() {
		if(videoCapture != null) {
			// Set first, so that a frame still waiting to be drawn is dropped before the timers
			// below are stopped.
			disconnected = true;
			videoCapture.disconnect();
			 
			mReConnHandler.removeMessages(0);
			mInvalidateHandler.removeMessages(0);
		}
	}
	void stopReceivingFrames() {
		continueRecvFrame = false;
		if(videoCapture != null) {
			videoCapture.stopReceivingFrames();
		}
	}
	void startReceivingFrames() {
		continueRecvFrame = true;
		if(videoCapture != null) {
			videoCapture.startReceivingFrames();
		}
	}
	/**
	 * Recycles the buffer, so onDraw must not paint a frame afterwards.
	 */
	public void destroy() {
		if(savedBitmap != null) savedBitmap.recycle();		
	}
	
	/**
	 * Each PTZ call needs initialize to have created videoCapture.
	 */
	public void ptzLeft() {
		videoCapture.ptzLeft();
	}
	public void ptzRight() {
		videoCapture.ptzRight();
	}
	public void ptzUp() {
		videoCapture.ptzUp();
	}
	public void ptzDown() {
		videoCapture.ptzDown();
	}
	public void ptzZoomIn() {
		videoCapture.ptzZoomIn();
	}
	public void ptzZoomOut() {
		videoCapture.ptzZoomOut();
	}
	public void ptzStop() {
		videoCapture.ptzStop();
	}
		
	class InvalidateHandler extends Handler {
	    public void handleMessage(Message msg) {
	    	// Covers the top margin plus the picture: with displayHeight 180 and videoY 30, rows 0
	    	// to 210.
	    	Rect	r = new Rect(0, 0, displayWidth, (displayHeight+videoY)); 	
	    	invalidate(r);			
	    }
	    public void sleep(long delayMillis){
	    	this.removeMessages(0);	    	
	        sendMessageDelayed(obtainMessage(0), delayMillis);
	    }
	}
	class ReconnecthHandler extends Handler {
	    public void handleMessage(Message msg) {
	    	reconnectToCamera();
	    }
	    public void sleep(long delayMillis){
	    	// Replacing any pending message keeps only one timer, so frequent calls keep pushing
	    	// the reconnect back.
	    	this.removeMessages(0);
	        sendMessageDelayed(obtainMessage(0), delayMillis);
	    }
	}

}
