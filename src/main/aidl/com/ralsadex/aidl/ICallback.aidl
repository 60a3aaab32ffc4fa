package com.ralsadex.aidl;

/** Implemented by an outside app: receives the sign-in result and the app key it was asked for. */
interface ICallback {
	void showResult(String token, String appKey);
}
