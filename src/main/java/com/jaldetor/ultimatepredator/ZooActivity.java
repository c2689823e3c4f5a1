/*
 * Shows the player's saved creatures one at a time on a drawing panel, letting them page through
 * saved slots, change the scenery and share a PNG of the picture. Creatures are stored as Gson
 * JSON in the default shared preferences under "Individual" plus a slot index, and mSelectedNr,
 * the slot on screen, moves only when a load succeeds. Paging goes through a LoadedListener handed
 * to the panel, so each load and redraw happens inside its onLoaded callback. Three scenery
 * buttons cycle the fields that rebuild mZooLandscape. Sharing checks storage permission, renders
 * the panel, stamps a title image on it and inserts it into MediaStore.
 */
package com.jaldetor.ultimatepredator;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

public class ZooActivity extends Activity {

    FrameLayout mCageLayout;
    Landscape mZooLandscape;
    Individual mCreature;
    DrawingPanel mCagePanel;

    boolean ENABLEADS = false;

    /**
     * Slot of the creature on screen. It is 0 before the first load, which reads slot 1.
     */
    int mSelectedNr = 0;

    /**
     * Scenery choices: gate and foliage each cycle through 0..3, and the background value through
     * roughly 0.3, 0.6 and 0.9.
     */
    int mGateType = 0;
    int mFgType = 0;
    double mBgType = 0.3;

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoo);

        mCageLayout = (FrameLayout)findViewById(R.id.animalcanvas);
        mCagePanel = (DrawingPanel)mCageLayout.findViewById(R.id.drawingpanel);
        // Starts from a Landscape built with null. The scenery buttons replace it.
        mZooLandscape = new Landscape(null);
        mCreature = new Individual(Genetic.N);

        Runnable setupZooTask = new Runnable()
        {
            public void run()
            {
                setupZoo();
            }
        };


        // run() executes right away on the UI thread. Nothing is posted or delayed.
        setupZooTask.run();

        FrameLayout mRightButton = (FrameLayout)findViewById(R.id.frame_button_next);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadIndividualToImage(true);
            }
        });

        FrameLayout mLeftButton = (FrameLayout)findViewById(R.id.frame_button_prev);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadIndividualToImage(false);
            }
        });

        FrameLayout mShareButton = (FrameLayout)findViewById(R.id.frame_button_share);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCreature();
            }
        });

        FrameLayout mBackButton = (FrameLayout)findViewById(R.id.return_to_menu);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final FrameLayout mGateButton = (FrameLayout)findViewById(R.id.gate_button);
        mGateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Wraps after 3, giving 1, 2, 3, 0, 1, ...
                mGateType++;
                if (mGateType > 3)
                {
                    mGateType = 0;
                }
                // Dims the button to half alpha for 400 ms to acknowledge the tap. The no-argument
                // Handler posts to the looper of the UI thread, where this click runs.
                mGateButton.setAlpha(0.5f);
                final Handler mHandlerA = new Handler();
                mHandlerA.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mGateButton.setAlpha(1.0f);
                    }
                }, 400);
                // Rebuilds the scenery from all three current choices, not just the gate.
                adaptLandscape(mGateType, mFgType, mBgType);
            }
        });

        final FrameLayout mFoliageButton = (FrameLayout)findViewById(R.id.tree_button);
        mFoliageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mFgType++;
                if (mFgType > 3)
                {
                    mFgType = 0;
                }
                mFoliageButton.setAlpha(0.5f);
                final Handler mHandlerA = new Handler();
                mHandlerA.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mFoliageButton.setAlpha(1.0f);
                    }
                }, 400);
                adaptLandscape(mGateType, mFgType, mBgType);
            }
        });

        final FrameLayout mBackgroundButton = (FrameLayout)findViewById(R.id.bg_button);
        mBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Repeatedly adding 0.3 gives 0.6, then 0.8999..., then 1.2. That last value
                // passes 1 and wraps to 0.3, so three backgrounds take turns.
                mBgType += .3d;
                if (mBgType > 1)
                {
                    mBgType = 0.3d;
                }
                mBackgroundButton.setAlpha(0.5f);
                final Handler mHandlerA = new Handler();
                mHandlerA.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mBackgroundButton.setAlpha(1.0f);
                    }
                }, 400);
                adaptLandscape(mGateType, mFgType, mBgType);
            }
        });

        TextView mHeaderText = (TextView)findViewById(R.id.title_text_you);
        TextView mReturnText = (TextView)findViewById(R.id.return_to_menu_text);
        TextView mPreviousText = (TextView)findViewById(R.id.previous_text);
        TextView mShareText = (TextView)findViewById(R.id.share_text);
        TextView mNextText = (TextView)findViewById(R.id.next_text);
        TextView mChangeTreeText = (TextView)findViewById(R.id.tree_text);
        TextView mChangeGateText = (TextView)findViewById(R.id.gate_text);
        TextView mChangeBgText = (TextView)findViewById(R.id.background_text);

        // The same asset font as the game screen's labels, loaded again each time the activity is
        // created.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/PassionOne-Regular.otf");
        mHeaderText.setTypeface(font);
        mReturnText.setTypeface(font);
        mPreviousText.setTypeface(font);
        mShareText.setTypeface(font);
        mNextText.setTypeface(font);
        mChangeTreeText.setTypeface(font);
        mChangeGateText.setTypeface(font);
        mChangeBgText.setTypeface(font);
    }

    /**
     * Replaces mZooLandscape instead of only redrawing it, so later paging, which regenerates from
     * mZooLandscape, keeps the chosen scenery.
     */
    private void adaptLandscape (int gateType, int foliageType, double bgType)
    {
        AnimalImageCreator imageCreator = mCagePanel.getAnimalImageCreator();
        mZooLandscape = new Landscape(gateType, foliageType, bgType);
        imageCreator.generateLandscape(mZooLandscape);
    }

    /**
     * Does nothing at call time except install a listener on the panel, replacing any earlier one.
     * The slot lookup and the redraw happen in onLoaded, when the panel calls it.
     */
    private void loadIndividualToImage (final boolean goingForward)
    {
        LoadedListener loadedListener = new LoadedListener()
        {
            public void onLoaded()
            {
                AnimalImageCreator imageCreator = mCagePanel.getAnimalImageCreator();
                imageCreator.generateLandscape(mZooLandscape);

                // Tries the neighbouring slot. On a miss, mSelectedNr stays where it was and a
                // toast reports it. For example, going back from slot 1 tries slot 0, and if slot
                // 0 is empty the index remains 1.
                int indexAdd = goingForward ? 1 : -1;

                mCreature = loadIndividual(mSelectedNr + indexAdd);
                if (mCreature != null)
                {
                    // Passes a clone of the creature's info list instead of the list itself.
                    imageCreator.setIndividualToImage(mCreature.mInfoDataList.clone(), true);
                    mSelectedNr += indexAdd;
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_animals_in_zoo), Toast.LENGTH_LONG).show();
                }
            }
        };
        mCagePanel.setListener(loadedListener);
    }

    private void setupZoo ()
    {
        loadIndividualToImage(true);
        Log.i("zoo", "Setting up");
    }

    /**
     * Renders the panel through its drawing cache. Measuring with UNSPECIFIED and laying out at
     * the current width and height keeps its on-screen size. The cache is copied with createBitmap
     * before caching is disabled, because disabling it destroys the cache bitmap.
     */
    private Bitmap getDrawingBitmap ()
    {
        DrawingPanel v = (DrawingPanel) findViewById(R.id.drawingpanel);
        v.setDrawingCacheEnabled(true);

        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getWidth(), v.getHeight());

        v.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false); // clear drawing cache

        return b;
    }

    /**
     * Only request 2909, sent by shareCreature, is handled, and only by logging. The share does
     * not resume here: after granting, the user taps share again, and shareCreature then finds the
     * permission held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2909: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Log.e("Permission", "Granted");
                else
                    Log.e("Permission", "Denied");
                return;
            }
        }
    }

    /**
     * Draws the decoded title image over the top-left corner of bitmap, changing it in place.
     * FILTER_BITMAP_FLAG smooths any scaling.
     */
    private void drawTitleOnBitmap (Bitmap bitmap)
    {
        Bitmap overlayImage = BitmapFactory.decodeResource(getResources(), R.drawable.up_title_small);
        Canvas imageCanvas = new Canvas(bitmap);
        Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        imageCanvas.drawBitmap(overlayImage, 0, 0, imagePaint);
    }

    /**
     * Writes the picture into MediaStore, which returns a content URI string, or null if the
     * insert fails. On null no chooser opens and the user sees no message. The shared stream is
     * declared as image/png.
     */
    private void executeShare ()
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("image/png");



        Bitmap bitmap = getDrawingBitmap();
        drawTitleOnBitmap(bitmap);
        String creatureImagePath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
        if (creatureImagePath != null)
        {

            Uri uri = Uri.parse(creatureImagePath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(shareIntent, "Share your creature"));
        }
    }

    /**
     * From API 23 on, storage access is a runtime grant: if it is missing, it is requested with
     * code 2909 and nothing is shared this time. Older versions grant it at install, so the share
     * runs straight away. Only the write permission is checked, though read is requested as well.
     */
    public void shareCreature (){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 2909);
            }
            else
            {
                executeShare();
            }
        }
        else
        {
            executeShare();
        }
    }

    /**
     * Reads slot indexToLoad. A missing key yields "", which Gson turns into null, so an absent
     * entry and an empty one both return null and the caller shows its no-animals toast.
     */
    private Individual loadIndividual (int indexToLoad)
    {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        Gson gson = new Gson();
        String json = mPrefs.getString("Individual"+indexToLoad, "");
        Individual indivTemp = gson.fromJson(json, Individual.class);

        if (indivTemp != null)
        {
            Log.i("game", "Individual with fitness"+indivTemp.mFitness+" loaded into slot "+indexToLoad);
        }
        else
        {
            Log.i("game", "Individual was null, so not loaded");
        }
        return indivTemp;
    }
}
