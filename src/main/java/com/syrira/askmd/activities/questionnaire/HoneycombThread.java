/*
 * Runs a drawing loop on its own thread. The loop paints a honeycomb of 140 hexagonal cells,
 * ringed by 40 outline-only faded cells, onto a SurfaceHolder's canvas at up to about 60 frames
 * per second, and colours the cells to track questionnaire progress. The surface size must be set
 * before the first frame, because that frame lays out cells from the canvas width and height and
 * then replays the questionnaire up to its current question. Controller calls set each cell's
 * type; every frame turns types into colours and redraws. _cellStarts, indexed by question number,
 * chains consecutive questions' cell ranges.
 */
package com.syrira.askmd.activities.questionnaire;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.SurfaceHolder;

import com.syrira.askmd.entities.QuestionType;
import com.syrira.askmd.managers.QuestionnaireManager;
import com.syrira.askmd.models.questionnaire.MedicationQuestion;
import com.syrira.askmd.models.questionnaire.Question;
import com.syrira.askmd.models.questionnaire.Questionnaire;

import java.util.List;

public class HoneycombThread extends Thread {

	private static final int NOT_OBSCURED = 0;
	private static final int OBSCURED = 1;
	/**
	 * The main cells form 14 column pairs of 10 cells each; the 40 faded cells are 6 on each side
	 * plus 14 along the bottom and 14 along the top.
	 */
	private static final int NumDrawnCells = 140;
	private static final int NumFadedCells = 40;
	private static final int ClearColor = 0;
	private static final int MarkedColor = 0x55F7941D;
	private static final int FadedMarkedColor = 0x55FFCC99;
	private static final int FlashColor = 0x5566BAC0;
	private static final int FadedFlashColor = 0x5599CCCC;
	private static final int CurrentMarkerColor = 0x66999999;
	private static final int StrokeColor = 0x55999999;
	private static final int StrokeColorLight = 0x33D7D7D7;
	private static final int ShimmerColors[] = {
			0x55CCCCCC,
			0x55CCCCCC,
			0x55CCCCCC,
			0x55D1D1D1,
			0x55D1D1D1,
			0x55D1D1D1,
			0x55D1D1D1,
			0x55D7D7D7,
			0x55D7D7D7,
			0x55D7D7D7,
			0x55D7D7D7,
			0x55DDDDDD,
			0x55DDDDDD,
			0x55DDDDDD,
			0x55DDDDDD,
			0x55E3E3E3,
			0x55E3E3E3,
			0x55E3E3E3,
			0x55E3E3E3,
			0x55DDDDDD,
			0x55DDDDDD,
			0x55DDDDDD,
			0x55DDDDDD,
			0x55D7D7D7,
			0x55D7D7D7,
			0x55D7D7D7,
			0x55D7D7D7,
			0x55D1D1D1,
			0x55D1D1D1,
			0x55D1D1D1,
			0x55D1D1D1,
			0x55CCCCCC,
			0x55CCCCCC,
			0x55CCCCCC
	};
	/**
	 * Must equal the length of ShimmerColors, which has 34 entries; cell.render wraps its index at
	 * this value.
	 */
	private static final int NumShimmerColors = 34;
	/**
	 * While obscured, strokes turn light grey, marked, flash and end cells take faded colours, and
	 * shimmer cells keep their last colour.
	 */
	private int _obscured = NOT_OBSCURED;

	private int _strokeWidth;
	private int _canvasWidth;
	private int _canvasHeight;
	private boolean _canvasInitialized;
	private final cell _cells[];
	private final cell _fadedCells[];
	private final Questionnaire _questionnaire;
	/**
	 * Entry k holds the first cell of question number k, and entry k + 1 holds its end, which is
	 * also where question k + 1 begins; question numbers must stay below 139 because k + 1 is
	 * written.
	 */
	private final int _cellStarts[];
	private final Paint _fillPaint;
	private final Paint _strokePaint;
	private final SurfaceHolder _holder;
	private boolean _running;
	private boolean _initialized;
	private long timePrevFrame;

////////////////////////////////
// EXTERNALS
/////////////////////////////////

