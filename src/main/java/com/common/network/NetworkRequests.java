/*
 * Sends a request to the HttpClient method that matches the HTTP method, and reads and writes
 * cached results in CacheStore. Cache entries are stored under the decimal string of the key's
 * hashCode, so keys with equal hash codes share one entry.
 */
package com.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.common.network.cache.CacheStore;
import com.common.utils.FileUtils;

import java.io.File;
import java.util.IdentityHashMap;

import org.json.JSONException;

public class NetworkRequests {
	private static final String TAG = NetworkRequests.class.getSimpleName();

	public static String fetchByMethod(String url, Context context,
                                       FProtocol.HttpMethod method, IdentityHashMap<String, String> params,String fileKey,File uploadFile) throws JSONException {
		String result;
		if (method == FProtocol.HttpMethod.POST) {
			//判断是否有上传文件
			if(!FileUtils.isEmpty(fileKey)&&uploadFile.exists()&&uploadFile.isFile()){
				result = HttpClient.postFile(context, url, params,fileKey,uploadFile);
			}else{
				result = HttpClient.post(context, url, params);
			}
		} else if (method == FProtocol.HttpMethod.PUT) {
			result = HttpClient.put(context, url, params);
		} else if (method == FProtocol.HttpMethod.DELETE) {
			result = HttpClient.delete(context, url, params);
		} else {
			String etag = "";
			if (params != null) {
				etag = params.get("Etag");
			}
			if (TextUtils.isEmpty(etag)) {
				result = HttpClient.get(context, url);
			} else {
				result = HttpClient.get(url, EtagRequester.resolve(context, etag), context);
			}
		}

		return result;
	}

	public static String loadCache(String key, Context context) {
		// init is called before every get and put, so neither method depends on an earlier setup
		// call.
		CacheStore.init(context);
		return CacheStore.get("" + key.hashCode());
	}

	public static void saveCache(String key, String result, Context context) {
		CacheStore.init(context);
		CacheStore.put("" + key.hashCode(), result);
	}
}
