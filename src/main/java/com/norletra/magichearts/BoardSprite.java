package com.norletra.magichearts;

import android.graphics.Color;
import android.graphics.Paint;

import com.norletra.core.Core;
import com.norletra.core.Debug;
import com.norletra.core.Renderer;

import java.util.Random;

/**
 * Board container sprite. Board keeps list of FieldSprite display objects dynamically 
 * generated according to input settings (rows and cols). Responsible for calculating 
 * board size and scale.
 *
 */
public class BoardSprite
{
	private static final String TAG = BoardSprite.class.getSimpleName();
	
	/**
	 * Fixed-capacity LIFO used as the work list for the same-type search. Capacity is rows*cols,
	 * and a field is pushed at most once per search.
	 */
	public class FieldStack
	{
		private FieldSprite[] mItems;
		private int mIndex;
		private int mSize;

		public FieldStack(int size)
		{
			mItems = new FieldSprite[size];
			mIndex = 0;
			mSize = size;
		}

		public void push(FieldSprite field)
		{
			// Pushing past capacity throws ArrayIndexOutOfBoundsException.
			mItems[mIndex] = field;
			mIndex ++;
		}

		public FieldSprite pop()
		{
			// Popping an empty stack returns null and leaves the index at 0.
			mIndex --;

			if(mIndex < 0)
			{
				mIndex = 0;

				return null;
			}

			FieldSprite tmpField = mItems[mIndex];
			mItems[mIndex] = null;

			return tmpField;
		}

		public FieldSprite peek()
		{
			if(mIndex > 0)
			{
				return mItems[mIndex - 1];
			}

			return null;
		}

		public void clear()
		{
			// Only the index is reset; old references stay in the array until overwritten.
			mIndex = 0;
		}

		public FieldSprite[] getItems() { return mItems; }
		public void setItems(FieldSprite[] items) { mItems = items; }
		public void setSize(int size) { mSize = size; }
		public int getSize() { return mSize; }
		public int getCurrentSize() { return mIndex; }
		public void setCurrentSize(int size) { mIndex = size; }
	}

	private static final int DEF_RANDOMIZE_DEPTH = 5;

	private int mRows;
	private int mCols;
	private int mWidth;
	private int mHeight;
	private FieldSprite[][] mFields;
	private int[][] mFieldsUndo;
	private int[][] mFieldsOld;
	private int mOffsetX;
	private int mOffsetY;
	private int mFieldWidth;
	private int mFieldHeight;
	private int mFieldSpace;
	private int[] mFieldsTypesCount;
	private Random mRandom;
	private boolean mIsMovingDown;
	private boolean mIsAnimating;
	private Particles mParticles;
	private int mParticlesType;
	private TransitionManager mTransitionManager;
	private boolean mUndoAvailable;
	private FieldStack mSearchStack;

	/**
	 * Constructor is initializing all variables, calculating cell size.
	 */
	public BoardSprite(int rows, int cols, int width, int height, int[] fieldsTypesCount, int offsetX, int offsetY)
	{
		// Init variables
		mRows = rows;
		mCols = cols;
		mWidth = width;
		mHeight = height;
		mFields = new FieldSprite[mRows][mCols];
		mFieldsUndo = new int[mRows][mCols];
		mFieldsOld = new int[mRows][mCols];
		mSearchStack = new FieldStack(mRows * mCols);
		disableUndo();
		mOffsetX = offsetX;
		mOffsetY = offsetY;
		mFieldWidth = 0;
		mFieldHeight = 0;
		// The spacing factor is 0.0, so fields touch and every spacing term in size and coordinate
		// math is zero.
		mFieldSpace = (int)(0.0F * Core.getScale());
		mRandom = new Random();
		mIsMovingDown = false;
		mIsAnimating = false;
		BoardSkin.getInstance();

		// Calculate field size
		calculateFieldSize();

		// Recalculate offset
		mOffsetX += (width - mCols * mFieldWidth) / 2;
		// Centres the grid; the integer-division remainder is split into the margins. Example:
		// width 480, 7 cols of 68 leave 4, so x shifts by 2. Offsets must be final here because
		// calculateFields bakes them into each field's coordinates.
		mOffsetY += (height - mRows * mFieldHeight) / 2;

		// Prepare skin - must be done before field creation
		generateSkin();

		// Create fields
		calculateFields();

		// Randomize fields
		mFieldsTypesCount = fieldsTypesCount;
		// Type counts must be set before randomizing. The board saved right after is the one
		// reset() returns to.
		randomizeFields(DEF_RANDOMIZE_DEPTH);

		// Save created board
		saveFields();

		// Prepare particles system
		mParticles = new Particles();
		mParticlesType = 0;

		// Create transition animation
		mTransitionManager = new TransitionManager(mFields, mRows, mCols, 50);
	}

