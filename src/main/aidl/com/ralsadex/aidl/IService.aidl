package com.ralsadex.aidl;

import com.ralsadex.aidl.ICallback;

/** Returned by CheckLoginService and TCLLoginService from onBind. */
interface IService {
	void registerCallback(ICallback cb);
	void unregisterCallback(ICallback cb);
}
