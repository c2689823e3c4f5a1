/*
 * Hosts the game's drawing surface: a background bitmap with the animals from AnimalImageCreator
 * painted over it. When the surface is created, a PanelThread starts and keeps advancing the
 * animals' movement and asking for a redraw, while onDraw on the UI thread does the painting. The
 * first onDraw only measures the view and builds the image creator. Both threads synchronize on
 * the SurfaceHolder, and the volatile mFirstRun flag keeps the thread from touching the creator
 * before it exists.
 */
package com.jaldetor.ultimatepredator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class DrawingPanel extends SurfaceView implements
		SurfaceHolder.Callback {

	private PanelThread mThread;
	private AnimalImageCreator mAnimalImageCreator;
	private final int mBgColor = 0xFFFDE6C9;
	private int mBgId = R.drawable.diamonds_90center;
	private final boolean mEnableBGImage = true;
	private Bitmap mBitmapBg;

	/**
	 * Set to false only after prepareView has built the creator, so once the panel thread sees
	 * false, mAnimalImageCreator is non-null.
	 */
	private volatile boolean mFirstRun = true;

	protected int mCurrentDensityX;

	private boolean mLoaded = false;

	private LoadedListener mListener;

	public DrawingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public DrawingPanel(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setCustomBg(int bgid) {
		mBgId = bgid;
	}

	/**
	 * If loading has already finished, the listener is called at once, so a listener set late
	 * still receives onLoaded.
	 */
	public void setListener(LoadedListener loadListener) {
		mListener = loadListener;
		if (mLoaded) {
			mListener.onLoaded();
		}
	}

	/**
	 * The null check makes setup happen once. hdivw is height over width, e.g. a 720-wide,
	 * 1280-high surface gives 1.78.
	 */
	private void prepareView() {
		if (mAnimalImageCreator == null) {
			mAnimalImageCreator = new AnimalImageCreator(this);
			double hdivw = ((double) mSurfaceY / (double) mSurfaceX);
			if (mEnableBGImage) {
				mBitmapBg = mAnimalImageCreator.loadScaledBitmapFromRes(mBgId,
						1.0, hdivw);
			}
			mAnimalImageCreator.resetTime();
			mLoaded = true;
			if (mListener != null) {
				mListener.onLoaded();
			}
			Log.i("panel", "Setting up");
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The first frame draws nothing; it only reads the now-known size and builds the creator.
		if (mFirstRun) {
			// Create the engine, just once
			mSurfaceX = this.getWidth();
			mSurfaceY = this.getHeight();
			mCurrentDensityX = this.getResources().getDisplayMetrics().widthPixels;
			prepareView();
			mFirstRun = false;
		} else {

			Paint paint = new Paint();
			canvas.drawPaint(paint);
			canvas.drawColor(mBgColor);
			canvas.drawBitmap(mBitmapBg, 0, 0, paint);

			// Drawn under the lock that the panel thread holds while it moves the animals.
			synchronized (getHolder()) {
				mAnimalImageCreator.draw(canvas, paint);
			}
			canvas.save();
			canvas.restore();
		}
	}

	/**
	 * The width defaults to 640 and the height to 0 until onDraw or surfaceChanged measures the
	 * view.
	 */
	int mSurfaceX = 640;
	int mSurfaceY;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// These values update on every change, but the background was scaled once in prepareView
		// and is not rescaled.
		mCurrentDensityX = this.getResources().getDisplayMetrics().widthPixels;
		mSurfaceX = this.getWidth();
		mSurfaceY = this.getHeight();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// then set up the drawing panel

		setWillNotDraw(false); // This call is necessary, or else the
		// draw method will not be called.
		mThread = new PanelThread(getHolder(), this);
		mThread.setRunning(true);
		mThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// join waits for the current loop pass to finish, so no canvas is still locked once the
		// surface is gone.
		try {
			mThread.setRunning(false);
			mThread.join();
		} catch (InterruptedException e) {
		}
	}

	class PanelThread extends Thread {

		private SurfaceHolder _surfaceHolder;
		private DrawingPanel _panel;
		private volatile boolean _run = false;

		public PanelThread(SurfaceHolder surfaceHolder, DrawingPanel panel) {
			_surfaceHolder = surfaceHolder;
			_panel = panel;
		}

		public void setRunning(boolean run) {
			_run = run;
		}

		@Override
		public void run() {
			Canvas c;
			while (_run) {
				c = null;
				try {
					// lockCanvas can return null; the finally block posts only a canvas it
					// actually obtained.
					c = _surfaceHolder.lockCanvas(null);
					synchronized (_surfaceHolder) {
						// Movement waits until the first onDraw has created the creator.
						if (!mFirstRun) {
							mAnimalImageCreator.updateMovement();
						}
						DrawingPanel.this.postInvalidate();
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						_surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}

	public AnimalImageCreator getAnimalImageCreator() {
		return mAnimalImageCreator;
	}

}