	/**
	 * Constructor is initializing all variables, calculating cell size.
	 */
	public BoardSprite(int rows, int cols, int width, int height)
	{
		// Init variables
		mRows = rows;
		mCols = cols;
		mWidth = width;
		mHeight = height;
		mFields = new FieldSprite[mRows][mCols];
		mFieldsUndo = new int[mRows][mCols];
		mFieldsOld = new int[mRows][mCols];
		mSearchStack = new FieldStack(mRows * mCols);
		disableUndo();
		mOffsetX = 0;
		mOffsetY = 0;
		mFieldWidth = 0;
		mFieldHeight = 0;
		mFieldSpace = (int)(0.0F * Core.getScale());
		// This constructor neither centres nor randomizes. It leaves this array null, so newBoard
		// only shuffles the types the board holds.
		mFieldsTypesCount = null;
		mRandom = new Random();
		mIsMovingDown = false;
		mIsAnimating = false;
		BoardSkin.getInstance();

		// Calculate field size
		calculateFieldSize();

		// Prepare skin - must be done before field creation
		generateSkin();

		// Create fields
		calculateFields();

		// Save created board
		saveFields();

		// Prepare particles system
		mParticles = new Particles();
		mParticlesType = 0;

		// Create transition animation
		mTransitionManager = new TransitionManager(mFields, mRows, mCols, 50);
	}

	/**
	 * Replace icons on randomly chosen fields with random types starting at startType.
	 */
	public void randomize(int count, int startType, int endType)
	{
		for(int i = 0; i < count; i ++)
		{
			FieldSprite field = mFields[mRandom.nextInt(mRows)][mRandom.nextInt(mCols)];
			// endType acts as a range width: types run from startType to startType + endType - 1,
			// and it must be positive. The same field can be picked more than once.
			field.setFieldType(mRandom.nextInt(endType) + startType);
		}
	}

	/**
	 * Reset board by switching fields to previously stored state.
	 */
	public void reset()
	{
		Debug.inf(TAG, "Board reset");

		disableUndo();
		mSearchStack.clear();

		// Returns to the board stored at construction or by the last newBoard, and re-opens every
		// search direction.
		restoreFields();
	}

	/**
	 * Randomize board by creating pseudo-random state.
	 */
	public void newBoard()
	{
		Debug.inf(TAG, "New board");

		disableUndo();
		mSearchStack.clear();

		randomizeFields(DEF_RANDOMIZE_DEPTH);
		saveFields();
	}

	/**
	 * Update board - if transition is active, update transition and fields, 
	 * otherwise proceed fields and update particles.
	 */
	public void update()
	{
		// During a transition only the fields animate; particles and the clearing sequence wait
		// until it ends.
		if(mTransitionManager.isActive()) 
		{
			mTransitionManager.update();
			callUpdateFields();
		}
		else
		{
			updateFields();
			mParticles.update();
		}
	}

	/**
	 * Render board and particles.
	 */
	public void render()
	{
		renderFields();
		mParticles.render();
	}

	/**
	 * Render checkered board background only.
	 */
	public void renderBkgOnly()
	{
		renderBkg();
	}

