/*
 * An ImageView whose touches are handled by a PhotoViewAttacher. The attacher is kept alive only
 * as the view's touch listener, so setting another touch listener removes the zoom.
 */
package com.dortavo.yxx.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dortavo.yxx.android.view.photo.PhotoViewAttacher;

/**
 * ImageView that zooms with two fingers and drags with one.
 */
public class MatrixImageView extends ImageView {

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		new PhotoViewAttacher(this);
	}
}
