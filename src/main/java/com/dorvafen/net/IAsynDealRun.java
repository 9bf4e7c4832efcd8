/*
 * Background job for AsynDeal, whose return value is passed to IAsynDealDo.dealDo.
 */
package com.dorvafen.net;

public interface IAsynDealRun
{
	Object run();
}
