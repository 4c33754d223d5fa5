/*
 * Works out the board layout for a level number and stores it in one Level object that the manager
 * keeps for its whole life. generateLevel picks the column and type counts from the level's band.
 * It sizes square fields so the columns fill the renderer width, and fits as many rows as the
 * constructor's height allows. It then splits rows×cols fields among the types. nextLevel and
 * previousLevel rebuild the same Level one number up or down, and the Level keeps its default
 * values until generateLevel first runs.
 */
package com.norletra.magichearts;

import com.norletra.core.Debug;
import com.norletra.core.Renderer;

public class LevelManager
{
    protected static final int DEF_MAX_LEVELS = 60;

    private static final String TAG = LevelManager.class.getSimpleName();

    protected Level mCurrentLevel;
    /**
     * Pixel height that the board's rows must fit in; compared against rows×fieldWidth.
     */
    protected int mHeight;

    public LevelManager(int height)
    {
        mCurrentLevel = new Level();
        mHeight = height;
    }

    public Level getCurrentLevel()
    {
        return mCurrentLevel;
    }

    public int getCurrentLevelId()
    {
        return mCurrentLevel.getNumber();
    }

    public int getMaxLevels()
    {
        return DEF_MAX_LEVELS;
    }

    public boolean isNextLevel()
    {
        return mCurrentLevel.getNumber() < DEF_MAX_LEVELS;
    }

    public boolean isPreviousLevel()
    {
        return mCurrentLevel.getNumber() > 1;
    }

    /**
     * There is no bound check here; isNextLevel tells whether the new number stays at or below
     * DEF_MAX_LEVELS.
     */
    public void nextLevel()
    {
        generateLevel(mCurrentLevel.getNumber() + 1);
    }

    public void previousLevel()
    {
        generateLevel(mCurrentLevel.getNumber() - 1);
    }

    public boolean isLastLevel()
    {
        return mCurrentLevel.getNumber() >= DEF_MAX_LEVELS;
    }

    public void generateLevel(int level)
    {
        int rows, cols, numOfTypes;
        int fieldWidth;

        // Worked bands: level 1 gives 4 cols and 2 types; level 9 gives 5+8/3=7 cols and 2+8%3=4
        // types; level 22 gives 11+3/4=11 cols and 2+19%4=5 types.
        if (level < 9) {
            // from 4 to 7 cols
            cols = 4 + ((level - 1) / 2);

            // 2 or 3 types
            numOfTypes = (level % 2 == 1) ? 2 : 3;
        } else if (level <= 18) {
            // from 7 to 10 cols
            cols = 5 + ((level - 1) / 3);

            // from 2 to 4 types
            numOfTypes = 2 + ((level - 1) % 3);
        } else {
            // from 11 to 21 cols
            cols = 11 + ((level - 1 - 18) / 4);

            // from 2 to 5 types
            numOfTypes = 2 + ((level - 3) % 4);
        }

        // counts rows dependent on visible screen size
        fieldWidth = (Renderer.getWidth() - ((cols - 1) * 0)) / cols;

        // Counts up until rows×fieldWidth exceeds mHeight, then steps back one, giving
        // mHeight/fieldWidth: a height of 800 and a width of 120 exit the loop at 7 and keep 6,
        // and a height below fieldWidth gives 0 rows.
        rows = 0;
        do {
            ++rows;
        } while (rows * fieldWidth <= mHeight);
        --rows;

        Debug.inf(TAG, "rows: " + rows + ", fieldWidth: " + fieldWidth
                + "height: " + mHeight);

        mCurrentLevel.setRows(rows);
        mCurrentLevel.setCols(cols);
        mCurrentLevel.setTypesCount(numOfTypes);
        mCurrentLevel.setNumber(level);

        initializeFieldsTypes();
    }

    private void initializeFieldsTypes()
    {
        int totalFields = mCurrentLevel.getRows() * mCurrentLevel.getCols();
        int functionalFields = 0;
        final int[] fieldsTypesCount = new int[mCurrentLevel.getTypesCount()];

        // All types have the same count on level start
        final int typeCount = totalFields / mCurrentLevel.getTypesCount();

        for (int i = 0 ; i < mCurrentLevel.getTypesCount() ; i++) {
            fieldsTypesCount[i] = typeCount;
            functionalFields += typeCount;
        }

        // Add remaining fields to last type so all fields will be filled
        if (functionalFields != totalFields) {
            fieldsTypesCount[mCurrentLevel.getTypesCount() - 1] += totalFields - functionalFields;
        }

        // Special case when five types are involved: the fifth type gets a smaller share
        final int RED_FIELD = 4;

        // Traced for 66 fields: 13,13,13,13,14; the fifth keeps 14/3=4, the other four gain 10/4=2
        // each to reach 15, which sums to 64, so the first type takes the missing 2 and the total
        // stays 66.
        if (mCurrentLevel.getTypesCount() == 5) {
            int reds = fieldsTypesCount[RED_FIELD];

            // Fifth type keeps 1/3 and the rest is added to other fields
            fieldsTypesCount[RED_FIELD] = reds / 3;

            reds -= reds / 3;

            for (int i = 0; i < mCurrentLevel.getTypesCount() - 1; i++) {
                fieldsTypesCount[i] += reds / (mCurrentLevel.getTypesCount() - 1);
            }

            int assigned = 0;

            for (int i = 0; i < mCurrentLevel.getTypesCount(); i++) {
                assigned += fieldsTypesCount[i];
            }

            fieldsTypesCount[0] += totalFields - assigned;
        }

        mCurrentLevel.setFieldsTypesCount(fieldsTypesCount);
    }
}
