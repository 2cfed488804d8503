/*
 * Shows a two-page swipeable intro whose second page has a button that opens MainActivity with the
 * extra "login" set to "1" and closes this screen. onCreate inflates the two page layouts, keeps
 * them in a list and serves them through an inline PagerAdapter. MyOnPageChangeListener swaps the
 * indicator images on mPage2 and mPage3 when a page is selected. While the user scrolls, it blends
 * the background colour between entries of the landing_bg colour array.
 */
package com.evtatec.lvyouquan.Consultant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtatec.lvyouquan.Consultant.Base.BaseActivity;
import com.evtatec.lvyouquan.Consultant.Util.ColorShades;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Viewpager extends BaseActivity {
	private PagerTitleStrip mPagerTitleStrip;
	private ViewPager mViewPager;
	private ImageView mPageImg;
	/**
	 * Index of the previously selected page; onPageSelected compares it with the new position to
	 * choose the slide direction, then updates it.
	 */
	private int currIndex = 0;//当前页卡编号
	private ImageView mPage0;
	private ImageView mPage1;
	private ImageView mPage2;
	private ImageView mPage3;
	private Intent intent;
	private FrameLayout landing_backgrond;
	private Button immed;
	private boolean isflag;
	private LinearLayout page1_layout;
	private LinearLayout page3_layout;
	private LinearLayout page4_layout;
	private final String mPageName = "Viewpager";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		intent = getIntent();
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		landing_backgrond = (FrameLayout) findViewById(R.id.landing_backgrond);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pagertitle);
		mPage2 = (ImageView) findViewById(R.id.page2);
		mPage3 = (ImageView) findViewById(R.id.page3);

		// Pages are inflated without a parent because the adapter adds them to the pager itself.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view3 = inflater.inflate(R.layout.view1, null);
		View view4 = inflater.inflate(R.layout.view5, null);
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view3);
		views.add(view4);
		final ArrayList<String> titles = new ArrayList<String>();
		titles.add("\u2462");
		titles.add("\u2462");
		
		page3_layout = (LinearLayout) view3.findViewById(R.id.page3_layout);
		page4_layout = (LinearLayout) view4.findViewById(R.id.page4_layout);
		immed = (Button) view4.findViewById(R.id.immed);
		immed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(Viewpager.this, MainActivity.class);
				intent.putExtra("login", "1");
				startActivity(intent);
				finish();
			}
		});
		// Uses the page views themselves as the item keys, so isViewFromObject is a plain identity
		// check.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			@Override
			public int getCount() {
				return views.size();
			}
			// Only detaches the view; the list still holds it, so instantiateItem can add the same
			// view again later.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}
			@Override
			public CharSequence getPageTitle(int position) {
				return titles.get(position);
			}
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
	}
	@Override
	protected void onResume() {
		// getRefresh is called before super.onResume, unlike in onPause where super runs first.
		getRefresh(this);
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(myActivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(myActivity);
	}
	/**
	 * 页面切换监听
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Offsets are 20 per page index, e.g. going from page 1 back to page 0 slides from
			// x=20 to x=0.
			Animation animation = null;
				switch (position) {
				case 0:
					mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
					mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page));
					if (currIndex == position + 1) {
						animation = new TranslateAnimation(20 * (position + 1), 20 * position, 0, 0);
					}
					break;
				case 1:
					mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
					if (currIndex == position - 1) {
						animation = new TranslateAnimation(20 * (position - 1), 20 * position, 0, 0);
					} else if (currIndex == position + 1) {
						animation = new TranslateAnimation(20 * (position + 1), 20 * position, 0, 0);
					}
					break;
				default:
					break;
				}
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
		{
			// The view and colour array are looked up again on each scroll callback.
			View landingBGView = findViewById(R.id.landing_backgrond);
			int[] colorBg = getResources().getIntArray(R.array.landing_bg);

			// generate the required colors
			ColorShades shades = new ColorShades();
			// The shade runs from this page's colour to the next page's; the modulo wraps the
			// index, e.g. with 3 colors position 2 shades into index 0. positionOffset is the 0..1
			// fraction of the current scroll.
			shades.setFromColor(colorBg[position % colorBg.length])
					.setToColor(colorBg[(position + 1) % colorBg.length])
					.setShade(positionOffset);

			// The blended colour is set directly as the background, so it follows the finger frame
			// by frame.
			landingBGView.setBackgroundColor(shades.generate());

		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
