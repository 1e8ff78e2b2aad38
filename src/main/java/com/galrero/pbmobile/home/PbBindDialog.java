package com.galrero.pbmobile.home;

/**
 * 云交易账户绑定提示框：启动时交给 PbBindAccountManager 保存
 */
public class PbBindDialog {
}