	/**
	 * Receive touch coordinates by x and y parameters and set board in animating state 
	 * if any collision encountered. May be blocked if transition is active or board is
	 * already in animating state.
	 */
	public boolean touch(float x, float y)
	{
		boolean started = false;

		// Ignored while a transition runs or a previous clear is still animating. Returns true
		// only when a clear started.
		if(mTransitionManager.isActive()) return false;

		if(!isAnimating())
		{
			mIsAnimating = proceedFields(x, y);
			if(isAnimating()) started = true;
		}

		return started;
	}

	/**
	 * Set visibility flag for all fields.
	 */
	public void setFieldsVisible(boolean value)
	{
		for(int r = 0; r < mRows; r ++)
			for(int c = 0; c < mCols; c ++)
				mFields[r][c].setVisible(value);
	}

	/**
	 * Start fields transition animations.
	 */
	public void startFieldsTransition()
	{
		mTransitionManager.next();
		mTransitionManager.restart();
	}

	public int getRows() { return mRows; }
	public int getCols() { return mCols; }
	public int getWidth() { return mWidth; }
	public int getHeight() { return mHeight; }
	public int getFieldsCount() { return mRows * mCols; }

	/**
	 * Returns count of remained not empty fields.
	 */
	public int getRemainedBlocks()
	{
		int counter = 0;

		for(int r = 0; r < mRows; r ++)
			for(int c = 0; c < mCols; c ++)
				if(mFields[r][c].getFieldType() != 0)
					counter ++;

		return counter;
	}

	/**
	 * While a clear is animating this reports true. Otherwise it is true if any non-empty field
	 * has an orthogonal neighbour of the same type, matching the two-field minimum for a clear.
	 */
	public boolean isMovePossible()
	{
		if(!mIsAnimating)
			for(int r = 0; r < mRows; r ++)
				for(int c = 0; c < mCols; c ++)
				{
					int fieldType = mFields[r][c].getFieldType();

					if(fieldType != 0)
						if(checkMove(r, c, fieldType))
							return true;
				}

		else
			return true;

		return false;
	}

	/**
	 * Returns particles type for recent animation.
	 */
	public int getParticlesType()
	{
		return mParticlesType;
	}

	public boolean isUndoAvailable() { return mUndoAvailable; }

	/**
	 * One level only. It restores the types saved just before the last clear, then disables undo.
	 * Field directions and particles are left as they are.
	 */
	public void undo()
	{
		for(int r = 0; r < mRows; r ++)
			for(int c = 0; c < mCols; c ++)
				mFields[r][c].setFieldType(mFieldsUndo[r][c]);

		mUndoAvailable = false;
	}


	private boolean isMovingDown() { return mIsMovingDown; }
	private boolean isAnimating() { return mIsAnimating; }

	/**
	 * Only orthogonal neighbours count, as in proceedFoundField.
	 */
	private boolean checkMove(int rBase, int cBase, int fieldType)
	{
		// Check above
		if(rBase > 0)
			if(mFields[rBase - 1][cBase].getFieldType() == fieldType)
				return true;

		// Check right
		if(cBase + 1 < mCols)
			if(mFields[rBase][cBase + 1].getFieldType() == fieldType)
				return true;

		// Check down
		if(rBase + 1 < mRows)
			if(mFields[rBase + 1][cBase].getFieldType() == fieldType)
				return true;

		// Check left
		if(cBase > 0)
			if(mFields[rBase][cBase - 1].getFieldType() == fieldType)
				return true;

		return false;
	}

	public boolean areParticlesActive()
	{
		if(mParticles.getSize() != 0)
			return true;

		return false;
	}

	private void callUpdateFields()
	{
		for(int r = 0; r < mRows; r ++)
			for(int c = 0; c < mCols; c ++)
				mFields[r][c].update();
	}

	/**
	 * Save all field types and store them in mFieldsOld array. This function 
	 * should be called after generating new board.
	 */
	private void saveFields()
	{
		for(int r = 0; r < mRows; r ++)
			for(int c = 0; c < mCols; c ++)
				mFieldsOld[r][c] = mFields[r][c].getFieldType();
	}

