/*
 * Shows a swipeable full-screen gallery of the image paths passed in the intent, opening on the
 * one named by the "path" extra. onCreate reads both extras, picks the start index, sets the
 * "n/total" title and attaches TouchImageAdapter to the pager. The page listener then keeps the
 * title in step as the user swipes. The adapter makes a new TouchImageView for each page the pager
 * asks for and removes it again when the pager drops that page.
 */
package com.dortavo.yxx.android.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.main.BaseTopActivity;

import eb.android.utils.PictureUtils;

import java.util.List;

public class HuDongShowImageNoSign extends BaseTopActivity {
    private List<String> listContent;
    private TextView tvTitle;
    /**
     * Zero-based index of the page shown first; the first title is also built from it.
     */
    private int pos = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hudong_chat_show_img_nosings);
        Intent intent = this.getIntent();
        String curpath = intent.getExtras().getString("path");
        this.listContent = intent.getStringArrayListExtra("imgTotalNumPath");
        // pos is the index of the first entry in the list equal to path. When path is null or not
        // in the list, pos is 0 and the pager opens on the first image.
        if (curpath == null) {
            Toast.makeText(getBaseContext(), "取不到图片地址", Toast.LENGTH_SHORT).show();
        }else{
        	this.pos = Math.max(0, this.listContent.indexOf(curpath));
        }
        tvTitle = (TextView)this.findViewById(R.id.tv_top_title);
        // For example, pos 2 in a list of 5 paths gives the title "3/5".
        this.tvTitle.setText((this.pos+1)+"/"+listContent.size());
        ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pagers);
        mViewPager.setAdapter(new TouchImageAdapter());
        mViewPager.setCurrentItem(this.pos);
        // Keeps one page on each side of the current one alive, so at most three image views hold
        // bitmaps at a time.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // This method will be invoked when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {              
            	// Turns the zero-based position into a one-based number, e.g. position 4 of 5
            	// gives "5/5".
            	tvTitle.setText((position+1)+"/"+listContent.size());
            }

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
        });        
        
    }
    /**
     * Pager adapter with one page per entry in listContent; the key object for each page is the
     * view itself.
     */
    class TouchImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listContent.size();
        }
       

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            TouchImageView img = new TouchImageView(container.getContext());
            Bitmap bitmap;
        	// Decoding a large picture can run out of memory, so the error is caught and the page
        	// shows the bundled placeholder picture instead of ending the activity.
        	try {
				bitmap = PictureUtils.getimage(listContent.get(position));
				 
			} catch (OutOfMemoryError e) {
				BitmapDrawable bd = (BitmapDrawable) getResources()
						.getDrawable(R.drawable.nopicture);
				bitmap = bd.getBitmap();
			}
        	img.setImageBitmap(bitmap);

            // The pager only shows views that its adapter has added to the container, so this step
            // is needed before returning.
            container.addView(img, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A plain identity check is enough because instantiateItem returns the same view it
            // added as the page's key.
            return view == object;
        }
        
    }
}
