/*
 * Lets the player pick a level from 1 to the configured maximum and jump to it. The edit text, the
 * seek bar and the minus/plus buttons all edit one value, and the edit text holds it. An input
 * filter keeps only digits, and a text watcher clamps the content and calls checkControls.
 * checkControls then syncs the seek bar, the enabled state of both buttons and three heart images
 * that show the star count of the chosen level. OK passes the edit's number to
 * GameManager.jumpToLevel.
 */
package com.norletra.magichearts;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.norletra.core.Debug;

public class DlgJumpLevel extends Dialog
{
	private static final String TAG = DlgJumpLevel.class.getSimpleName();
	private EditText mEditLevel;
	private ImageView mImageHeart1;
	private ImageView mImageHeart2;
	private ImageView mImageHeart3;
	/**
	 * Upper bound for the chosen level, read once in onCreate; the lower bound is 1.
	 */
	private int mMaxLevel;
	/**
	 * Kept in a field so afterTextChanged can detach itself while it rewrites the text.
	 */
	private TextWatcher mEditLevelWatcher;
	private SeekBar mSeekBar;
	private Button mBtnMinus;
	private Button mBtnPlus;
	
	public DlgJumpLevel(Context context)
	{
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_jumplevel);
		
		// Keeps the soft keyboard hidden when the dialog opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		mMaxLevel = GameConfig.getInstance().getMaxLevel();
		
		int level = GameManager.getInstance().getPlayer().getLevel();
		
		mEditLevel = (EditText)findViewById(R.id.jumplevelEdit);
		// Set before initEditFilter adds the filter and watcher, so this first text is neither
		// filtered nor synced. The checkControls call at the end of onCreate does that sync
		// instead.
		mEditLevel.setText(Integer.toString(level));
		mEditLevel.setSingleLine();
		
		initEditFilter();
		
		mImageHeart1 = (ImageView)findViewById(R.id.jumplevelImageHeart1);
		mImageHeart1.setImageResource(R.drawable.heart_dlg_empty);
		mImageHeart2 = (ImageView)findViewById(R.id.jumplevelImageHeart2);
		mImageHeart2.setImageResource(R.drawable.heart_dlg_empty);
		mImageHeart3 = (ImageView)findViewById(R.id.jumplevelImageHeart3);
		mImageHeart3.setImageResource(R.drawable.heart_dlg_empty);
		
		Button btnOk = (Button)findViewById(R.id.jumplevelBtnOk);
		btnOk.setOnClickListener(new DlgJumpLevelOkListener());

		Button btnCancel = (Button)findViewById(R.id.jumplevelBtnCancel);
		btnCancel.setOnClickListener(new DlgJumpLevelCancelListener());

		mBtnMinus = (Button)findViewById(R.id.jumplevelBtnMinus);
		mBtnMinus.setOnClickListener(new DlgJumpLevelMinusListener());
		mBtnMinus.setText("<<");

		mBtnPlus = (Button)findViewById(R.id.jumplevelBtnPlus);
		mBtnPlus.setOnClickListener(new DlgJumpLevelPlusListener());
		mBtnPlus.setText(">>");

		mSeekBar = (SeekBar)findViewById(R.id.jumplevelSeekBar);
		// Progress 0..max-1 maps to levels 1..max; with a maximum of 50 the bar runs from 0 to 49.
		mSeekBar.setMax(GameConfig.getInstance().getMaxLevel()-1);	//because newLevel=progress+1
		mSeekBar.setProgress(level);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only drags by the user write into the edit. Changes made by checkControls
				// through setProgress arrive with fromUser false and are only logged, which keeps
				// the edit and the bar from feeding each other.
				if(fromUser)
				{
					// Setting the text fires the watcher, which clamps it and calls checkControls.
					// For example, progress 4 puts "5" in the edit and sets progress 4 again.
					mEditLevel.setText(Integer.toString(progress+1));
					setMinusPlusEnabled(progress+1);
					Debug.inf(TAG, "progress: "+progress);
				}
				else
				{
					Debug.inf(TAG, "progress internal: "+progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
		});
		