	/**
	 * Restore all field types from mFieldsOld array. This function should be 
	 * called to restore board to original state.
	 */
	private void restoreFields()
	{
		for(int r = 0; r < mRows; r ++)
			for(int c = 0; c < mCols; c ++)
			{
				mFields[r][c].setFieldType(mFieldsOld[r][c]);
				mFields[r][c].enableDirs();
			}
	}

	/**
	 * Update fields in accordance to given algorithm.
	 */
	private void updateFields()
	{
		if(!mIsAnimating)
			return;

		// Check if particles are finished
		if(!mParticles.areNodesDone())
			return;

		// Check if fields are finished
		boolean fieldsFinished = true;

		for(int r = 0; r < mRows; r ++)
			for(int c = 0; c < mCols; c ++)
			{
				FieldSprite field = mFields[r][c];
				field.update();

				if(!field.isDone())
				{
					fieldsFinished = false;
				}
			}

		// If nothing fell, mIsMovingDown is already false, so the side shift runs on the first
		// update after the particles finish.
		if(fieldsFinished)
		{
			mIsMovingDown = false;
		}

		// Proceed moving to side
		if(!mIsMovingDown)
		{
			Debug.inf(TAG, "Moving to side!");
			// The side shift only copies types, with no animation, so the clear ends in this same
			// update.
			moveFieldsToSide();
			mIsAnimating = false;
		}
	}

	/**
	 * Called before any field is cleared, so undo restores the board as it was before the move.
	 */
	private void saveFieldsToUndo()
	{
		for(int r = 0; r < mRows; r ++)
			for(int c = 0; c < mCols; c ++)
				mFieldsUndo[r][c] = mFields[r][c].getFieldType();

		enableUndo();
	}

	private void enableUndo()
	{
		mUndoAvailable = true;
	}

	private void disableUndo()
	{
		mUndoAvailable = false;
	}

	private void renderFields()
	{
		for(int r = 0; r < mRows; r ++)
			for(int c = 0; c < mCols; c ++)
				mFields[r][c].render();
	}

	private void renderBkg()
	{
		// Each cell toggles the flag, so cells within a row alternate. With an even col count the
		// extra row-start toggle offsets the next row; with an odd count the carry-over already
		// does. Example, 4 cols: row 0 fills cols 1 and 3, row 1 fills cols 0 and 2.
		boolean flag = false;

		for(int r = 0; r < mRows; r ++)
		{
			// Shift the checker pattern on each row when cols count is even
			if(mCols % 2 == 0)
			{
				if(flag)
					flag = false;
				else
					flag = true;
			}

			for(int c = 0; c < mCols; c ++)
			{
				FieldSprite field = mFields[r][c];

				if(flag)
					flag = false;
				else
					flag = true;

				if(flag)
				{
					// Draw bkg
					Renderer.setStyle(Paint.Style.FILL);
					Renderer.setColor(Color.WHITE);
					Renderer.setAlpha(20);
					Renderer.drawRect(field.getCoordsX(), field.getCoordsY(), field.getCoordsX() + mFieldWidth, field.getCoordsY() + mFieldHeight);
				}
			}
		}
	}

	/**
	 * Fields are square and sized from width only; height does not limit them. Example: width 480
	 * with 7 cols gives 480 / 7 = 68.
	 */
	private void calculateFieldSize()
	{
		// Calculate field width in accordance to cols count. 
		// Width and height of fields is the same.

		mFieldWidth = (mWidth - (mCols - 1) * mFieldSpace) / mCols;
		mFieldHeight = mFieldWidth;
	}

	private void generateSkin()
	{
		Debug.inf(TAG, "Generating skin");

		BoardSkin.getInstance().scale(mFieldWidth, mFieldHeight);
	}

	/**
	 * Calculate each field coordinates.
	 */
	private void calculateFields()
	{
		Debug.inf(TAG, "fieldWidth: " + mFieldWidth + ", fieldHeight: " + mFieldHeight);

		int x = mOffsetX;
		int y = mOffsetY;

		for(int r = 0; r < mRows; r ++)
		{
			for(int c = 0; c < mCols; c ++)
			{
				FieldSprite field = new FieldSprite(x, y);
				field.setCoordsXY(x, y);
				field.mRow = r;
				field.mCol = c;

				mFields[r][c] = field;

				x += mFieldWidth;
				x += mFieldSpace;
			}

			y += mFieldHeight;
			y += mFieldSpace;
			x = mOffsetX;
		}
	}

