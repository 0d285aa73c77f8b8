package com.pelvito.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

// 悬浮球：显示 logo，点击打开游戏中心
public class SDKFloatBall extends ImageView
{
	public SDKFloatBall(final PelvitoSDK sdk, final String logo)
	{
		super(sdk.activity);
		ShapeDrawable placeholder = new ShapeDrawable(new OvalShape());
		placeholder.getPaint().setColor(Color.rgb(255, 140, 0));
		setImageDrawable(placeholder);
		setScaleType(ScaleType.FIT_CENTER);
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sdk.game();
			}
		});

		int size = (int) (48 * sdk.activity.getResources().getDisplayMetrics().density);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.START | Gravity.TOP;
		params.y = size * 2;
		sdk.activity.getWindowManager().addView(this, params);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					InputStream in = new URL(logo).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null)
					{
						post(new Runnable()
						{
							@Override
							public void run()
							{
								setImageBitmap(bitmap);
							}
						});
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
}
