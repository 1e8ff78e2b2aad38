/*
 * Serializable holder for one notification, so it can travel as an Intent extra; msgTypeInt is the
 * numeric form of msgType set by the parsers.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import java.io.Serializable;

/**
 * 云条件单通知: 类型、状态、标题、内容和要打开的H5地址
 */
public class PbNotificationBean implements Serializable {
    public String msgType;
    public int msgTypeInt;
    public String msgStatus;
    public String title;
    public String content;
    public String url;

    @Override
    public String toString() {
        return "PbNotificationBean{type=" + msgType + ", status=" + msgStatus + ", title=" + title
                + ", url=" + url + "}";
    }
}
