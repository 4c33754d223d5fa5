/*
 * Shows a yes/no dialog confirming exit from the app or from the current game, chosen by the state
 * passed to the constructor. onCreate inflates the layout, picks the question text from mState and
 * attaches both button listeners. Yes posts the matching exit message through Core, plays a sound
 * and dismisses, while No only plays the sound and dismisses.
 */
package com.norletra.magichearts;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norletra.core.Core;

public class DlgBackConfirmation extends Dialog
{
	public static int STATE_EXIT_APP = 0;
	public static int STATE_EXIT_GAME = 1;

	protected int mState;

	public DlgBackConfirmation(Context context, int state)
	{
		super(context);

		mState = state;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_back_confirmation);

		Button yesButton = (Button) findViewById(R.id.confirmBtnYes);
		yesButton.setOnClickListener(new DlgBackConfirmationYesListener());

		Button noButton = (Button) findViewById(R.id.confirmBtnNo);
		noButton.setOnClickListener(new DlgBackConfirmationNoListener());

		TextView questionText = (TextView) findViewById(R.id.confirmationQuestion);
		// Any state other than STATE_EXIT_APP, not only STATE_EXIT_GAME, gets the exit-game
		// question.
		questionText.setText(mState == STATE_EXIT_APP ? Core.getString(R.string.IDS_EXIT_APP) : Core.getString(R.string.IDS_EXIT_GAME));
	}

	private class DlgBackConfirmationYesListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			// The message follows the same rule as the question text, so the wording and the
			// action always match.
			Core.sendMessage(mState == STATE_EXIT_APP ? GameConfig.DEF_MSG_DLG_CONFIRMATION_EXIT_APP : GameConfig.DEF_MSG_DLG_CONFIRMATION_EXIT_GAME, null);

			Resources.playSound(3, 0);

			dismiss();
		}
	}

	private class DlgBackConfirmationNoListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			Resources.playSound(3, 0);
			dismiss();
		}
	}
}
