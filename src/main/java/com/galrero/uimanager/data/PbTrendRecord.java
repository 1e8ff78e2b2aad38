/*
 * A plain mutable point with no checks; every field starts at zero.
 */
package com.galrero.uimanager.data;

/**
 * 分时走势的一个点：time 为 HHMM，now 为该分钟最新价，volume 为该分钟成交量
 */
public class PbTrendRecord {
	public int time;
	public double now;
	public long volume;
}
