/*
 * Shows a cancelable help dialog. Its body is three localized help strings followed by fixed
 * credit lines, with a fixed footer below. onCreate inflates the layout, builds the body with
 * initHelpText and fills both text views. Leaving through the OK button or by cancelling both call
 * Core.hideDlg; only the OK path also plays a sound and dismisses.
 */
package com.norletra.magichearts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norletra.core.Core;

public class DlgHelp extends Dialog
{
	private String mHelpText;
	private String mHelpFooter;
	
	public DlgHelp(Context context)
	{
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_help);
		
		// Must run before the body view is filled below, because mHelpText is null until this
		// call.
		initHelpText();
		
		Button btnOk = (Button)findViewById(R.id.helpBtnOk);
		btnOk.setOnClickListener(new DlgHelpOkListener());
		
		TextView textView = (TextView)findViewById(R.id.helpTxtMain);
		// Turning off horizontal scrolling and single-line mode lets the embedded newlines break
		// the text over several lines.
		textView.setHorizontallyScrolling(false);
		textView.setSingleLine(false);
		textView.setText(mHelpText);
		
		mHelpFooter = "Copyrights (C) 2012-2015 by\nSample Games Team";
		
		textView = (TextView)findViewById(R.id.helpTxtFooter);
		textView.setHorizontallyScrolling(false);
		textView.setSingleLine(false);
		textView.setText(mHelpFooter);
		
		// A cancel such as the back key, allowed by setCancelable below, does not go through the
		// OK button, so this listener makes Core.hideDlg run on that path too.
		this.setOnCancelListener(new DlgHelpCancelListener());
		
		this.setCancelable(true);
	}

	
	private class DlgHelpOkListener implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Core.hideDlg();
			Resources.playSound(3, 0);
			dismiss();
		}
		
	}
	
	private class DlgHelpCancelListener implements OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			Core.hideDlg();
		}
		
	}
	
	/**
	 * Starts from an empty string so a repeated onCreate does not append the text twice. Sections
	 * are separated by blank lines and credit entries by single newlines.
	 */
	private void initHelpText()
	{
		mHelpText = "";
		mHelpText += Core.getString(R.string.IDS_HELP_1);
		mHelpText += "\n\n";
		mHelpText += Core.getString(R.string.IDS_HELP_2);
		mHelpText += "\n\n";
		mHelpText += Core.getString(R.string.IDS_HELP_3);
		mHelpText += "\n\n";
		mHelpText += "Graphics&Coding:";
		mHelpText += "\n";
		mHelpText += "  Sample Games Team";
		mHelpText += "\n\n";
		mHelpText += "Music:";
		mHelpText += "\n";
		mHelpText += "  Alex Sample";
		mHelpText += "\n";
		mHelpText += "  www.music-sample.example";
		mHelpText += "\n";
		mHelpText += "  Sam Example";
		mHelpText += "\n";
	}

}
