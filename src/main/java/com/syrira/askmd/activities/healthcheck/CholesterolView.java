/*
 * Animates a cholesterol illustration: small, medium and large circles drift rightward while four
 * platelet bitmaps reach in from the top and bottom edges, and white gradients fade both sides.
 * setCholesterol turns ldl and hdl into how far the platelets protrude, how many circles of each
 * size appear and how fast they move. It then scatters the circles in the gap left between the
 * platelets. That layout depends on the canvas size, so onSizeChanged recomputes the cutoffs and
 * overlays and then reapplies the stored cholesterol. onDraw advances each active circle one step,
 * draws it at its fading alpha and calls invalidate, which keeps the animation running; pause
 * freezes movement while drawing continues.
 */
package com.syrira.askmd.activities.healthcheck;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.syrira.askmd.R;
import com.syrira.askmd.models.Cholesterol;

public class CholesterolView extends View{

    private final Resources _resources;
    private final Paint _leftOverlayPaint;
    private Paint _rightOverlayPaint;
    private final Paint _plateletPaint;
    private final Paint _cellPaint;
    private int _canvasWidth, _canvasHeight;
    private float _density;
    private Bitmap _topLeft, _topRight, _bottomLeft, _bottomRight;
    /**
     * Top-left drawing positions of the four platelet bitmaps as {x, y}, set in setCholesterol.
     */
    private int[] _topLeftXY, _topRightXY, _bottomLeftXY, _bottomRightXY;
    private Cholesterol _cholesterol;
    private final Drawable _circle;
    private int[] _sizes; //small,normal,big
    /**
     * Medium circle diameter in pixels, 6 dp (12 at density 2.0). The other sizes and the buffers
     * of the safe band are derived from it.
     */
    private final int _baseDiameter;
    private Rect _leftOverlayRect, _rightOverlayRect;
    /**
     * Between these two x positions a circle is at full alpha; outside them it fades toward the
     * margins.
     */
    private int _leftTransparencyCutoffPoint, _rightTransparencyCutoffPoint;
    /**
     * _canvasWidth minus _sideMargin; a circle that moves past it wraps back to the left.
     */
    private int _rightCutoffPoint;
    /**
     * While true, render leaves position and alpha unchanged, but onDraw keeps redrawing.
     */
    private boolean _pause;

    /**
     * Preallocated pools, one per circle size; drawCells only visits the first _numDrawn count of
     * each.
     */
    public final cell[] _smallCells;
    public final cell[] _cells;
    public final cell[] _bigCells;
    /**
     * Per-pool capacity. The largest count setCholesterol produces is 36 medium circles, so the
     * pools are large enough.
     */
    private static final int MaxDrawnCells = 70;

    private final int _plateletAlpha = 255, _circleMaxAlpha = 180, _fadedCircleMaxAlpha = 30, _overlayAlpha = 125;

    /**
     * Raw pixels, not scaled by density, unlike the circle sizes.
     */
    private final int _sideMargin = 16;

    private int _numDrawnSmallCells = 0;
    private int _numDrawnCells = 0;
    private int _numDrawnBigCells = 0;

    /**
     * One moving circle: its pre-rendered bitmap, position, per-frame x step and current alpha.
     * draw stays false until updateDimensions gives it a bitmap, so drawCells skips circles that
     * were never sized.
     */
    protected class cell
    {
        private boolean draw = false;
        private Bitmap bitmap;
        private int x, y;
        public int width, halfWidth;
        private int nextXProgress;
        public int alpha = 0;
        private final float alphaFactor = 4, fadedAlphaFactor = 1;

        public void updateDimensions(int newX, int newY, int newWidth, Drawable drawable, int newXProgress)
        {
            draw = true;

            // The drawable passed in is the shared _circle, and this call resets its bounds, so
            // the scale is read from its current bounds. Scale times width comes back to newWidth:
            // bounds of 12 and a newWidth of 24 give scale 2 and a 24x24 bitmap.
            int width = _circle.getBounds().width();
            int height = _circle.getBounds().height();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newWidth) / height;

