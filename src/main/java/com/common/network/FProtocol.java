/*
 * Groups the enums the network layer shares: which HTTP verb a request uses, how a task combines
 * cache and network, and which kind of failure it reports.
 */
package com.common.network;

/**
 * Request methods, and the data modes and failure statuses of a NetTask.
 */
public class FProtocol {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    public static class NetDataProtocol {

        public enum DataMode {
            //只读缓存
            DATA_FROM_CACHE,
            //先返回缓存，再从网络加载并更新缓存
            DATA_UPDATE_CACHE,
            //网络加载并存入缓存
            DATA_FROM_NET,
            //网络加载，不存缓存
            DATA_FROM_NET_NO_CACHE
        }

        public enum ResponseStatus {
            //返回数据为空或未通过校验
            LOAD_MISTAKE,
            //网络不可用
            LOAD_NET_DISCONNENT,
            //请求异常
            LOAD_EXCEPTION
        }
    }
}
