package com.jaldetor.ultimatepredator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AnimalImageCreator {
	enum MergeType {NONE, FIRSTHALF, LASTHALF, TOPHALF, BOTTOMHALF};

	private boolean mPrepared = false;
	private boolean mPreparedLandscape = false;
	
	private int mFadeTime;
	
	// Reference to gamepanel for density
	private DrawingPanel mDrawingPanel;
	
	// Variables, used for animation
	private float mHeadMoveUp;
	private boolean mMoveUp;
	
	private boolean mFadeIn;
	private boolean mFadeOut;
	
	/** Current alpha value of the creature. */
	private float mAlpha;
	// current time
	long mLastTime;
	
	
	Bitmap mCompleteHead;
	Bitmap mBitmapBody;
	Bitmap mBitmapTail;
	Bitmap mBitmapFrontleg;
	Bitmap mBitmapLastleg;
	Bitmap mLandScape;
	
	private float mNoseLength;
	private float mLandscapeRowHeight;
	
	/* the original animal consists of NoseBitmap and HeadBitmap
	 * - They have combined in order to align them later when drawing
	 */
	private float mNeckLength;
	
	// Scaling and layout constants
	final double blockPercentage 			= 0.20;
	final double blockPercentageLandscape	= 0.20;
	final double marginLeftBlocks			= 0.3;
	final double marginTopBlocks			= 0.5;
	final double bodyScale					= 1.2;
	final float   HEADUPMAX					= 21f;
	
	// Constructor
	AnimalImageCreator(DrawingPanel drawingPanel) {
		mDrawingPanel = drawingPanel;
		mHeadMoveUp = 0;
		mMoveUp = true;
		mFadeOut = false;
		mFadeTime = 255;
	}
	
	public float getHeadMoveUp() {
		return mHeadMoveUp;
	}

	public void setHeadMoveUp(float mHeadMoveUp) {
		this.mHeadMoveUp = mHeadMoveUp;
	}
	
	/**
	 * Generates landscape
	 * @param landscape - Landscape to draw
	 */
	public void generateLandscape(Landscape landscape) {
		int[] frontRowRefs = LandscapeHelper.generateTreeFrontRefs(landscape.getFoliageAmount(),landscape.getTemperature(),landscape.getFgType());
		int[] mountainRowBackRefs = LandscapeHelper.generateMountainBackRefs(landscape.getRocksAmount());
		int[] mountainRowFrontRefs = LandscapeHelper.generateMountainFrontRefs(landscape.getRocksAmount());
		int waterLandscape = LandscapeHelper.getWaterlandscape(landscape);
		int heightLandscape = LandscapeHelper.getHeightlandscape(landscape.getRocksAmount());
		
		// Prepare landscape
		prepareLandscape(frontRowRefs, mountainRowBackRefs, mountainRowFrontRefs, waterLandscape, heightLandscape);
	}

	/**
	 * To draw the background
	 */
	public void drawBgLandscape(Canvas canvas, Paint paint) {
		if(mPreparedLandscape) {
			// Draw Bitmap
			canvas.drawBitmap(mLandScape, 0, 0, paint);
		}
	}

	private void prepareLandscape(int[] frontRowRefs, int[] mountainRowRefs, int[] forestRowRefs, int waterLandscape, int heightLandscape) {
		// Lists with bitmaps to load
		List<Bitmap> mountainRow = new ArrayList<Bitmap>();
		List<Bitmap> forestRow = new ArrayList<Bitmap>();
		List<Bitmap> frontRow = new ArrayList<Bitmap>();
		
		// Table Column Width
		Bitmap bitmapMountain = loadScaledBitmapFromRes(R.drawable.berg5, blockPercentageLandscape,1);
		mLandscapeRowHeight = bitmapMountain.getHeight();
		float elementShift = bitmapMountain.getWidth();
		int i;

		
		// Loading Images
		for(i=0; i<mountainRowRefs.length; i++) {
			if(mountainRowRefs[i] == 0) {
				mountainRow.add(null);
			} else {
				mountainRow.add(loadScaledBitmapFromRes(mountainRowRefs[i], blockPercentageLandscape, 1));
			}
		}
		for(i=0; i<forestRowRefs.length; i++) {
			if(forestRowRefs[i] == 0) {
				forestRow.add(null);
			} else {
				forestRow.add(loadScaledBitmapFromRes(forestRowRefs[i], blockPercentageLandscape, 1));
			}
		}
		for(i=0; i<frontRowRefs.length; i++) {
			if(frontRowRefs[i] == 0) {
				frontRow.add(null);
			} else {
				frontRow.add(loadScaledBitmapFromRes(frontRowRefs[i], blockPercentageLandscape*2.4, 1));
			}
		}
		
		// Create new Bitmap object
		mLandScape = Bitmap.createBitmap(mDrawingPanel.mSurfaceX, mDrawingPanel.mSurfaceY, Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas(mLandScape);
		newCanvas.drawColor(Color.WHITE);
		Paint newPaint = new Paint();
		
		// Draw background
		Bitmap height = loadScaledBitmapFromRes(heightLandscape, 1, 0.25);
		newCanvas.drawBitmap(height, 0, (float)(mLandscapeRowHeight*0.45), newPaint);
		
		Bitmap water = loadScaledBitmapFromRes(waterLandscape, 1, 0.25);
		newCanvas.drawBitmap(water, 0, (float)(mLandscapeRowHeight*1.6), newPaint);

		// Draw objects 
		int iterator = 0;
		for(Bitmap front : frontRow) {
			if(front != null) {
				newCanvas.drawBitmap(front, (float)(elementShift*1.5*iterator),(float)(mLandscapeRowHeight*0.45), newPaint);
			}
			iterator++;
		}
		
		mLandScape = makePartiallyTransparent(mLandScape);
		
		
		mPreparedLandscape = true;
	}
	
	public void setIndividualToImage(double[] infodataList, boolean enableFade) {
		
		// Set disappeartime
		if(!enableFade) {
			mFadeTime = 0;
		} else {
			mFadeTime = 255;
		}
		
		// Get the varables
		double beakTooth = FitnessFunction.infodataToInterval01(infodataList[Individual.BEAK_TYPE_PARAMETER]);
		double headType = FitnessFunction.infodataToInterval01(infodataList[Individual.HAIR_LENGTH_HEAD_PARAMETER]);
		double legLength = FitnessFunction.infodataToInterval01(infodataList[Individual.LEG_LENGTH_PARAMETER]);
		double colorType = FitnessFunction.infodataToInterval01(infodataList[Individual.COLOR_PARAMETER]);
		double earSize = FitnessFunction.infodataToInterval01(infodataList[Individual.EAR_SIZE_PARAMETER]);
		double horneSize = FitnessFunction.infodataToInterval01(infodataList[Individual.HORNE_SIZE_PARAMETER]);
		double bodyArmorHair = FitnessFunction.infodataToInterval01(infodataList[Individual.BODY_ARMOR_HAIR_PARAMETER]);
		double bodyFat = FitnessFunction.infodataToInterval01(infodataList[Individual.BODY_FAT_PARAMETER]);
		double noseSmell = FitnessFunction.infodataToInterval01(infodataList[Individual.NOSE_LENGTH_PARAMETER]);
		double eyeSize = FitnessFunction.infodataToInterval01(infodataList[Individual.EYE_TYPE_PARAMETER]);
		double legType = FitnessFunction.infodataToInterval01(infodataList[Individual.CLAW_PARAMETER]);
		double tailType = FitnessFunction.infodataToInterval01(infodataList[Individual.TAIL_LENGTH_PARAMETER]);

		int beak = TextureGetter.getBeak(beakTooth);
		int head = TextureGetter.getHead(headType);
		int bg = TextureGetter.getBackground(colorType);
		int ear = TextureGetter.getEar(earSize);
		int noseEnd = TextureGetter.getNoseEnd(noseSmell);
		int eye = TextureGetter.getEyeSize(eyeSize);
		int horne = TextureGetter.getHorne(horneSize);
		int hornes = TextureGetter.getHornes(horneSize);
		int tail = TextureGetter.getTail(tailType);
		float fat = calculateFatResizer(bodyFat);
		int body = TextureGetter.getBody(bodyArmorHair, bodyFat);
		int backleg = TextureGetter.getBackLeg(legType);
		int frontleg = TextureGetter.getFrontLeg(legType);
		float legScale = calculateLegResizer(legLength);
		
		fadeOutAndPrepareCreature(beak, head, eye, ear, frontleg, backleg, bg, noseEnd, 0, fat, legScale, body, horne, hornes, tail);
	}

	private float calculateLegResizer(double legLength) {
		// Max resize factor is: 2.0
		return (float)(1.75 + 0.25 * legLength);
	}
	
	private float calculateFatResizer(double bodyFat) {
		return (float)(0.5 + 0.12 * bodyFat);
	}
	

	/*
	 * Removes the creature with the right animation
	 */
	public void removeCreature() {
		mAlpha = 0;
		mFadeOut = false;
		mFadeIn = true;
		fadeOutAndRemoveCreature();
	}
	
	public void fadeOutAndRemoveCreature() {
		
		mFadeOut = true;
		mFadeIn = false;
		
		Handler handler= new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run(){
				mFadeOut = false;
				mAlpha = 0;
				mFadeIn = true;
				disableCreature();
			}
		}, mFadeTime);
	}
	
	public void fadeOutAndPrepareCreature(final int noseId, final int headID, final int eyeId, final int earId, final int frontLegId, final int backLegId, 
			final int bgId, final int noseEndId, final float neckLength, final float bodyFat, final float legScale, final int body, final int horneId, final int hornesId, final int tailId) {
		
		mFadeOut = true;
		mFadeIn = false;
		
		Handler handler= new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run(){
				mFadeOut = false;
				mAlpha = 0;
				mFadeIn = true;
				prepareCreature(noseId, headID, eyeId, earId, frontLegId, backLegId, bgId, noseEndId, neckLength, bodyFat, legScale, body, horneId, hornesId, tailId);
			}
		}, mFadeTime);
	}
	
	private void disableCreature() {
		mPrepared = false;
	}
	
	public void prepareCreature(int noseId, int headID, int eyeId, int earId, int frontLegId, int backLegId, 
											int bgId, int noseEndId, float neckLength, float bodyFat, float legScale, int body, int horneId, int hornesId, int tailId) {

		// Put some effects on bitmap head
		Bitmap bitmapHead = MultiplyWithBg(loadScaledBitmapFromRes(headID, blockPercentage,1), loadScaledBitmapFromRes(bgId, blockPercentage*2, 1), MergeType.LASTHALF);
		Bitmap bitmapNose = MultiplyWithBg(loadScaledBitmapFromRes(noseId, blockPercentage,1), loadScaledBitmapFromRes(bgId, blockPercentage*2, 1), MergeType.FIRSTHALF);
		Bitmap bitmapEye = MultiplyWithBg(loadScaledBitmapFromRes(eyeId, blockPercentage,1), loadScaledBitmapFromRes(bgId, blockPercentage*2, 1), MergeType.FIRSTHALF);
		Bitmap bitmapEar = MultiplyWithBg(loadScaledBitmapFromRes(earId, blockPercentage,1), loadScaledBitmapFromRes(bgId, blockPercentage*2, 1), MergeType.BOTTOMHALF);
		Bitmap bitmapNoseEnd = MultiplyWithBg(loadScaledBitmapFromRes(noseEndId, blockPercentage,1),loadScaledBitmapFromRes(bgId, blockPercentage*2, 1) , MergeType.FIRSTHALF);

		// TODO: Color
		Bitmap bitmapHorne = loadScaledBitmapFromRes(horneId, blockPercentage,1);
		Bitmap bitmapHornes = loadScaledBitmapFromRes(hornesId, blockPercentage,1);
		
		// Combine those images to create a complete head
		mCompleteHead = createCompleteHeadBitmap(bitmapNose, bitmapHead , bitmapNoseEnd, bitmapEye, bitmapEar, bitmapHorne, bitmapHornes);
		mNoseLength = bitmapNose.getWidth();
		
		// Keep neck length to some reference. Otherwise the creature needs to recalculate the movement anchors every frame
		mNeckLength = neckLength;
		
		// Set the body
		mBitmapBody = MultiplyWithBg(loadScaledBitmapFromRes(body, blockPercentage*2.4, bodyFat), loadScaledBitmapFromRes(bgId, blockPercentage*2.4, 1), MergeType.NONE);
		// Set frontleg
		mBitmapFrontleg = MultiplyWithBg(loadScaledBitmapFromRes(frontLegId, blockPercentage*bodyScale, legScale), loadScaledBitmapFromRes(bgId, blockPercentage*2.4, 1), MergeType.TOPHALF);
		// Set backleg
		mBitmapLastleg = MultiplyWithBg(loadScaledBitmapFromRes(backLegId, blockPercentage*bodyScale, legScale), loadScaledBitmapFromRes(bgId, blockPercentage*2.4, 1), MergeType.TOPHALF);
		// set tail
		mBitmapTail = MultiplyWithBg(loadScaledBitmapFromRes(tailId, blockPercentage*bodyScale, 2), loadScaledBitmapFromRes(bgId, blockPercentage*2.4, 1), MergeType.TOPHALF);
		
		mPrepared = true;
		mLastTime = System.currentTimeMillis();
	}
	//TODO: make some drawables efficient
	public Bitmap loadScaledBitmapFromRes(int id, double percentage, double hdivw) {
		BitmapFactory.Options options     = new BitmapFactory.Options();
        options.inScaled                  = false;
        options.inPreferredConfig         = Bitmap.Config.ARGB_8888;
        Bitmap pic   = BitmapFactory.decodeResource(mDrawingPanel.getResources(), id, options);
        
		int requestedWidth = (int)(mDrawingPanel.mSurfaceX*percentage);
		int requestedHeight = (int)(requestedWidth*hdivw);
		Log.d("density", mDrawingPanel.mCurrentDensityX + " vs " + mDrawingPanel.mSurfaceX);
		return Bitmap.createScaledBitmap(pic, requestedWidth, requestedHeight, true);
	}

	// Set LastTime
	public void resetTime() {
		mLastTime = System.currentTimeMillis();
	}
	
	// Change position of drawing
	public void updateMovement() {
		if (mPrepared) {
			long timeNow = System.currentTimeMillis();

			if (mLastTime > timeNow) {
				System.out
						.println("UpdatePhysics: time inconsistent: " + mLastTime
								+ " " + timeNow);
				return;
			}
			double elapsed = (timeNow - mLastTime);
			mLastTime = timeNow;

			// Update position of head
			if (mMoveUp) {
				mHeadMoveUp = (float) (mHeadMoveUp + 0.015 * elapsed);
				if(mHeadMoveUp > HEADUPMAX) {
					mHeadMoveUp = HEADUPMAX-(mHeadMoveUp-HEADUPMAX);
					mMoveUp = false;
				}
			} else {
				mHeadMoveUp = (float) (mHeadMoveUp - 0.015 * elapsed);
				if(mHeadMoveUp <0) {
					mHeadMoveUp = -mHeadMoveUp;
					mMoveUp = true;
				}
			}
			
			// Alphablending for fading in/out
			if(mFadeTime == 0) {
				mAlpha = 255;
			} else {
				if (mFadeIn) {
					mAlpha = (float)(mAlpha + (255/mFadeTime) * elapsed);
					if(mAlpha >= 255) {
						mAlpha = 255;
						mFadeIn = false;
					}
				} else if (mFadeOut) {
					mAlpha = (float)(mAlpha - (255/mFadeTime) * elapsed);
					if(mAlpha <= 0) {
						mAlpha = 0;
						mFadeOut = false;
					}
				}
			}
		}
	}


    /**
     * Draws the landscape and the animal
     */
    protected void draw(Canvas c, Paint landscapePaint) {
    	if(mPreparedLandscape) {
    		// Draw background
    		drawBgLandscape(c, landscapePaint);
    	}
    	if (mPrepared) {
    		
    		Paint drawPaint = new Paint();
    		drawPaint.setAlpha((int) mAlpha);

    		float noseStart = (float) (mNoseLength*marginLeftBlocks);
    		float noseBoom  = (float) (mNoseLength*marginTopBlocks);
    		float noseEnd = mNoseLength+(noseStart);
    		float len    = (float) (mNoseLength*marginLeftBlocks);
    		float mBottomHead = noseBoom+mCompleteHead.getHeight();
    		
    		
    		
    		float mBodyStart = (float)(noseEnd+mNoseLength/3.0);
			float twobodylegs = mBitmapFrontleg.getWidth();
			float mTailStart = (float)(mBodyStart+twobodylegs+(twobodylegs*0.8));
    		float bodyLeg = mBitmapFrontleg.getWidth();
    		float mLegs = (float)(mBottomHead-0.5*mCompleteHead.getHeight()+mNeckLength*mCompleteHead.getHeight());
    		
    		// Draw legs behind the body
    		c.drawBitmap(mBitmapFrontleg, mBodyStart+len, mLegs, drawPaint);
    		c.drawBitmap(mBitmapLastleg, mBodyStart+bodyLeg-len, mLegs,drawPaint);
    		// Draw tail
    		c.drawBitmap(mBitmapTail, mTailStart, mLegs+mHeadMoveUp/2, drawPaint);
    		// Draw middle
    		c.drawBitmap(mBitmapBody, mBodyStart, mLegs+mHeadMoveUp/2, drawPaint);
    		// Draw legs in front of the body
    		c.drawBitmap(mBitmapFrontleg, mBodyStart, mLegs, drawPaint);
    		c.drawBitmap(mBitmapLastleg, mBodyStart+bodyLeg, mLegs,drawPaint);
			// Draw Head
    		c.drawBitmap(mCompleteHead, noseStart+(mHeadMoveUp/3), noseBoom+mHeadMoveUp, drawPaint);
    	}
    	
    }
    
    /**
     * Makes the bitmap semi-transparent evenly across the bitmap, where 100%
     * transparent is black pixels and 0% transparency is white pixels. Works
     * best for grayscale source images where one would like to ignore either
     * the white or black areas of the source image (similar to how one would
     * use a layer mask in photoshop.)
     * 
     * @final param src
     *            The source bitmap. If this function is successful, the Bitmap
     *            returned from this function will be the same object as this
     *            parameter.
     * @return The source bitmap with semi-transparency
     */
    private Bitmap makePartiallyTransparent(final Bitmap bm) {
        final int[] pixels = new int[bm.getHeight() * bm.getWidth()];

        // get pixel array from source
        bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());

        int T;
        int R, G, B;

        for (int i = 0; i < pixels.length; i++) {
            // get the source RGB and invert it to get transparency
            T = 255 - ((pixels[i] >> 16) & 0xFF);
            R = pixels[i] >> 16 & 0xFF;
            G = pixels[i] >> 8 & 0xFF;
            B = pixels[i] & 0xFF;
            pixels[i] = Color.argb(T, R, G, B);
        }

        bm.setPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());

        // in some cases the original source is modified, return the source just to be safe..
        return bm;
    }

    /**
     * Makes the pure white pixels of the image transparent
     * 
     * @final param src
     *            The source bitmap. If this function is successful, the Bitmap
     *            returned from this function will be the same object as this
     *            parameter.
     * @return The source bitmap with the white pixels made transparent
     */
    private Bitmap makeWhiteSeeThrough(final Bitmap bm) {
    	
    	// Make white pixels seethrough
    	final int[] pixels = new int[bm.getHeight() * bm.getWidth()];

        // get pixel array from source
        bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());

        for (int i = 0; i < pixels.length; i++) {
            if((pixels[i]) == Color.WHITE) {
            	pixels[i] = Color.TRANSPARENT;
            }
        }
        
        bm.setPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        return bm;
    }
    
    /**
     * Check if the pixelcolor is gray
     * @param pixel
     * @return
     */
    private boolean colorIsGray(int pixel) {
    	
    	// extract RGB values in Byte
	    int B = Color.blue(pixel);
	    int R = Color.red(pixel);
	    int G = Color.green(pixel);
 
	    if( (Math.abs(R-G)<5) && (Math.abs(R-B)<5) ) {
	      return true;
	    } else {
	    	return false;
	    }
    }

    /**
     * Copies the bitmap and deletes everything except the colored pixels
     * 
     * @final param bitmap
     *            The source bitmap.
     * @return A new Bitmap with colored pixels.
     */
    private Bitmap copyAndKeepOnlyColorPixels(Bitmap bm_in) {

        // Copy bitmap
    	final Bitmap bm = bm_in.copy(bm_in.getConfig(), true);
    	
    	// Make gray and black pixels seethrough
    	final int[] pixels = new int[bm.getHeight() * bm.getWidth()];

        // get pixel array from source
        bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());

        for (int i = 0; i < pixels.length; i++) {
        	int pixel = pixels[i];
        	if(colorIsGray(pixel) || pixels[i] == Color.BLACK) {
        		pixels[i] = Color.TRANSPARENT;
        	}
        }
        bm.setPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        return bm;
    }


    
    /**
     * Makes a bitmap lighter
     * 
     * 
     * @final param bitmap
     *            The source bitmap.
     * @return The source bitmap which is a bit lighter
     */
    private Bitmap makeLighter(Bitmap bm) {
    	
    	Canvas newCanvas = new Canvas(bm);
		Paint lighterPaint = new Paint();
		ColorFilter mfilter = new LightingColorFilter(0xFFFFFFFF, 0x00333333);
		lighterPaint.setColorFilter(mfilter);
		newCanvas.drawBitmap(bm, new Matrix(), lighterPaint);
		return bm;
    }


	/**
	 * Combines two bitmaps to one merged bitmap
	 * The first bitmap is the most dominant. So that color pixels always stays
	 * visible (Even when other bitmaps that cover the same pixel)
	 * @param bm1
	 * @param bm2
	 * @return
	 */
	private Bitmap MultiplyWithBg(Bitmap bm1, Bitmap bm2, MergeType mergeType) {
		// Copy colored pixels on top
		Bitmap coloredBitmap = copyAndKeepOnlyColorPixels(bm1);
		return MultiplyWithBg(bm1,bm2,coloredBitmap,mergeType);
	}

	
	/**
	 * Combine bitmaps of the head
	 * @param bitmapNose
	 * @param bitmapHead
	 * @param bitmapNoseEnd
	 * @return
	 */
	private Bitmap createCompleteHeadBitmap(Bitmap bitmapNose, Bitmap bitmapHead, Bitmap bitmapNoseEnd, Bitmap bitmapEye, Bitmap bitmapEar, Bitmap bitmapHorne, Bitmap bitmapHornes) {
		Bitmap.Config mconfig = bitmapNose.getConfig();
		if (mconfig == null) mconfig = Bitmap.Config.ARGB_8888;
		
		// Creat Paint for printing
		Paint mPaint = new Paint();
		
		// Create new bitmap with the head
		Bitmap merge = Bitmap.createBitmap(bitmapNose.getWidth()*2 , bitmapNose.getHeight(), mconfig);
		final Canvas canvas = new Canvas(merge);
		
		// Assume that head and nose are of equal length
		final float headLeft = bitmapNose.getWidth();
		
		// Combine them
		canvas.drawBitmap(bitmapNose, 0, 0, mPaint);
		canvas.drawBitmap(bitmapNoseEnd, 0, 0, mPaint);
		canvas.drawBitmap(bitmapHorne, 0, 0, mPaint);
		canvas.drawBitmap(bitmapHead, headLeft+0, 0, mPaint);
		canvas.drawBitmap(bitmapEye, headLeft+0, 0, mPaint);
		canvas.drawBitmap(bitmapEar, headLeft+0, 0, mPaint);
		canvas.drawBitmap(bitmapHornes, headLeft, 0, mPaint);
		return merge;
	}
	
	/**
	 * Combines two bitmaps to one merged bitmap
	 * The first bitmap is the most dominant. So that color pixels always stays
	 * visible (Even when other bitmaps that cover the same pixel)
	 * @param bm1
	 * @param bm2
	 * @return
	 */
	private Bitmap MultiplyWithBg(Bitmap bm1, Bitmap bm2, Bitmap bm3, MergeType mergeType) {
		
		// Make the source lighter
		bm1 = makeLighter(bm1);
		
		// Determine width and height
		int mWidth = (bm1.getWidth() < bm2.getWidth()) ? bm1.getWidth() : bm2.getWidth();
		int mHeight = (bm1.getHeight() < bm2.getHeight()) ? bm1.getHeight() : bm2.getHeight();
		
		Bitmap.Config mconfig = bm1.getConfig();
		if (mconfig == null) mconfig = Bitmap.Config.ARGB_8888;
		
		// Create new bitmap
		Bitmap merge = Bitmap.createBitmap(mWidth, mHeight, mconfig);
		
		// Create new canvas
		final Canvas canvas = new Canvas(merge);
		canvas.drawBitmap(bm1, 0f, 0f, null);
		
		// Set mergeMode
		Paint mPaint = new Paint();
		
		// Focus on dark pixels
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		
		// Multiply the background onto it
		if(mergeType == MergeType.FIRSTHALF || mergeType == MergeType.NONE || mergeType == MergeType.TOPHALF) {
			canvas.drawBitmap(bm2, 0,0, mPaint);
		} else if (mergeType == MergeType.LASTHALF) {
			canvas.drawBitmap(bm2, -(bm2.getWidth()/2), 0, mPaint);
		}else if (mergeType == MergeType.BOTTOMHALF) {
			canvas.drawBitmap(bm2, 0, -(bm2.getHeight()/2), mPaint);
		}

		// Draw third
		if(bm3 != null) {
			final Canvas canvas2 = new Canvas(merge);
			canvas2.drawBitmap(bm3, 0, 0, new Paint());
		}
		return merge;
	}

}
