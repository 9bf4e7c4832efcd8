/*
 * Builds a title-less dialog whose only content is an indeterminate spinner, with createDialog
 * applying the no-title feature before setting the content, as Dialog requires.
 */
package com.dorvafen.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 
 *         网页加载进度框
 */
public class WebProgressDialog extends Dialog
{
	public WebProgressDialog(Context context)
	{
		super(context);
	}

	public static WebProgressDialog createDialog(Context context)
	{
		WebProgressDialog dialog = new WebProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		return dialog;
	}
}