	/**
	 * Generate number of types for each game field depending from 
	 * given types in mFieldsTypesCount array and is randomizing state 
	 * for given randomizeDepth parameter.
	 */
	private void randomizeFields(int randomizeDepth)
	{
		// Fills types in order, then shuffles. Swaps keep the count of each type unchanged.
		if (mFieldsTypesCount != null) initFieldsTypes();

		// Randomize type fields
		for(int loop = 0; loop < randomizeDepth; loop ++)
		{
			for(int r = 0; r < mRows; r ++)
			{
				for(int c1 = 0; c1 < mCols; c1 ++)
				{
					// Each pass swaps every field with a randomly chosen one, possibly itself.
					int tmp = mFields[r][c1].getFieldType();
					int r2 = mRandom.nextInt(mRows);
					int c2 = mRandom.nextInt(mCols);

					mFields[r][c1].setFieldType(mFields[r2][c2].getFieldType());
					mFields[r2][c2].setFieldType(tmp);
				}
			}
		}
	}

	/**
	 * Generate number of types for each game field depending from 
	 * given types in mFieldsTypesCount array.
	 */
	private void initFieldsTypes()
	{
		// Type 0 means empty, so types start at 1. Fields are filled row by row: the first
		// counts[0] get type 1, the next counts[1] get type 2, and so on. Example: counts {3, 2}
		// on a 1x5 board give 1,1,1,2,2. Counts must sum to at least rows*cols. A count of 0 still
		// gets one field.
		int count = 0;
		int type = 1;

		// Generate types
		for(int r = 0; r < mRows; r ++)
		{
			for(int c = 0; c < mCols; c ++)
			{
				mFields[r][c].setFieldType(type);

				count ++;
				if(count >= mFieldsTypesCount[type - 1]) 
				{
					count = 0;
					type ++;
				}
			}
		}
	}

	/**
	 * Clears marks and re-opens every direction. proceedFoundField closes directions as it goes,
	 * so this must run before each search.
	 */
	private void setReadyStatus()
	{
		for(int r = 0; r < mRows; r ++)
		{
			for(int c = 0; c < mCols; c ++)
			{
				mFields[r][c].setStatus(0);
				mFields[r][c].enableDirs();
			}
		}
	}

	private boolean proceedFields(float x, float y)
	{
		FieldSprite touchedField = null;
		boolean foundField = false;

		boolean ret = false;
		mSearchStack.clear();
		setReadyStatus();

		// Find the touched field
		for(int r = 0; r < mRows; r ++)
		{
			for(int c = 0; c < mCols; c ++)
			{
				// If no field is hit, touchedField ends as the last field; foundField keeps it
				// from being used.
				touchedField = mFields[r][c];

				if(touchedField.isCollisionPoint(x, y))
				{
					foundField = true;
					break;
				}
			}

			if(foundField) break;
		}

		if(foundField)
		{
			// Skip empty fields
			if(touchedField.getFieldType() == 0)
				return false;

			// Mark touched field and its same-type neighbours as active
			proceedFoundField(touchedField);

			ret = proceedProcessingFields();
			// With one or zero marked fields, only the touched one carries status 1, so resetting
			// it leaves no marks.
			if(!ret)
				touchedField.setStatus(0);
			else
				moveFieldsDown();
		}

		return ret;
	}

