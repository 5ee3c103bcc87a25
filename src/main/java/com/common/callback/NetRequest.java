/*
 * Declares the ways to start a request identified by a URL and an integer request id. The
 * overloads add, in combination, an HTTP method with parameters, a data mode and a result
 * validator. Parameters travel in an IdentityHashMap, which compares keys by reference, so two
 * equal key strings that are distinct objects can both be present.
 */
package com.common.callback;

import com.common.network.FProtocol;
import com.common.network.ResultValidator;

import java.util.IdentityHashMap;

public interface NetRequest {

	void request(String url, int requestId);
	
	void requestWithParams(String url, int requestId, FProtocol.HttpMethod method, IdentityHashMap<String, String> params);
	
	void requestWithParamsAndValidator(String url, int requestId, FProtocol.HttpMethod method, IdentityHashMap<String, String> params, ResultValidator validator);
	
	void requestWithMode(String url, int requestId, FProtocol.NetDataProtocol.DataMode dataMode);
	
	void requestWithModeAndParams(String url, int requestId, FProtocol.NetDataProtocol.DataMode dataMode, FProtocol.HttpMethod method, IdentityHashMap<String, String> params);

	void requestWithModeParamsAndValidator(String url, int requestId, FProtocol.NetDataProtocol.DataMode dataMode, FProtocol.HttpMethod method, IdentityHashMap<String, String> params, ResultValidator validator);

	void requestWithModeAndValidator(String url, int requestId, FProtocol.NetDataProtocol.DataMode dataMode, ResultValidator validator);

	void requestWithValidator(String url, int requestId, ResultValidator validator);
}
