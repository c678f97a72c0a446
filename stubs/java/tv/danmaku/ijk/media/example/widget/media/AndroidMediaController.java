// Stand-in for the app's modified ijkplayer example class
// tv.danmaku.ijk.media.example.widget.media.AndroidMediaController: Android's MediaController
// with a full-screen button.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class AndroidMediaController extends android.widget.MediaController {

	private MediaController.onClickIsFullScreenListener fullScreen;

	public AndroidMediaController(Context context, boolean useFastForward) {
		super(context, useFastForward);
	}

	public void setClickIsFullScreenListener(MediaController.onClickIsFullScreenListener listener) {
		fullScreen = listener;
	}

	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);
		Button button = new Button(getContext());
		button.setText("全屏");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fullScreen != null) {
					fullScreen.setOnClickIsFullScreen();
				}
			}
		});
		addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
	}
}