	/**
	 * Iterative flood fill over orthogonal same-type neighbours, marking each with status 1. A
	 * field gets status 1 before it is pushed, so it enters the stack at most once. When two
	 * marked fields meet, the shared edge is closed on both sides so neither checks it again; a
	 * board edge closes that direction too.
	 */
	private void proceedFoundField(FieldSprite touchedField)
	{
		FieldSprite field;
		FieldSprite currentField;
		int type = touchedField.mFieldType;
		touchedField.setStatus(1);
		mSearchStack.push(touchedField);

		while(true)
		{
			if(mSearchStack.getCurrentSize() <= 0)
				break;

			currentField = mSearchStack.pop();

			// Check left field
			if(currentField.mDirLeft)
			{
				if(currentField.mCol > 0)
				{
					field = mFields[currentField.mRow][currentField.mCol - 1];

					if(field.mStatus == 1)
					{
						if(field.mFieldType == type)
						{
							currentField.mDirLeft = false;
							field.mDirRight = false;
						}
					}
					else
					{
						if(field.mFieldType == type)
						{
							field.mStatus = 1;
							mSearchStack.push(field);
							currentField.mDirLeft = false;
							field.mDirRight = false;
						}
					}
				}
				else
					currentField.mDirLeft = false;
			}

			// Check right field
			if(currentField.mDirRight)
			{
				if(currentField.mCol + 1 < mCols)
				{
					field = mFields[currentField.mRow][currentField.mCol + 1];

					if(field.mStatus == 1)
					{
						if(field.mFieldType == type)
						{
							currentField.mDirRight = false;
							field.mDirLeft = false;
						}
					}
					else
					{
						if(field.mFieldType == type)
						{
							field.mStatus = 1;
							mSearchStack.push(field);
							currentField.mDirRight = false;
							field.mDirLeft = false;
						}
					}
				}

				else
					currentField.mDirRight = false;
			}

			// Check up field
			if(currentField.mDirUp)
			{
				if(currentField.mRow > 0)
				{
					field = mFields[currentField.mRow - 1][currentField.mCol];

					if(field.mStatus == 1)
					{
						if(field.mFieldType == type)
						{
							currentField.mDirUp = false;
							field.mDirDown = false;
						}
					}
					else
					{
						if(field.mFieldType == type)
						{
							field.mStatus = 1;
							mSearchStack.push(field);
							currentField.mDirUp = false;
							field.mDirDown = false;
						}
					}
				}
				else
					currentField.mDirUp = false;
			}

			// Check down field
			if(currentField.mDirDown)
			{
				if(currentField.mRow + 1 < mRows)
				{
					field = mFields[currentField.mRow + 1][currentField.mCol];

					if(field.mStatus == 1)
					{
						if(field.mFieldType == type)
						{
							currentField.mDirDown = false;
							field.mDirUp = false;
						}
					}
					else
					{
						if(field.mFieldType == type)
						{
							field.mStatus = 1;
							mSearchStack.push(field);
							currentField.mDirDown = false;
							field.mDirUp = false;
						}
					}
				}
				else
					currentField.mDirDown = false;
			}
		}
	}

	/**
	 * Clears the marked group only if it has at least two fields. Particle style and direction are
	 * chosen at random once for the whole group.
	 */
	private boolean proceedProcessingFields()
	{
		int touchedCounter = 0;
		boolean dir = true;
		int delay = 0;
		int delayLength = 0;

		// Count active fields
		for(int r = 0; r < mRows; r ++)
			for(int c = 0; c < mCols; c ++)
				if(mFields[r][c].getStatus() == 1)
					touchedCounter ++;

		if(touchedCounter > 1)
		{
			// Backup board state
			saveFieldsToUndo();

			mParticlesType = Core.getRandom().nextInt(3);
			dir = Core.getRandom().nextBoolean();

			switch(mParticlesType)
			{
			case 0: delayLength = 0; break;
			case 1: delayLength = 200; break;
			case 2: delayLength = 301; break;
			}

			Debug.inf(TAG, "Touched counter: " + touchedCounter);

			// Staggers particle starts across the group using integer division; touchedCounter is
			// at least 2 here. Example: style 2 with 4 fields gives 301 / 4 = 75, so delays are 0,
			// 75, 150, 225 in row-major order.
			delayLength /= touchedCounter;

			for(int r = 0; r < mRows; r ++)
				for(int c = 0; c < mCols; c ++)
				{
					FieldSprite field = mFields[r][c];

					if(field.getStatus() == 1)
					{
						// Particles read the field type, so they must be added before the field is
						// cleared below.
						switch(mParticlesType)
						{
						case 0: 
							// Style 0 centres the small icon in the field; styles 1 and 2 start at
							// the field's top-left.
							mParticles.addParticles(
									field.getCoords().x + (field.getWidth() - BoardSkin.getInstance().getFieldIconSmallWidth()) / 2, 
									field.getCoords().y + (field.getHeight() - BoardSkin.getInstance().getFieldIconSmallHeight()) / 2, 
									field.getFieldType(), 
									mParticlesType, 
									dir, 
									delay); 
							break;

						case 1: 
						case 2: 
							mParticles.addParticles(
									field.getCoords().x, 
									field.getCoords().y, 
									field.getFieldType(), 
									mParticlesType, 
									dir, 
									delay); 
							break;

						default:
							Debug.err(TAG, "Unsupported type!");
						}

						// Reset field status
						field.setStatus(0);

						// Clear field
						field.setFieldType(0);

						delay += delayLength;
					}
				}

			return true;
		}

		else
		{
			Debug.inf(TAG, "Not enough the same fields: " + touchedCounter);
		}

		return false;
	}

