/*
 * Callback that AsynDeal invokes on the main thread with its background job's result.
 */
package com.dorvafen.net;

public interface IAsynDealDo
{
	void dealDo(Object result);
}
