/*
 * Sends event records over HTTP with Retrofit and OkHttp, either one at a time or as a batch that
 * shares one base object. postData and postDataList both build the Api proxy from a lazily
 * created, shared Retrofit whose base URL is read from HOST only when that Retrofit is first
 * built. So setHost must run before the first post, and later host changes have no effect. An
 * interceptor gzip-compresses every request that has a body, each call gets fresh timestamp and
 * sid headers, and the result reaches the caller's Callback asynchronously.
 */
package com.cm.datareportlib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

class NetApi {
    interface Api {
        @POST("api/v2/record")
        Call<ResultBean> sendData(@Body DataBean dataBean, @HeaderMap Map<String, String> map);

        @POST("api/v2/records")
        Call<ResultBean> sendDataList(@Body DataListBean dataBean, @HeaderMap Map<String, String> map);
    }

    /**
     * Stays empty until setHost runs; Retrofit's baseUrl rejects an empty string, so creater
     * throws if it is reached first.
     */
    private static String HOST = "";

    private static Retrofit sRetrofit;

    /**
     * Lazy holder with no state of its own; it only gives access to creater.
     */
    private static NetApi instance() {
        if (sNetApi == null) {
            sNetApi = new NetApi();
        }
        return sNetApi;
    }

    private static NetApi sNetApi;

    /**
     * Wraps a body so its bytes pass through gzip as they are written, while the content type is
     * passed through unchanged.
     */
    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // A length of -1 tells OkHttp the size is unknown, so the body goes out chunked
                // with no Content-Length header.
                return -1; // We don't know the compressed length in advance!
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing finishes the gzip stream and writes its trailer; without it the server
                // would receive an incomplete archive.
                gzipSink.close();
            }
        };
    }

    private Retrofit creater() {
        if (sRetrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response response;
                            Request originalRequest = chain.request();
                            // Requests with no body, or with an encoding already set, pass through
                            // unchanged, so a body is never compressed twice.
                            if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
                                response = chain.proceed(originalRequest);
                            } else {
                                // The header tells the server to inflate the body; the method and
                                // URL are kept.
                                Request compressedRequest = originalRequest.newBuilder()
                                        .header("Content-Encoding", "gzip")
                                        .method(originalRequest.method(), gzip(originalRequest.body()))
                                        .build();
                                response = chain.proceed(compressedRequest);
                            }
                            return response;
                        }
                    })
                    .build();

            // Built once, so the HOST value at this moment is fixed for the life of the process;
            // Gson writes the request beans and parses ResultBean.
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(HOST)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return sRetrofit;
    }

    public static void setHost(String url){
        NetApi.HOST = url;
    }

    public static void postData(DataBean json, Callback<ResultBean> callback) {
        Api api = NetApi.instance().creater().create(Api.class);
        Call<ResultBean> call = api.sendData(json, getNewHeaderMap());
        // Returns at once; on Android, Retrofit delivers the callback on the main thread.
        call.enqueue(callback);
    }

    public static void postDataList(List<DataBean> dataBeen, Callback<ResultBean> callback) {
        Api api = NetApi.instance().creater().create(Api.class);
        DataListBean dataListBean = new DataListBean();
        // Only the first bean's base is sent, and the others' base fields are dropped; an empty
        // list throws IndexOutOfBoundsException here.
        dataListBean.base = dataBeen.get(0).base;
        dataListBean.events = new ArrayList<>();
        for (DataBean bean : dataBeen) {
            dataListBean.events.add(bean.event);
        }
        Call<ResultBean> call = api.sendDataList(dataListBean, getNewHeaderMap());
        call.enqueue(callback);
    }

    private static HashMap<String, String> getNewHeaderMap() {
        HashMap<String, String> headerMap = new HashMap<>();
        // timestamp is epoch milliseconds and sid is that time halved, both sent as strings.
        headerMap.put("timestamp", Util.getUTCTime() + "");
        headerMap.put("sid", Util.getSid() + "");
        headerMap.put("Content-type", "application/json;charset=UTF-8");
        return headerMap;
    }

}
