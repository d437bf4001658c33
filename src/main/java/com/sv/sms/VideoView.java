/*
 * Fragment that lays out one page of a grid of live video windows held by the application object.
 * Each cell has a channel title above it, the page has a title bar, and PTZ buttons are shown only
 * on a 1x1 page whose camera supports PTZ. newInstance stores the context in a static field, which
 * createVideoGrid uses to reach the application and the display size. onCreateView inflates the
 * layout, wires the buttons, then builds the grid. m_i_pageIndex selects which slice of the shared
 * window array this page shows.
 */
package com.sv.sms;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class VideoView extends Fragment  {
	/**
	 * Zero-based page number; page 0 starts at window 0.
	 */
	public int					m_i_pageIndex = 0;
	/**
	 * Index in the window array of this page's first cell.
	 */
	public int 					m_i_displayStartIndex = 0;
	SMSAndroidClientApplication m_u_application = null;
	
	public int VIDEO_VIEW_WIDTH     = 160;
	public int VIDEO_VIEW_HEIGHT    = 120;
	public int HORIZONTAL_MARGIN    = 5;  
    /**
     * Subtracted from the display height, together with the title height, to get the area left for
     * the video grid.
     */
    public int PADDING           	= 65;
    /**
     * Used once with its current value, then reset by createVideoGrid to 5% of the video area
     * height.
     */
    public int pageTitleHeight      = 20;
    public int ptzButtonsHeight     = 32;
    TextView   m_u_textviewPage;
    RelativeLayout m_u_container;
    RelativeLayout m_u_ptzView;
    ImageButton m_u_ptzLeft;
    ImageButton m_u_ptzRight;
    ImageButton m_u_ptzUp;
    ImageButton m_u_ptzDown;
    ImageButton m_u_ptzZoomIn;
    ImageButton m_u_ptzZoomOut;
    FrameLayout m_u_parentFrameLayout;
    /**
     * Static and shared by every instance, so the most recent newInstance call sets the context
     * all of them use.
     */
    public static Context ctx;


	public VideoView(){
		m_u_textviewPage = null;
		m_u_container = null;
		m_u_ptzView = null;
		m_u_ptzLeft = null;
		m_u_ptzRight = null;
		m_u_ptzUp = null;
		m_u_ptzDown = null;
		m_u_ptzZoomIn = null;
		m_u_ptzZoomOut = null;
		m_u_parentFrameLayout = null;
	}
	
	public static Fragment newInstance(Context context) {
		ctx = context;
		VideoView f = new VideoView();
        return f;
    }
  
	/**
	 * Inflated without a parent, so the returned tree is attached by the fragment manager.
	 */
	@Override
    public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// Video Layout that owns page title and the layout for individual feeds layout
		
		ViewGroup videoLayout = (ViewGroup) inflater.inflate(R.layout.video_layout, null);
		m_u_parentFrameLayout= (FrameLayout)videoLayout.findViewById(R.id.videoParentFrameLayout);
		m_u_container = (RelativeLayout) videoLayout.findViewById(R.id.videoLayout);
		m_u_ptzView = (RelativeLayout)videoLayout.findViewById(R.id.ptzLayout);
		m_u_ptzRight = (ImageButton)videoLayout.findViewById(R.id.ptzright);
		m_u_ptzUp = (ImageButton)videoLayout.findViewById(R.id.ptzup);
		m_u_ptzDown = (ImageButton)videoLayout.findViewById(R.id.ptzdown);
		m_u_ptzZoomIn = (ImageButton)videoLayout.findViewById(R.id.ptzzoomin);
		m_u_ptzZoomOut = (ImageButton)videoLayout.findViewById(R.id.ptzzoomout);
		m_u_ptzLeft = (ImageButton)videoLayout.findViewById(R.id.ptzleft);
		
		// PTZ buttons: move while pressed, stop on release or when the system cancels the touch
		m_u_ptzZoomOut.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Targets the page's first window, which on a 1x1 page is the only window, and
					// the only case where the PTZ panel is visible.
					m_u_application.m_u_windowArray[m_i_displayStartIndex].ptzZoomOut();
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					m_u_application.m_u_windowArray[m_i_displayStartIndex].ptzStop();
					return true;
				}
				// Returning true for every action keeps this button receiving the rest of the
				// gesture, so the UP or CANCEL that sends the stop still arrives.
				return true;
			}
		});

		m_u_ptzZoomIn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					m_u_application.m_u_windowArray[m_i_displayStartIndex].ptzZoomIn();
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					m_u_application.m_u_windowArray[m_i_displayStartIndex].ptzStop();
					return true;
				}
				return true;
			}
		});

		m_u_ptzRight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					m_u_application.m_u_windowArray[m_i_displayStartIndex].ptzRight();
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					m_u_application.m_u_windowArray[m_i_displayStartIndex].ptzStop();
					return true;
				}
				return true;
			}
		});
		
		m_u_ptzLeft.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					m_u_application.m_u_windowArray[m_i_displayStartIndex].ptzLeft();
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					m_u_application.m_u_windowArray[m_i_displayStartIndex].ptzStop();
					return true;
				}
				return true;
			}
		});

		m_u_ptzUp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					m_u_application.m_u_windowArray[m_i_displayStartIndex].ptzUp();
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					m_u_application.m_u_windowArray[m_i_displayStartIndex].ptzStop();
					return true;
				}
				return true;
			}
		});

		m_u_ptzDown.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					m_u_application.m_u_windowArray[m_i_displayStartIndex].ptzDown();
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					m_u_application.m_u_windowArray[m_i_displayStartIndex].ptzStop();
					return true;
				}
				return true;
			}
		});
		
		
		// Runs after the listeners are set, and also assigns m_u_application, which those
		// listeners read.
		createVideoGrid();
		System.gc();
		return videoLayout;
	}

	/**
	 * Does nothing if the container was not found in the layout.
	 */
	void createVideoGrid()
	{
		TextView  view;
		RelativeLayout.LayoutParams layoutParams;
		if(m_u_container == null)
			return;
            	
    	m_u_application = (SMSAndroidClientApplication)ctx.getApplicationContext();
    	// For a 2x2 grid, page 1 starts at index 1 * 4 = 4.
    	m_i_displayStartIndex = (m_i_pageIndex * (m_u_application.m_i_numRows * m_u_application.m_i_numCols));
		
		// Clears the cells of any earlier build before they are laid out again.
		m_u_container.removeAllViewsInLayout();

		WindowManager mgr = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = mgr.getDefaultDisplay();
		
		// For an 800-pixel-high display on a first 1x1 build: 800 - (65 + 20) = 715, then 715 - 32
		// = 683 for the PTZ buttons.
		int videoAreaHeight = display.getHeight() - (PADDING + pageTitleHeight);
		if(m_u_application.m_i_numRows == 1 && m_u_application.m_i_numCols == 1){
			videoAreaHeight -= ptzButtonsHeight;
		}
		
		pageTitleHeight = (int)(videoAreaHeight * 0.05);

		// Continuing the example: the title becomes (int)(683 * 0.05) = 34, and the height is (683
		// - 2 * (5 + 34)) / 1 = 605.
		int videoViewHeight = (videoAreaHeight - (m_u_application.m_i_numRows + 1) * (HORIZONTAL_MARGIN + 
				pageTitleHeight))/ m_u_application.m_i_numRows;
		
		// Keep a 4:3 aspect ratio
		int videoViewWidth = 4* videoViewHeight / 3;
		// On a 480-pixel-wide display with 1 column: (480 - 2 * 5) / 1 = 470.
		int calcWidth = (display.getWidth() - (m_u_application.m_i_numCols + 1) * HORIZONTAL_MARGIN) 
				/ m_u_application.m_i_numCols;

		// In the example, 4 * 605 / 3 = 806 exceeds 470, so the width becomes 470 and the height
		// (int)(470 * 0.75) = 352.
		if(videoViewWidth > calcWidth){
			videoViewWidth = calcWidth;
			videoViewHeight = (int)(videoViewWidth * 0.75);
		}
		
		// Splits the leftover width evenly over numCols + 1 gaps: (480 - 470) / 2 = 5.
		int horzMargin = (display.getWidth() - m_u_application.m_i_numCols * videoViewWidth) 
				/ (m_u_application.m_i_numCols+1);

		//Page Title
		TextView textviewPage = new TextView(ctx);
		textviewPage.setTextColor(Color.BLACK);		
		textviewPage.setBackgroundColor(Color.rgb(220, 220, 220));
		
		layoutParams = new RelativeLayout.LayoutParams(display.getWidth(), pageTitleHeight);		
		
		textviewPage.setText("Page "+(m_i_pageIndex+1)+" of "+m_u_application.m_i_numVideoPages);
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 2;
		layoutParams.height = pageTitleHeight;
		layoutParams.width = display.getWidth();			
		m_u_container.addView(textviewPage, layoutParams);
		int index = m_i_displayStartIndex;
		
		// Shows PTZ controls only when one camera fills the page and its stream info marks it as
		// PTZ.
		if(m_u_application.m_i_numRows == 1 && m_u_application.m_i_numCols == 1){
			if(m_u_application.m_u_streamInfo[index].m_b_ptzCamera){
				m_u_ptzView.setVisibility(View.VISIBLE);
			}
			else{
				m_u_ptzView.setVisibility(View.INVISIBLE);
			}
		}
		else{
			m_u_ptzView.setVisibility(View.INVISIBLE);
		}
		
		// Display Layout
		for(int j=0; j<m_u_application.m_i_numRows; j++)
		{
			for(int i=0; i<m_u_application.m_i_numCols; i++)
			{								
				// Columns step by width plus margin, and rows by video height, title height and
				// margin, so each title sits directly above its video.
				int LeftMargin = ((videoViewWidth + horzMargin)*i) + horzMargin;
				int TopMargin = ((videoViewHeight + pageTitleHeight + HORIZONTAL_MARGIN)*j) + HORIZONTAL_MARGIN + pageTitleHeight;
				
				// Video Title Text
				view = new TextView(ctx);

				view.setTextColor(Color.WHITE);		
				view.setBackgroundColor(Color.rgb(0, 128, 255));
				
				// Cells beyond the stream info array are labelled "No Video".
				if(index<m_u_application.m_u_streamInfo.length)
					view.setText(m_u_application.m_u_streamInfo[index].m_c_channelName);	
				else
					view.setText("No Video");
				
				layoutParams = new RelativeLayout.LayoutParams(videoViewWidth, pageTitleHeight);		
				layoutParams.leftMargin = LeftMargin;
				layoutParams.topMargin = TopMargin;
				layoutParams.height = pageTitleHeight;
				layoutParams.width = videoViewWidth;
				m_u_container.addView(view, layoutParams);


				layoutParams = new RelativeLayout.LayoutParams(videoViewWidth, videoViewHeight);		
				layoutParams.leftMargin = LeftMargin;
				layoutParams.topMargin = TopMargin + pageTitleHeight;
				
				if(m_u_application.m_u_windowArray[index] != null)
				{
					// An Android view can have only one parent, so a window shown earlier
					// elsewhere is detached before being added here.
					if(m_u_application.m_u_windowArray[index].getParent() != null){				
						((ViewGroup)m_u_application.m_u_windowArray[index].getParent()).removeView(m_u_application.m_u_windowArray[index]);
						
					}
					m_u_application.m_u_windowArray[index].setBackgroundColor(Color.BLACK);					
					m_u_container.addView(m_u_application.m_u_windowArray[index], layoutParams);				
				}
				else
					return;
				
				index++;
			}
		}		
	}

	/**
	 * Clears the container only; the window objects stay in the application array for reuse.
	 */
	void removeAllViews()
	{				
		m_u_container.removeAllViewsInLayout();
	}
}
