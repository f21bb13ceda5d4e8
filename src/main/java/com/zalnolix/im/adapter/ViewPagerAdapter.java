/*
 * Pages through a fixed set of guide views, loading a full-screen image into every page except the
 * last, whose start button ends the guide. Pressing that button records that the guide was shown,
 * saves a version string, opens the login screen and finishes the host activity. The image size
 * comes from the screen metrics read once in the constructor.
 */
package com.zalnolix.im.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnolix.im.R;
import com.zalnolix.im.config.preference.Preferences;
import com.zalnolix.im.loginim.activity.LoginActivity;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	// 界面列表
	private List<View> views;
	private Activity activity;

	//引导页的图片
	private int[] guideImageIds;

	//图片大小
	private ImageSize imageSize;

	public ViewPagerAdapter(List<View> views, Activity as) {
		this.views = views;
		activity = as;
		//引导图的资源id
		guideImageIds = new int[]{R.drawable.guide_hand,R.drawable.guide_play,R.drawable.guide_concise};
		DisplayMetrics metrics = new DisplayMetrics();
		as.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Decoding targets the display's pixel width and height, so guide images are scaled to the
		// screen.
		imageSize = new ImageSize(metrics.widthPixels,metrics.heightPixels);
	}

	// 销毁arg1位置的界面
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(views.get(arg1));
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	// 获得当前界面数
	@Override
	public int getCount() {
		if (views != null) {
			return views.size();
		}

		return 0;
	}

	// 初始化arg1位置的界面
	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView(views.get(arg1), 0);
		// Only the last page gets the start button. Each earlier position indexes guideImageIds,
		// so there can be at most three pages before the last.
		if (arg1 == views.size() - 1) {
			ImageView mStartWeiboImageButton = (ImageView) arg0
					.findViewById(R.id.iv_start);
			mStartWeiboImageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Preferences.saveBoolean("is_first", true);
					Preferences.saveString("version", "1.9.9.1914");

					LoginActivity.start(v.getContext());
					activity.finish();
				}
			});

		}else{
			final ImageView imageView =(ImageView) arg0.findViewById(R.id.imageView1);
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The shared loader is set up with a default configuration on first use if nothing
			// else has done so.
			if(!imageLoader.isInited()){
				imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
			}
			// The bitmap is set in the completion callback, so the page shows no image until
			// loading finishes.
			imageLoader.loadImage("drawable://"+guideImageIds[arg1], imageSize, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					imageView.setImageBitmap(loadedImage);
				}
			});
		}
		return views.get(arg1);
	}

	// 判断是否由对象生成界面
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison works because instantiateItem returns the page view itself as its
		// key.
		return (arg0 == arg1);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

}
