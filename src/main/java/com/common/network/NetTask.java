/*
 * Runs one request on CoreExecutor's pool and reports to a StatusListener on that pool thread, not
 * the UI thread. The constructors build a cache key from the URL. For non-GET methods they also
 * use the params and any upload file name. setDataMode and setValidator are chained before
 * execute. run picks cache or network by data mode and checks a non-empty result against the
 * validator. It saves network results to the cache where the mode asks for it, then calls
 * onSuccess or onStatusFailure.
 */
package com.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.common.callback.StatusListener;
import com.common.utils.NetworkUtils;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetTask implements Runnable {

    private static final String TAG = "ExecutorTask";
    /**
     * Read only at the start of run, so cancelling a task that is already running does not stop
     * its request or its callbacks.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private StatusListener callback;
    Context context;
    //数据模式，默认直接网络加载
    private FProtocol.NetDataProtocol.DataMode dataMode = FProtocol.NetDataProtocol.DataMode.DATA_FROM_NET_NO_CACHE;
    // default value
    private FProtocol.HttpMethod method = FProtocol.HttpMethod.GET;
    //default value
    private IdentityHashMap<String, String> params = null;
    private String url;
    private int requestId;
    //缓存key
    private String cacheKey = null;
    //是否把网络结果存入缓存
    private boolean saveToCache = false;
    //result validator
    private ResultValidator validator;
    private File uploadFile;   //上传的文件
    private String fileKey;  //文件的关键字

    public NetTask(Context context, StatusListener callback, String url, int requestId, FProtocol.HttpMethod method, IdentityHashMap<String, String> params) {
        this.callback = callback;
        this.url = url;
        this.requestId = requestId;
        this.context = context;
        this.method = method;
        this.params = params;

        //缓存key(无文件时)
        if (method == FProtocol.HttpMethod.GET) {
            cacheKey = this.url;
        } else {
            if (params != null) {
                cacheKey = this.url + this.params.toString();
            } else {
                cacheKey = this.url;
            }
        }
    }
    public NetTask(Context context, StatusListener callback, String url, int requestId, FProtocol.HttpMethod method, IdentityHashMap<String, String> params, String fileKey, File uploadFile) {
        this.callback = callback;
        this.url = url;
        this.requestId = requestId;
        this.context = context;
        this.method = method;
        this.params = params;
        this.fileKey = fileKey;
        this.uploadFile = uploadFile;

        //缓存key
        if (method == FProtocol.HttpMethod.GET) {
            cacheKey = this.url;
        } else {
            if (params != null) {
                // A non-GET upload appends the file name, so "u" with params {a=1} and file
                // "p.jpg" keys as "u{a=1}p.jpg".
                if(this.uploadFile!=null){
                    cacheKey = this.url + this.params.toString()+uploadFile.getName();
                }else{
                    cacheKey = this.url + this.params.toString();
                }
            } else {
                if(this.uploadFile!=null){
                    cacheKey = this.url +uploadFile.getName();
                }else{
                    cacheKey = this.url;
                }
            }
        }
    }


    @Override
    public void run() {

        // Lowers the priority of the pool thread running this task.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {

            // A cancelled task drops its listener and reports nothing at all.
            if (isCancelled()) {
                callback = null;
            } else if (NetworkUtils.isNetworkAvailable(context) || dataMode != FProtocol.NetDataProtocol.DataMode.DATA_FROM_NET_NO_CACHE) {
                String result = null;
                switch (dataMode) {
                    case DATA_FROM_CACHE:
                        // Cache-only reads leave saveToCache false, so the value is not written
                        // back.
                        result = NetworkRequests.loadCache(cacheKey, context);

                        break;

                    case DATA_UPDATE_CACHE:
                        String tempCacheJson = NetworkRequests.loadCache(cacheKey, context);
                        // There is no break after this case: a cached copy is delivered first,
                        // then the DATA_FROM_NET case below fetches again, so one requestId can
                        // get onSuccess twice.
                        if (!TextUtils.isEmpty(tempCacheJson)) {
                            callback.onSuccess(requestId, tempCacheJson);
                        }

                    case DATA_FROM_NET:
                        result = NetworkRequests.fetchByMethod(url, context, method, params,fileKey,uploadFile);
                        // Reached by both DATA_UPDATE_CACHE and DATA_FROM_NET, so both modes store
                        // the fresh result.
                        saveToCache = true;
                        break;


                    case DATA_FROM_NET_NO_CACHE:
                        result = NetworkRequests.fetchByMethod(url, context, method, params,fileKey,uploadFile);
                        saveToCache = false;
                        break;
                    default:
                        result = NetworkRequests.fetchByMethod(url, context, method, params,fileKey,uploadFile);
                        saveToCache = false;
                        break;
                }

                if (!TextUtils.isEmpty(result)) {
                    // A rejected result is passed as the failure message and is not cached.
                    if (validator != null && !validator.isValid(result)) {
                        callback.onStatusFailure(requestId, FProtocol.NetDataProtocol.ResponseStatus.LOAD_MISTAKE, result);
                        callback = null;
                        return;
                    }
                    //存储缓存
                    if (saveToCache) {
                        // The cache is written before onSuccess, so the entry is stored even if
                        // the listener then throws.
                        NetworkRequests.saveCache(cacheKey, result, context);
                    }
                    callback.onSuccess(requestId, result);
                    callback = null;
                } else {
                    // A null or empty result, from the cache or the network, is reported as
                    // LOAD_MISTAKE.
                    callback.onStatusFailure(requestId, FProtocol.NetDataProtocol.ResponseStatus.LOAD_MISTAKE, "网络异常，请稍后重试");
                    callback = null;
                }
            } else {
                callback.onStatusFailure(requestId, FProtocol.NetDataProtocol.ResponseStatus.LOAD_NET_DISCONNENT, "当前网络不可用，请检查网络");
            }
        } catch (Exception e) {
            // Exceptions from the fetch, the cache, the validator or the listener's own onSuccess
            // land here, so a listener can get onSuccess followed by LOAD_EXCEPTION.
            callback.onStatusFailure(requestId, FProtocol.NetDataProtocol.ResponseStatus.LOAD_EXCEPTION, e.toString());
            callback = null;
        }

    }

    /**
     * Call before execute; run reads the mode when the pool starts the task.
     */
    public NetTask setDataMode(FProtocol.NetDataProtocol.DataMode dataMode) {
        this.dataMode = dataMode;
        return this;
    }

    public NetTask setValidator(ResultValidator validator) {
        this.validator = validator;
        return this;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Only sets the flag; it takes effect if set before run begins.
     */
    public final void cancel() {
        cancelled.set(true);
    }

    public void execute() {
        // With CoreExecutor's threads and queue full, submit throws RejectedExecutionException
        // back to the caller.
        CoreExecutor.EXECUTOR_SERVICE.submit(this);
    }

}