            bitmap = Bitmap.createBitmap((int)(scaleWidth * width), (int)(scaleHeight * height), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            drawable.setBounds(0, 0, (int) (scaleWidth * width), (int) (scaleHeight * height));

            drawable.draw(canvas);

            x = newX;
            y = newY;
            this.width = newWidth;
            nextXProgress = newXProgress;
        }

        public void render()
        {
            if (!_pause)
            {
                // The step is in pixels per frame, so on-screen speed also depends on how often
                // onDraw runs.
                x += nextXProgress;

                // Past the right cutoff the circle restarts at the left margin fully transparent
                // and fades in over the next frames.
                if (x + halfWidth > _rightCutoffPoint)
                {
                    x = _sideMargin;

                    alpha = 0;
                }
                else
                {
                    if (x + width < _sideMargin)
                    {
                        alpha = (int) (fadedAlphaFactor * x);
                    }
                    else
                    {
                        // Near the far right the alpha drops to the distance from the canvas edge.
                        // With a 1080 px canvas, a 24 px circle at x = 1050 gets 30.
                        if (x + width > _rightCutoffPoint)
                        {
                            alpha = (int) (fadedAlphaFactor * (_canvasWidth - x));
                        }
                        else
                        {
                            // Fade-in on the left: 30 plus 4 per pixel past the margin. x = 20
                            // gives 46 and x = 47 gives 154, just under the 180 reached at x = 48.
                            if (x < _leftTransparencyCutoffPoint)
                            {
                                alpha = _fadedCircleMaxAlpha + (int) (alphaFactor * (x - _sideMargin));
                            }
                            else
                            {
                                if (x > _rightTransparencyCutoffPoint)
                                {
                                    // The matching fade-out on the right: with a 1080 px canvas
                                    // and a 12 px circle, x = 1040 gives 30 + 4 * 24 = 126.
                                    alpha = _fadedCircleMaxAlpha + (int) (alphaFactor * (_rightCutoffPoint - x));
                                }
                                else
                                {
                                    alpha = _circleMaxAlpha;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public CholesterolView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        _resources = getResources();

        // The overlay paints get their white gradient shaders in onSizeChanged; alpha 125 keeps
        // them partly see-through over the circles.
        _leftOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _leftOverlayPaint.setAlpha(_overlayAlpha);
        _leftOverlayPaint.setDither(true);

        _rightOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _rightOverlayPaint.setAlpha(_overlayAlpha);
        _rightOverlayPaint.setDither(true);

        _plateletPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _plateletPaint.setFilterBitmap(true);
        _plateletPaint.setDither(true);
        _plateletPaint.setAlpha(_plateletAlpha);

        _cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _cellPaint.setAlpha(_circleMaxAlpha);
        _cellPaint.setFilterBitmap(true);
        _cellPaint.setDither(true);

        _density = getResources().getDisplayMetrics().density;

        _topLeft = BitmapFactory.decodeResource(_resources, R.drawable.healthcheck_platelet_top_left);
        _topRight = BitmapFactory.decodeResource(_resources, R.drawable.healthcheck_platelet_top_right);
        _bottomLeft = BitmapFactory.decodeResource(_resources, R.drawable.healthcheck_platelet_btm_left);
        _bottomRight = BitmapFactory.decodeResource(_resources, R.drawable.healthcheck_platelet_btm_right);

        _topLeftXY = new int[2];
        _topRightXY = new int[2];
        _bottomLeftXY = new int[2];
        _bottomRightXY = new int[2];

        _leftOverlayRect = new Rect(0,0,0,0);
        _rightOverlayRect = new Rect(0,0,0,0);

        _circle = ContextCompat.getDrawable(context, R.drawable.healthcheck_cholesterol_cell);
        // For example, density 2.0 gives 12, so _sizes becomes {6, 12, 24}.
        int diameterSize = (int) (_density * 6);
        _baseDiameter = diameterSize;
        _circle.setBounds(0, 0, diameterSize, diameterSize);
        _sizes = new int[] {(int)(_baseDiameter * 0.5), _baseDiameter, _baseDiameter * 2};

        _smallCells = new cell[MaxDrawnCells];
        _cells = new cell[MaxDrawnCells];
        _bigCells = new cell[MaxDrawnCells];

        for (int i = 0; i < MaxDrawnCells; i++)
        {
            _smallCells[i] = new cell();
            _cells[i] = new cell();
            _bigCells[i] = new cell();
        }

        // Default counts before any layout. No circle is drawn until setCholesterol sizes it,
        // which first happens in onSizeChanged.
        _numDrawnSmallCells = 2;
        _numDrawnCells = 3;
        _numDrawnBigCells = 0;
    }

    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w,h,oldw,oldh);
        _canvasWidth = w;
        _canvasHeight = h;

        // With w = 1080: the right cutoff is 1064, the right fade starts at 1032 and the left fade
        // ends at 48.
        _rightCutoffPoint = _canvasWidth - _sideMargin;
        _rightTransparencyCutoffPoint = _rightCutoffPoint - 2 * _sideMargin;
        _leftTransparencyCutoffPoint = _sideMargin + 2 * _sideMargin;

        // Each side overlay covers 30% of the width, which is 324 px at w = 1080.
        int overlayWidth = (int)(_canvasWidth * 0.3);

        _leftOverlayRect = new Rect(0,0,overlayWidth,_canvasHeight);
        _rightOverlayRect = new Rect(_canvasWidth - overlayWidth,0,_canvasWidth,_canvasHeight);

        // Transparent, then opaque, then transparent white. The opaque stop sits at 20% on the
        // left and at 80% on the right, so the whitest bands lie near the outer edges.
        _leftOverlayPaint.setShader(new LinearGradient(0,0,overlayWidth,0,new int[]{0x00FFFFFF,0xFFFFFFFF,0x00FFFFFF},new float[]{0.0f,0.2f,1.0f},Shader.TileMode.CLAMP));
        _rightOverlayPaint.setShader(new LinearGradient(_canvasWidth - overlayWidth,0,_canvasWidth,0,new int[]{0x00FFFFFF,0xFFFFFFFF,0x00FFFFFF},new float[]{0.0f, 0.8f, 1.0f},Shader.TileMode.CLAMP));

        // Reapplied because the platelet positions, the safe band and the circle positions all
        // depend on the size. With no value stored yet, the default circles are still laid out.
        setCholesterol(_cholesterol);
    }


    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (_cholesterol != null) //Platelets are only drawn once a cholesterol value is set
        {
            //Draw the important background elements.
            canvas.drawBitmap(_topLeft,_topLeftXY[0],_topLeftXY[1],_plateletPaint);
            canvas.drawBitmap(_topRight, _topRightXY[0], _topRightXY[1], _plateletPaint);
            canvas.drawBitmap(_bottomLeft,_bottomLeftXY[0],_bottomLeftXY[1],_plateletPaint);
            canvas.drawBitmap(_bottomRight,_bottomRightXY[0], _bottomRightXY[1], _plateletPaint);
        }

        canvas.save();

        //Draw the circles randomly moving along.
        //drawCells runs each cell's render method to keep the circles moving along.
        drawCells(_smallCells, _numDrawnSmallCells, canvas);
        drawCells(_cells, _numDrawnCells, canvas);
        drawCells(_bigCells, _numDrawnBigCells, canvas);

        //Draw the overlays
        canvas.drawRect(_leftOverlayRect, _leftOverlayPaint);
        canvas.drawRect(_rightOverlayRect, _rightOverlayPaint);

        canvas.restore();

        // Requests the next frame straight away, which turns drawing into a continuous loop.
        invalidate();
    }

    public void pause()
    {
        _pause = true;
    }

    public void resume()
    {
        _pause = false;
    }

    public void setCholesterol(Cholesterol cholesterol)
    {
        _cholesterol = cholesterol;

        float offsetFactor = 0;

        if (_cholesterol != null)
        {
            // Example: ldl 200 and hdl 30 give 200 - 60 = 140, minus 90 is 50, doubled is 100. The
            // clamp keeps the result within 0..200, so ldl 160 with hdl 40 (which gives -20) ends
            // at 0.
            offsetFactor = _cholesterol.ldl - (_cholesterol.hdl * 2);
            offsetFactor -= 90;
            offsetFactor *= 2;
            offsetFactor = Math.max(0, Math.min(200, offsetFactor));
        }

        // Platelet x positions use a 280-unit scale stretched across the width inside the margins.
        // A 1080 px canvas gives 1048 / 280, about 3.74 px per unit.
        float perSideWidth = _canvasWidth - (_sideMargin * 2);
        float multiplier = perSideWidth / 280f;
        // How many pixels the platelets protrude. An offset of 100 at density 2.0 gives 12.5 * 2 =
        // 25, and the maximum is 25 dp.
        float topHeightDecreaseFactor = (offsetFactor / 8) * _density;

        //Determine the location of each piece of platelet, based on the cholesterol level
        _topLeftXY[0] = (int)(multiplier * 30) + _sideMargin;
        // The top pieces start fully above the canvas and move down by that amount. The move is
        // capped at their own height, so they never leave the top edge.
        _topLeftXY[1] = -_topLeft.getHeight() + Math.min((int)topHeightDecreaseFactor, _topLeft.getHeight());

        _topRightXY[0] = (int)(multiplier * 110) + _sideMargin;
        _topRightXY[1] = -_topRight.getHeight() + Math.min((int)topHeightDecreaseFactor, _topRight.getHeight());

        _bottomLeftXY[0] = (int)(multiplier * 10) + _sideMargin;
        // The bottom pieces mirror this, rising from the bottom edge by the same capped amount.
        _bottomLeftXY[1] = _canvasHeight - Math.min((int)topHeightDecreaseFactor, _bottomLeft.getHeight());

        _bottomRightXY[0] = (int)(multiplier * 150) + _sideMargin;
        _bottomRightXY[1] = _canvasHeight - Math.min((int)topHeightDecreaseFactor, _bottomRight.getHeight());

        //Determine the safe margins such that the moving circles can meander naturally between the pieces of platelet cells as they move on the X axis
        float topBuffer = _baseDiameter;
        float btmBuffer = _baseDiameter;
        // Circles stay one base diameter below the lower edge of the deeper top piece and one
        // diameter above the bottom-right piece. Only the bottom-right piece limits the band from
        // below.
        float topSafeCellCanvasPos = (float)Math.max(_topLeftXY[1] + _topLeft.getHeight(), _topRightXY[1] + _topRight.getHeight()) + topBuffer;
        float btmSafeCellCanvasPos = (float)_bottomRightXY[1] - btmBuffer;
        float safeCanvasHeightForX = btmSafeCellCanvasPos - topSafeCellCanvasPos;

        //Determine the speed factors of the moving circles, as well as the desired number of circles of each size bracket.
        int concentrationFactor = 0;

        // The bands are checked from highest down and the first match wins. For example, hdl 50
        // and ldl 140 sum to 190, which is not over 200, but ldl ≥ 130 gives 2.
        if ((cholesterol == null) || ((cholesterol.hdl == 0) && (cholesterol.ldl == 0)))
        {
            concentrationFactor = 0;
        }
        else if (cholesterol.ldl >= 190)
        {
            concentrationFactor = 4; //High
        }
        else if ((cholesterol.hdl + cholesterol.ldl > 240.0) || (cholesterol.ldl >= 160))
        {
            concentrationFactor = 3; //Medium-High
        }
        else if ((cholesterol.hdl + cholesterol.ldl > 200.0) || (cholesterol.ldl >= 130))
        {
            concentrationFactor = 2; //Normal-High
        }
        else if (cholesterol.ldl >= 100)
        {
            concentrationFactor = 1; //Normal-low
        }

        //We assume small cells move the fastest, so they are in the first index. We also assume that big cells
        //move slowest, so they are in the last index.
        float rangeForVariance = 10 - concentrationFactor;

        int smallIndex = 0;
        int mediumIndex = 1;
        int largeIndex = 2;

        int[] speeds = new int[3];
        // One speed per size class, re-rolled on every call and shared by all circles of that
        // size.
        speeds[smallIndex] = (int) Math.max(3.0, Math.random() * rangeForVariance);
        speeds[mediumIndex] = (int) Math.max(2.0, Math.random() * (rangeForVariance - 3));
        speeds[largeIndex] = (int) Math.max(1.0, Math.random() * (rangeForVariance - 4));

        double cubedConcentration = Math.pow(concentrationFactor, 3);

        //Determine how many circles should be drawn on the screen - more depending on concentration
        _numDrawnSmallCells = ((int) (cubedConcentration / 3)) + 2;
        _numDrawnCells = ((int) (cubedConcentration / 2)) + 4;
        _numDrawnBigCells = ((int) (cubedConcentration / 5)) + 1;

        int x = 0;
        int y = 0;

        //Use a random to determine the X and Y location. Notice that the randoms are constructed such that the circles
        //meander among gaps between the platelet pieces

        //It's assumed the safeCanvasHeightForX for the smallest size is the full height.
        //This is because the smaller a cell is, the higher it can go.
        for (int i = 0; i < _numDrawnSmallCells; i++)
        {
            // x falls between _sideMargin and _canvasWidth + _sideMargin. A circle that starts
            // past the right cutoff wraps to the left margin on its first render.
            x = (int) (Math.random() * _canvasWidth) + _sideMargin;
            y = (int) (topSafeCellCanvasPos + (Math.random() * (safeCanvasHeightForX)));
            _smallCells[i].updateDimensions(x,y, _sizes[smallIndex], _circle, speeds[smallIndex]);
        }

        for (int i = 0; i < _numDrawnCells; i++)
        {
            x = (int) (Math.random() * _canvasWidth) + _sideMargin;
            y = (int) (topSafeCellCanvasPos + (Math.random() * (safeCanvasHeightForX)));
            _cells[i].updateDimensions(x,y, _sizes[mediumIndex], _circle, speeds[mediumIndex]);
        }

        //The safe canvas height for Y gets smaller.
        topSafeCellCanvasPos += (float)_baseDiameter * 0.5;
        safeCanvasHeightForX -= _baseDiameter;

        for (int i = 0; i < _numDrawnBigCells; i++)
        {
            x = (int) (Math.random() * _canvasWidth) + _sideMargin;
            y = (int) (topSafeCellCanvasPos + (Math.random() * (safeCanvasHeightForX)));
            _bigCells[i].updateDimensions(x,y, _sizes[largeIndex], _circle, speeds[largeIndex]);
        }
    }

    private void drawCells(cell[] cells, int cellCount, Canvas canvas)
    {
        for (int i = 0; i < cellCount; i++)
        {
            cell temp_cell = cells[i];

            // Only the first cellCount entries are visited, so circles left over from an earlier,
            // larger count stay sized but are no longer drawn.
            if (temp_cell.draw)
            {
                temp_cell.render();

                // The one shared paint takes each circle's alpha just before that circle is drawn.
                _cellPaint.setAlpha(temp_cell.alpha);

                canvas.drawBitmap(temp_cell.bitmap, temp_cell.x, temp_cell.y, _cellPaint);
            }
        }
    }
}
