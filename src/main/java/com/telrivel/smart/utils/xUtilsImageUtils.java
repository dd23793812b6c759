/*
 * Three overloads bind a URL to an ImageView through the xUtils image loader, each with
 * center-crop scaling and placeholder and failure drawables. They differ in shape: plain, rounded
 * corners, or optionally circular.
 */
package com.telrivel.smart.utils;

import android.widget.ImageView;

import com.telrivel.smart.R;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class xUtilsImageUtils {

	/** 用于加载带默认图的图片 占位图跟加载失败一动图 **/
	public static void display(ImageView imageView, String url) {
		// GIFs are not ignored, so animated images can load here.
		ImageOptions imageOptions = new ImageOptions.Builder().setIgnoreGif(false).setImageScaleType(ImageView.ScaleType.CENTER_CROP)//放大类型
				.setFailureDrawableId(R.mipmap.loadfailed).setLoadingDrawableId(R.mipmap.loading)//占位图
				.build();
		x.image().bind(imageView, url, imageOptions);
	}

	/** 用于头像加载 自带圆角 **/
	public static void display(ImageView imageView, String url, int roundingRadius) {
		// The radius is given in dp and converted to pixels for the screen, so 8 dp on a density-2
		// screen becomes 16 px.
		ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)//放大类型
				.setRadius(DensityUtil.dip2px(roundingRadius)).setIgnoreGif(false).setCrop(true)
				.setFailureDrawableId(R.mipmap.loadfailed).setLoadingDrawableId(R.mipmap.loading).build();
		x.image().bind(imageView, url, imageOptions);
	}

	/** 用于头像加载 可选圆形 **/
	public static void display(ImageView imageView, String url, boolean circular) {
		// Passing false gives a plain center-cropped image. This overload shows the launcher icon
		// both while loading and on failure.
		ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)//放大类型
				.setCircular(circular)
				.setCrop(true).setLoadingDrawableId(R.mipmap.ic_launcher).setFailureDrawableId(R.mipmap.ic_launcher).build();
		x.image().bind(imageView, url, imageOptions);
	}

}