		// Syncs hearts, bar and buttons for the starting level, because the initial setText ran
		// before the watcher existed.
		checkControls(level);
	}
	
	private class DlgJumpLevelOkListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			jumpToLevel();
			dismiss();
		}
	}

	private class DlgJumpLevelPlusListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Resources.playSound(3, 0);
			// After every change the watcher leaves the edit holding a number from 1 to mMaxLevel,
			// which this parse reads.
			int level = Integer.parseInt(mEditLevel.getText().toString());
			if(level<mMaxLevel)
			{
				level++;
				mEditLevel.setText(Integer.toString(level));
			}
			// The setText above already reaches checkControls through the watcher. This call also
			// covers the maximum, where the text is left unchanged and no watcher call happens.
			checkControls(level);
		}
	}

	private class DlgJumpLevelMinusListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Resources.playSound(3, 0);
			int level = Integer.parseInt(mEditLevel.getText().toString());
			if(level>1)
			{
				level--;
				mEditLevel.setText(Integer.toString(level));
			}
			// At level 1 the text is not changed, so only this call refreshes the controls.
			checkControls(level);
		}
	}

	private class DlgJumpLevelCancelListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Resources.playSound(3, 0);
			dismiss();
		}
	}
	
	/**
	 * Installs the digit filter and the clamping watcher. It relies on onCreate having found
	 * mEditLevel first; otherwise it only logs an error.
	 */
	protected void initEditFilter()
	{
		if(mEditLevel==null)
		{
			Debug.err(TAG, "Edit not initialized!");
		}
		else
		{
			// Keeps only the digits of the entered text
			InputFilter inputFilter = new InputFilter(){

				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
						int dstart, int dend)
				{
					// Returns the digits of the inserted range, so pasting "a1b2" puts "12" into
					// the edit. For a deletion the range is empty and "" is returned.
					String level = "";
					Character val;
					for(int i= start;i<end;i++)
					{
						val = source.charAt(i);
						if(Character.isDigit(val))
						{
							level+= val;
						}
					}
					Debug.inf(TAG, "level to parse: "+level);
					return level;
				}
				
			};
			
			mEditLevel.setFilters(new InputFilter[]{inputFilter});
			
			
			mEditLevelWatcher = new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s)
				{
					String str = mEditLevel.getText().toString();
					boolean doSelect = false;
					int level;
					
					// More than three characters always ends with the whole text selected; for
					// example "0042" becomes "42", selected.
					if(str.length()>3)
					{
						doSelect = true;
					}
					
					if(str.length()!=0 && !str.equals(""))
					{
						// Only digits pass the filter, so a failed parse is a number too large.
						try {
							level = Integer.parseInt(str);
						} catch (NumberFormatException e) {
							level = Integer.MAX_VALUE;
						}
						// Clamps to 1..mMaxLevel and marks the text for selection. For example,
						// "250" with a maximum of 100 becomes "100", and an empty edit becomes "1"
						// in the else branch.
						if(level>mMaxLevel)
						{
							level = mMaxLevel;
							doSelect = true;
						}
						else if(level<1)
						{
							level=1;
							doSelect = true;
						}
					}
					else
					{
						level = 1;
						doSelect = true;
					}
					Debug.inf(TAG, "After text, level: "+level+", str: "+str);
					
					// Detaching the watcher around setText keeps this rewrite from re-entering
					// afterTextChanged.
					mEditLevel.removeTextChangedListener(mEditLevelWatcher);
					str = Integer.toString(level);
					mEditLevel.setText(str);
					mEditLevel.addTextChangedListener(mEditLevelWatcher);
					// The cursor goes to the end. When doSelect is set, the whole text is selected
					// instead, so the next keystroke replaces the corrected value.
					mEditLevel.setSelection(str.length());
					if(doSelect)
					{
						mEditLevel.setSelection(0, mEditLevel.getText().toString().length());
					}
					
					checkControls(level);
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
					
				}
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					
				}
				
			};
			
			mEditLevel.addTextChangedListener(mEditLevelWatcher);
		}
	}
	
	/**
	 * Minus is disabled only at exactly 1, and plus only at exactly mMaxLevel.
	 */
	private void setMinusPlusEnabled(int level)
	{
		if(level==1)
		{
			mBtnMinus.setEnabled(false);
		}
		else 
		{
			mBtnMinus.setEnabled(true);
		}
		
		if(level==mMaxLevel)
		{
			mBtnPlus.setEnabled(false);
		}
		else
		{
			mBtnPlus.setEnabled(true);
		}
	}
	
	private void checkControls(int level)
	{
		// Any star count other than 1, 2 or 3, such as 0, falls to the default branch and shows
		// three empty hearts.
		int starsCount = GameConfig.getInstance().getStarsCount(level);
		int heartFull = R.drawable.heart_dlg;
		int heartEmpty = R.drawable.heart_dlg_empty;
		
		switch(starsCount)
		{
		default:
			mImageHeart1.setImageResource(heartEmpty);
			mImageHeart2.setImageResource(heartEmpty);
			mImageHeart3.setImageResource(heartEmpty);
			break;
		case 1:
			mImageHeart1.setImageResource(heartFull);
			mImageHeart2.setImageResource(heartEmpty);
			mImageHeart3.setImageResource(heartEmpty);
			break;
		case 2:
			mImageHeart1.setImageResource(heartFull);
			mImageHeart2.setImageResource(heartFull);
			mImageHeart3.setImageResource(heartEmpty);
			break;
		case 3:
			mImageHeart1.setImageResource(heartFull);
			mImageHeart2.setImageResource(heartFull);
			mImageHeart3.setImageResource(heartFull);
			break;
		}
		
		// Called from the watcher, this setProgress reaches onProgressChanged with fromUser false,
		// so it does not write back into the edit.
		mSeekBar.setProgress(level-1);	//because progress==level-1
		setMinusPlusEnabled(level);
	}
	
	/**
	 * Reads the level the watcher has already clamped, plays the sound and hands the level to
	 * GameManager; the OK listener then dismisses the dialog.
	 */
	private void jumpToLevel()
	{
		Resources.playSound(3, 0);
		int level = Integer.parseInt(mEditLevel.getText().toString());
		GameManager.getInstance().jumpToLevel(level);
	}

}