	public HoneycombThread(SurfaceHolder holder) {
		_holder = holder;
		_running = false;
		_initialized = false;
		_strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_strokePaint.setDither(true);
		_strokePaint.setAntiAlias(true);
		_fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_fillPaint.setDither(true);
		_cells = new cell[NumDrawnCells];
		_fadedCells = new cell[NumFadedCells];
		_questionnaire = QuestionnaireManager.instance.questionnaire;
		_cellStarts = new int[NumDrawnCells];
	}

	@Override
	public void run() {
		Canvas c;
		while (_running) {
			// limit drawing to roughly 60 fps
			long now = System.currentTimeMillis();
			long timeDiff = now - timePrevFrame;
			// E.g. if the last frame began 10 ms ago the thread sleeps 6 ms; an interrupt just
			// ends the sleep early.
			if ( timeDiff < 16 ) {
				try {
					Thread.sleep( 16 - timeDiff );
				} catch (InterruptedException e) {
				}
			}
			timePrevFrame = System.currentTimeMillis();

			//
			// Initialize honeycomb
			//
			if (_initialized == false) {
				_strokeWidth = 1;
				// 140 cells laid out in groups of 10, alternating between two offset columns
				float radius = (float) ( Math.round((_canvasWidth / 45)*100.0)/100.0);
				float xRadius = (float)(radius * 0.5);

				float yRadius = (float)Math.sqrt(3.0) * xRadius;
				float diameter = 2 * yRadius;
				// Centres the field, which spans about 11 radii vertically and 43 horizontally;
				// the added radius moves from the edge to the first cell centre.
				float startY = (float)((((_canvasHeight - (radius*11.0f)) * 0.5) + radius));
				float startX = (float)((((_canvasWidth - (radius*43.0f)) * 0.5) + radius));

				float rowStartX = startX;
				// lay out the 10 x 14 field
				for (int n = 0; n < NumDrawnCells; ++n) {
					int xOffset = (n%10);
					// Even n sit at rowStartX and odd n sit 1.5 radii right, each cell one yRadius
					// below the last, e.g. cell 0 at (startX, startY) and cell 1 at (startX +
					// 1.5r, startY + yRadius).
					float x = (float)((n%2 == 0) ? rowStartX : rowStartX+(radius*1.5));
					float y = (startY+(xOffset*yRadius));

					// After the tenth cell of a group, the next column pair starts 3 radii further
					// right, so cell 10 sits at (startX + 3r, startY).
					if (xOffset == 9) {
						rowStartX += 3*radius;
					}

					_cells[n] = new cell(x, y, radius, xRadius, yRadius);           // create cell
				}


				// Draw faded border
				int numFadingCells = 0;
				for (int n = 0; n < 6; ++n) {       // the right side
					// rowStartX now lies 42 radii right of startX, just past the last column pair.
					_fadedCells[numFadingCells++] = new cell(rowStartX, startY + (n*diameter), radius, xRadius, yRadius);
				}


				for (int n = -1; n < 5; ++n) {       // the left side
					_fadedCells[numFadingCells++] = new cell((float)(startX-(radius*1.5)), startY + ((yRadius+(n*diameter))), radius, xRadius, yRadius);
				}

				// bottom
				float y = startY+(5*diameter);
				rowStartX = startX;
				for (int n = 0; n < 14; ++n) {
					// Border rows use a half-height one unit larger than field cells.
					_fadedCells[numFadingCells++] = new cell(rowStartX+(3*radius*n), y, radius, xRadius, yRadius + 1);
				}

				// Across the top
				y = startY-(yRadius);
				rowStartX = startX;

				for (int n = 0; n < 14; ++n) {
					_fadedCells[numFadingCells++] = new cell((float)(rowStartX+(radius*1.5)), y, radius, xRadius, yRadius + 1);
					rowStartX += 3*radius;
				}


				// backfill the _cells if the page is being restored
				_initialized = true;
				// The layout must exist first, because replaying questions writes cell types into
				// _cells.
				rehydrateHoneycomb();
			} else {
				// redraw the field but don't change states
				for (int n=0; n < NumDrawnCells; ++n) {
					// Recomputes each colour from its type; shimmer cells step one palette entry
					// per frame rather than jumping to a random one.
					_cells[n].render(false);
				}
			}

			c = null;
			try {
				// lock the canvas to draw
				c = _holder.lockCanvas();
				// Holding the holder's lock keeps setSurfaceSize from changing the size while a
				// frame is drawn.
				synchronized (_holder) {
					// initialize the canvas bitmap on the first frame
					if ( _canvasInitialized == false ) {
						Bitmap bitmap = Bitmap.createBitmap(_canvasWidth, _canvasHeight, Bitmap.Config.ARGB_8888);
						c.setBitmap(bitmap);
						_canvasInitialized = true;
					}
					draw(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an inconsistent state
				if (c != null) {
					_holder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	/**
	 * The loop checks this flag once per frame, so clearing it lets the current frame finish
	 * before run returns.
	 */
	public void setRunning(boolean run) {
		_running = run;
	}

	public void setSurfaceSize(int width, int height){
		synchronized (_holder) {
			_canvasWidth = width;
			_canvasHeight = height;
		}
	}

////////////////////////////////
// INTERNALS => RESTORE STATE
/////////////////////////////////

	/**
	 * 	Using the state saved in the questionnaire, 'rehydrate' the honeycomb to the state
	 * 	it was in before.
	 */
	private void rehydrateHoneycomb() {
		Question currentQuestion = _questionnaire.currentQuestion();
		if (currentQuestion != null) {
			int currQuestionNo = currentQuestion.number;
			// When question 1 has no recorded end yet, only its own range is set up; any other
			// case rebuilds every range from the start.
			if (currQuestionNo == 1 && _cellStarts[currQuestionNo+1] == 0){
				Question prevQuestion = _questionnaire.previousQuestion();
				updateHoneycombOnNextQuestion(currentQuestion, prevQuestion, false);
			} else {
				// replay every question up to the current one
				_cellStarts[1] = 0;
				Question prevQuestion = null;
				List<Question> questions = _questionnaire.getQuestions();
				for (int n = 0; n < questions.size(); ++n) {
					Question q = questions.get(n);
					if (q == currentQuestion) {
						break;
					}
					updateHoneycombOnNextQuestion(q, prevQuestion, false);
					prevQuestion = q;
				}
				updateHoneycombOnNextQuestion(currentQuestion, prevQuestion, false);
			}
		}
	}


////////////////////////////////
// EXTERNAL => UPDATES FROM CONTROLLER
/////////////////////////////////

	void updateHoneycombOnBackOneQuestion() {
		// Rebuilds the range for the questionnaire's current question from its previous one and
		// clears cells beyond it.
		Question currentQuestion = _questionnaire.currentQuestion();
		Question prevQuestion = _questionnaire.previousQuestion();
		updateHoneycombOnNextQuestion(currentQuestion, prevQuestion, false);
	}

	void updateHoneycombOnNextQuestion(Question currentQuestion,Question prevQuestion, boolean isShowingPreamble) {
		// The previous question's answered cells become marked
		updateHoneycombOnInput(prevQuestion, cell.MARKED, cell.SHIMMER);

		// Nothing more to do while the preamble is showing
		if (isShowingPreamble == false) {
			// The number of cells for the current question follows its progress
			int prevQuestionProgressNo = (prevQuestion != null) ? prevQuestion.progress : 0;
			int currentQuestionProgressNo = currentQuestion.progress;
			// The cell count follows the gain in progress, clamped to at least 1 and at most the
			// answer count. E.g. progress 10 to 14 with 6 answers gives 4 cells, so a start of 20
			// ends at 24. A question with no answers gets 0 cells.
			int numFlashingCells = currentQuestionProgressNo - prevQuestionProgressNo;
			numFlashingCells = Math.max(1, numFlashingCells);
			numFlashingCells = Math.min(numFlashingCells, currentQuestion.answers.size());
			int currQueryNo = currentQuestion.number;
			int currentCellStart = _cellStarts[ currQueryNo ];
			int currentCellEnd = _cellStarts[ currQueryNo ] + numFlashingCells;
			// A negative start collapses to the range 0 to 1, a start past the field pins both
			// ends on the last cell, and an end past the field is pulled back to 139.
			if (_cellStarts[currQueryNo] < 0) {
				currentCellStart = 0;
				currentCellEnd = 1;
			}else if (_cellStarts[currQueryNo] >= NumDrawnCells) {
				currentCellStart = NumDrawnCells-1;
				currentCellEnd = currentCellStart;
			} else if (currentCellEnd >= NumDrawnCells) {
				currentCellEnd = NumDrawnCells-1;
			}

			// Record the cell range of the current question
			_cellStarts[ currQueryNo ] = currentCellStart;
			// Writing the end at number + 1 makes it the next question's start.
			_cellStarts[ currQueryNo + 1 ] = currentCellEnd;

			// The cells of the current question flash
			updateHoneycombOnInput(currentQuestion, cell.FLASH, cell.SHIMMER);

			// The end of the chart is visibly marked
			cell currentCell = _cells[currentCellEnd];
			// The flashed range stops before its end index, so this marker sits just after the
			// question's cells.
			currentCell.type = cell.CURRENT_END;

			// Cells near the current end shimmer, the rest are cleared
			for (int n = currentCellEnd + 1; n < _cells.length; ++n) {
				cell temp_cell = _cells[n];

				float rippleRadius = (temp_cell.radius * 5.0f);
				// Cells after the marker within five radii shimmer from a fresh random colour; the
				// others are cleared, which is how stepping back erases cells past the current
				// end.
				if (currentCell.getDistanceFromCell(temp_cell) < rippleRadius) {
					temp_cell.type = cell.SHIMMER;
					temp_cell.render(true);
				} else {
					temp_cell.type = cell.NONE;
					temp_cell.color = ClearColor;
				}
			}
		}
	}

	void updateHoneycombOnInput() {
		// The input cells of the current question start flashing
		updateHoneycombOnInput(_questionnaire.currentQuestion(), cell.FLASH, cell.SHIMMER);
	}


	private void updateHoneycombOnInput(Question q, int activeCellType, int inactiveCellType) {
		if (q != null) {
			int currQueryNo = q.number;
			// Both patterns act on the half-open range from start up to end.
			int currentCellStart = _cellStarts[currQueryNo];
			int currentCellEnd = _cellStarts[currQueryNo + 1];
			if (q.type == QuestionType.MEDICATION) {
				int totalValue = 0;
				MedicationQuestion medicationQuestion = (MedicationQuestion) q;
				// add up all selected medication ids
				if (medicationQuestion.medicationsSelected != null) {
					for (String answer2MedIndex : medicationQuestion.medicationsSelected.keySet()) {
						// Keys must parse as integers, otherwise Integer.valueOf throws
						// NumberFormatException.
						int medIndex = Integer.valueOf(answer2MedIndex).intValue();
						totalValue += medIndex;
					}
				}
				// Paint 2 of every 3 cells once anything is selected
				for (int n = currentCellStart; n < currentCellEnd; ++n) {
					// E.g. keys summing to 5: n = 20 gives 25 % 3 = 1, active; n = 22 gives 27 % 3
					// = 0, inactive. With nothing selected, every cell is inactive.
					if (totalValue == 0 || ((totalValue + n) % 3 == 0)) {
						_cells[n].type = inactiveCellType;
					} else {
						_cells[n].type = activeCellType;
					}
				}
			} else {
				// add up all selected choices by index
				int totalValue = 0;
				if (q.answeredEntNoToAnswer != null) {
					for (String index : q.answeredEntNoToAnswer.keySet()) {
						totalValue += Integer.valueOf(index);
					}
				}

				// Paint every other cell once anything is selected
				for (int n = currentCellStart; n < currentCellEnd; ++n) {
					// E.g. keys summing to 3: n = 20 gives 23, odd, so active; n = 21 gives 24,
					// inactive.
					if (totalValue != 0 && ((totalValue + n) % 2) == 1) {
						_cells[n].type = activeCellType;
					} else {
						_cells[n].type = inactiveCellType;
					}
				}
			}
		}
	}


////////////////////////////////
// HELPER FUNCTIONS
/////////////////////////////////

	void obscure(){
		// Only sets the flag; colours change when cells next render.
		this._obscured = OBSCURED;
	}

	void unobscure(){
		this._obscured = NOT_OBSCURED;
	}

	boolean isInitialized() {
		return _initialized;
	}

////////////////////////////////
// INTERNAL => DRAW
/////////////////////////////////

	private void draw(Canvas canvas) {
		// draw the distant background cells
		if (canvas != null) {
			canvas.save();

			_strokePaint.setColor(StrokeColorLight);
			_strokePaint.setStyle(Paint.Style.STROKE);
			_strokePaint.setStrokeWidth(_strokeWidth);

			// Faded cells are only outlined, never filled.
			for (cell temp_cell : _fadedCells) {
				Path path = new Path();
				path.reset();
				float[] xList = temp_cell.x;
				float[] yList = temp_cell.y;
				path.moveTo(xList[0], yList[0]);
				for (int n = 1; n < xList.length; n++) {
					path.lineTo(xList[n], yList[n]);
				}
				canvas.drawPath(path, _strokePaint);
			}

			// draw the main cells
			_strokePaint.setStyle(Paint.Style.STROKE);
			_strokePaint.setStrokeWidth(_strokeWidth);

			for (cell temp_cell : _cells) {
				// The stroke colour follows the obscured state, and each cell is filled before its
				// outline is drawn on the same path.
				_strokePaint.setColor(_obscured == OBSCURED ? Color.LTGRAY : StrokeColor);
				int color = temp_cell.getColor();
				_fillPaint.setColor(color);
				// A clear fill uses CLEAR mode to erase what the last frame painted there, since
				// nothing else clears the canvas between frames.
				if (color == ClearColor) {
					_fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				} else {
					_fillPaint.setXfermode(null);
				}


				Path path = new Path();
				path.reset();
				float[] xList = temp_cell.x;
				float[] yList = temp_cell.y;
				path.moveTo(xList[0], yList[0]);
				for (int n = 1; n < xList.length; n++) {
					path.lineTo(xList[n], yList[n]);
				}
				canvas.drawPath(path, _fillPaint);
				canvas.drawPath(path, _strokePaint);
			}
			canvas.restore();
		}
	}

////////////////////////////////
// CELL
/////////////////////////////////

	private class cell {
		/**
		 * Cell types set by the update methods; render maps each to a colour, and any other value
		 * clears the cell.
		 */
		public static final int NONE = 0;
		public static final int MARKED = 1;
		public static final int FLASH = 2;
		public static final int SHIMMER = 3;
		public static final int CURRENT_END = 4;
		private int shimmerColorIndex = -1;

		public int type = NONE;
		public final float xCenter;
		public final float yCenter;
		public final float[] x;
		public final float[] y;
		public final float radius;
		private int color;

		cell(float xCenter, float yCenter, float radius, float xRadius, float yRadius) {
			this.xCenter = xCenter;
			this.yCenter = yCenter;
			// Seven points go round the hexagon from its left corner back to it, so the path
			// closes; the cell is 2 * radius wide and 2 * yRadius tall.
			x = new float[]{xCenter - radius, xCenter - xRadius, xCenter + xRadius, xCenter + radius, xCenter + xRadius, xCenter - xRadius, xCenter - radius};
			y = new float[]{yCenter, yCenter - yRadius, yCenter - yRadius, yCenter, yCenter + yRadius, yCenter + yRadius, yCenter};
			this.radius = radius;
		}

		public void render(boolean doCycleColors) {
			if (this.type == MARKED) {
				this.color = _obscured == OBSCURED ? FadedMarkedColor : MarkedColor;
			} else if (this.type == FLASH) {
				this.color = _obscured == OBSCURED ? FadedFlashColor : FlashColor;
			} else if (this.type == CURRENT_END) {
				this.color = _obscured == OBSCURED ? Color.LTGRAY : CurrentMarkerColor;
			} else if (this.type == SHIMMER) {
				if (_obscured != OBSCURED) {
					// A cycle request or an out-of-range index picks a random start from 0 to 33,
					// and an index of 34 wraps to 0; the index then advances once per render.
					if (doCycleColors || shimmerColorIndex < 0 || shimmerColorIndex > NumShimmerColors ) {
						shimmerColorIndex = (int)(Math.round(Math.random() * (NumShimmerColors-1)));
					} else if (shimmerColorIndex == NumShimmerColors ){
						shimmerColorIndex = 0;
					}
					this.color = ShimmerColors[shimmerColorIndex];
					++shimmerColorIndex;
				}
			} else {
				this.color = ClearColor;
			}
		}
		public double getDistanceFromCell(cell targetCell) {
			// Euclidean distance between centres, e.g. consecutive cells in a group are
			// sqrt((1.5r)^2 + yRadius^2), about 1.73r, apart.
			return Math.sqrt( Math.pow(xCenter - targetCell.xCenter, 2.0) +  Math.pow(yCenter - targetCell.yCenter, 2.0) );
		}
		public int getColor() {
			return this.color;
		}
	}
}
