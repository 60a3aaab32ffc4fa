package com.dalvenix.net;

/**
 * 生成请求的 Authorization 头，由 Utility.setAuthorization 设置、Utility.openUrl 使用
 */
public abstract class HttpHeaderFactory {

	/** @return Authorization 头的值，null 表示不加 */
	public abstract String getWeiboAuthHeader(String method, String url,
			Parameters params, String app_key, String app_secret, Token token)
			throws DalvenixException;

	/** 把 src 中需要放进头部的参数加到 des */
	public abstract void addAdditionalParams(Parameters des, Parameters src);

	/** 参与签名的参数（按键排序） */
	public abstract Parameters generateSignatureList(Parameters params);

	/** 对签名基串 data 签名 */
	public abstract String generateSignature(String data, Token token)
			throws DalvenixException;
}
