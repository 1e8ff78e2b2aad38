/*
 * Immutable result of one combined permission request.
 */
package com.galrero.pbmobile.utils.rxpermissions2;

/**
 * 权限申请结果：granted 为全部授予
 */
public class Permission {
    public final boolean granted;

    public Permission(boolean granted) {
        this.granted = granted;
    }
}
