/*
 * Plain mutable holder with public fields and no behaviour; callers fill every field themselves.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * 一笔待自动撤单的委托: 委托编号, 入队时间(毫秒, 0 表示尚未入队), 登录类型
 */
public class PbEntrustNum {
    public String wtbh;
    public long time;
    public String loginType;
}
