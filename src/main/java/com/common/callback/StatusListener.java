/*
 * Receives a request's outcome; NetTask reports its result and every failure status through this.
 */
package com.common.callback;

import com.common.network.FProtocol;

public interface StatusListener {
	void onSuccess(int requestCode, String result);

	void onStatusFailure(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String exception);
}
