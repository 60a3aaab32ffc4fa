package com.dalvenix.net;

import android.os.Bundle;

/**
 * 授权页面（DalvenixDialog）的回调
 */
public interface DalvenixDialogListener {

	/** 跳转到回调地址，values 为回调地址的参数 */
	public void onComplete(Bundle values);

	/** 回调地址带有错误 */
	public void onDalvenixException(DalvenixException e);

	/** 页面加载出错 */
	public void onError(DialogError e);

	/** 用户拒绝授权（error=access_denied） */
	public void onCancel();
}
