/*
 * OkHttp interceptor that logs each request's URL, connection and headers, lets the chain proceed,
 * then logs the response's URL, headers and round-trip time.
 */
package com.tuya.smart.security.network.interceptor;

import com.tuya.smart.android.common.utils.L;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();

    long t1 = System.nanoTime();

    //请求发起的时间
    L.d("OkHttp", String.format("Sending request %s on %s%n%s",
      request.url(), chain.connection(), request.headers()));

    Response response = chain.proceed(request);

    // Nanoseconds over 1e6 give milliseconds, printed to one decimal: 2,345,678 ns shows as 2.3ms.
    long t2 = System.nanoTime();
    //收到响应的时间
    L.d("OkHttp", String.format("Received response for %s in %.1fms%n%s",
      response.request().url(), (t2 - t1) / 1e6d, response.headers()));

    return response;

  }
}