	/**
	 * Gravity per column. Going bottom up, each empty field takes the type of the nearest
	 * non-empty field above it, and that source becomes empty. Row 0 has nothing above, so the
	 * loop stops at 1.
	 */
	private void moveFieldsDown()
	{
		for(int c = 0; c < mCols; c ++)
		{
			for(int r = mRows - 1; r > 0; r --)
			{
				FieldSprite fieldDest = mFields[r][c];

				if(fieldDest.getFieldType() == 0)
				{
					for(int i = r - 1; i >= 0; i --)
					{
						FieldSprite fieldSrc = mFields[i][c];

						if(fieldSrc.getFieldType() != 0)
						{
							fieldDest.setFieldType(fieldSrc.getFieldType());
							Debug.inf(TAG, "srcX: " + fieldSrc.getCoordsX() + ", srcY: " + fieldSrc.getCoordsY());
							Debug.inf(TAG, "desX: " + fieldDest.getCoordsX() + ", desY: " + fieldDest.getCoordsY());
							// The destination keeps its own position as the target but starts
							// drawn at the source's position, so it appears to fall. calcSteps
							// runs after both are set.
							fieldDest.setDestCoords(fieldDest.getCoordsX(), fieldDest.getCoordsY());
							fieldDest.setCoordsXY(fieldSrc.getCoordsX(), fieldSrc.getCoordsY());
							fieldDest.calcSteps();
							fieldSrc.setFieldType(0);
							mIsMovingDown = true;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Repeats until a pass moves nothing, and each pass shifts a column at most one step into an
	 * empty column on its left. Example, columns A,_,_,B: pass 1 gives A,_,B,_; pass 2 gives
	 * A,B,_,_; pass 3 moves nothing. Moves only go left, so it ends. The last column has no right
	 * neighbour, hence mCols - 1.
	 */
	private void moveFieldsToSide()
	{
		boolean movedFields = true;

		while(movedFields)
		{
			movedFields = false;

			for(int c = 0; c < mCols - 1; c ++)
			{
				boolean emptyCol = true;

				for(int r = 0; r < mRows; r ++)
				{
					if(mFields[r][c].getFieldType() != 0)
					{
						emptyCol = false;
						break;
					}
				}

				if(emptyCol)
					if(moveFieldsToLeft(c))
						movedFields = true;
			}
		}
	}

	/**
	 * Copies types only, with no animation. The target column is fully empty, so the whole
	 * right-hand column shifts into it.
	 */
	private boolean moveFieldsToLeft(int col)
	{
		boolean movedFields = false;

		for(int r = 0; r < mRows; r ++)
		{
			FieldSprite field = mFields[r][col + 1];
			if(field.getFieldType() != 0)
			{
				mFields[r][col].setFieldType(field.getFieldType());
				field.setFieldType(0);
				movedFields = true;
			}
		}

		return movedFields;
	}
}
