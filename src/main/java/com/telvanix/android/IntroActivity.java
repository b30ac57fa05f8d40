/*
 * Walks the user through five intro pages in a ViewPager, with a row of dots under it that marks
 * the current page. onCreate builds the dots and five position-tagged fragments, then registers
 * this activity as the pager's page listener. onPageSelected swaps Skip and Next for Start on the
 * last page and dims every dot but the current one. The three buttons' listeners each receive this
 * activity.
 */
package com.telvanix.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

/**
 * Five-page intro. Skip, Start, and Next on the last page all go on to HomePage.
 */
public class IntroActivity extends FragmentActivity implements OnPageChangeListener {
	
	/**
	 * Dot sizes are in pixels: screens of size class large or above get the 20 px dot, smaller
	 * screens the 30 px dot; the margin goes above and below each dot, the space on each side.
	 */
	private final int LARGE_SCREEN_INDICATOR_SIZE = 20;
	private final int SMALL_SCREEN_INDICATOR_SIZE = 30;
	private final int INDICATOR_MARGIN = 50;
	private final int INDICATOR_SPACE = 15;
	/**
	 * The page count sizes both the dot array and the fragment array, and numScreen-1 is the page
	 * that shows Start.
	 */
	int numScreen = 5;
	
	ViewPager pager;
	private Button skipBtn;
	private Button nextBtn;
	private Button startBtn;
	private View[] indicators;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.activity_intro);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, 
	    		WindowManager.LayoutParams.FLAG_SECURE);
	    
	    skipBtn = (Button) this.findViewById(R.id.intro_skip_btn);
	    nextBtn = (Button) this.findViewById(R.id.intro_next_btn);
	    startBtn = (Button) this.findViewById(R.id.intro_start_btn);

	    LinearLayout indicatorLayout = (LinearLayout) this.findViewById(R.id.intro_indicator);
        // Clears whatever the layout already holds, so its children are exactly the dots built
        // below, in page order.
        indicatorLayout.removeAllViews();
        
        indicators = new View[numScreen];
		for (int i=0; i<numScreen; i++) {
	        int size = isTablet() ? LARGE_SCREEN_INDICATOR_SIZE : SMALL_SCREEN_INDICATOR_SIZE;
			View dot = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(INDICATOR_SPACE, INDICATOR_MARGIN, INDICATOR_SPACE, INDICATOR_MARGIN);
			dot.setBackgroundResource(R.drawable.indicator_dot_white);
			dot.setLayoutParams(params);
			indicatorLayout.addView(dot);
			indicators[i] = dot;
		}
        
        // Each fragment gets its index as the POSITION argument, which IntroPageFragment reads to
        // pick its image.
        IntroPageFragment[] pages = new IntroPageFragment[numScreen];
        for (int position = 0; position < numScreen; position++) {
    	    	IntroPageFragment page = new IntroPageFragment();
    	    	Bundle args = new Bundle();
    	    	args.putInt("POSITION", position);
    	    	page.setArguments(args);
    	    	pages[position] = page;
    	}
        IntroPagerAdapter adapter = new IntroPagerAdapter(this, getSupportFragmentManager(), pages);
    	
	    pager = (ViewPager) this.findViewById(R.id.intro_pager);
	    pager.setOnPageChangeListener(this);
	    pager.setAdapter(adapter);
	    // Keeps up to two pages on each side of the current one, so from the middle page all five
	    // are held.
	    pager.setOffscreenPageLimit(2);
	    // Moving to page 1 and back makes the pager report page 0 as selected, which runs
	    // onPageSelected to set the buttons and dots; setting 0 alone, already the current item,
	    // would report nothing.
	    pager.setCurrentItem(1);
	    pager.setCurrentItem(0);
	    
	    // Replace the pager's scroller to control the page transition speed
	    try {
	        // If reflection throws any of the three caught exceptions, the pager keeps its own
	        // scroller at its default speed.
	        Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
	        scrollerField.setAccessible(true);
	        IntroPageScroller scroller = new IntroPageScroller(this, pager.getContext());
	        scrollerField.set(pager, scroller);
	    } catch (NoSuchFieldException e) {
	    } catch (IllegalArgumentException e) {
	    } catch (IllegalAccessException e) {
	    }
	    
	    nextBtn.setOnClickListener(new IntroNextClickListener(this));
		skipBtn.setOnClickListener(new IntroSkipClickListener(this));
		startBtn.setOnClickListener(new IntroDoneClickListener(this));
		
	}
	
	/**
	 * Goes on to HomePage and closes the intro, so that HomePage stays the bottom of the task.
	 */
	void openHome() {
		startActivity(new Intent(this, HomePage.class));
		finish();
	}
	
	/**
	 * Masks the size bits out of screenLayout, so both the large and the xlarge size classes count
	 * as tablets.
	 */
	private boolean isTablet() {
		return (getResources().getConfiguration().screenLayout
			            & Configuration.SCREENLAYOUT_SIZE_MASK)
			            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override
	public void onPageScrollStateChanged(int state) {}
	@Override
	public void onPageSelected(int position) {
		// With five pages the last index is 4; only there is Start shown, and Skip and Next are
		// GONE, so they take no space.
		if (position == numScreen-1) {
			startBtn.setVisibility(View.VISIBLE);
			skipBtn.setVisibility(View.GONE);
			nextBtn.setVisibility(View.GONE);
		}
		else {
			startBtn.setVisibility(View.GONE);
			skipBtn.setVisibility(View.VISIBLE);
			nextBtn.setVisibility(View.VISIBLE);
		}
		
		// Every dot is dimmed to 0.4 and the selected one set back to 1, so one dot is bright;
		// position 2, for example, leaves dots 0, 1, 3 and 4 at 0.4.
		for (int i=0; i<numScreen; i++) {
			indicators[i].setAlpha(0.4f);
			if (i == position)
				indicators[i].setAlpha(1f);
		}
	}
}
