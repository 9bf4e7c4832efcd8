/*
 * Runs a supplied job off the main thread through AsyncTask, then passes whatever it returns,
 * unchanged, to a supplied handler on the main thread.
 */
package com.dorvafen.net;

import android.content.Context;
import android.os.AsyncTask;

/**
 * run()在后台线程执行，dealDo(result)回到主线程
 */
public class AsynDeal extends AsyncTask<Void, Void, Object>
{
	private IAsynDealRun run;
	private IAsynDealDo deal;

	public AsynDeal(Context context, IAsynDealRun run, IAsynDealDo deal)
	{
		this.run = run;
		this.deal = deal;
	}

	@Override
	protected Object doInBackground(Void... params)
	{
		return run.run();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		deal.dealDo(result);
	}
}
