// Stand-in for me.jessyan:retrofit-url-manager (not served): an OkHttp interceptor that sends each request to the
// base URL named by its "Domain-Name" header (see putDomain), or else to the global domain, when one is set.
package me.jessyan.retrofiturlmanager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitUrlManager {
    public static final String DOMAIN_NAME = "Domain-Name";
    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    private final Map<String, HttpUrl> domains = new ConcurrentHashMap<>();
    private volatile HttpUrl globalDomain;

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The library's interceptor can be switched off or skipped for a request; this one
                // sends every request through processRequest.
                return chain.proceed(processRequest(chain.request()));
            }
        });
    }

    public void setGlobalDomain(String url) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, here and in putDomain;
        // the library throws its own InvalidUrlException.
        globalDomain = HttpUrl.get(url);
    }

    public void putDomain(String name, String url) {
        domains.put(name, HttpUrl.get(url));
    }

    public Request processRequest(Request request) {
        String name = request.header(DOMAIN_NAME);
        HttpUrl base = name != null ? domains.get(name) : globalDomain;
        Request.Builder builder = request.newBuilder().removeHeader(DOMAIN_NAME);
        if (base == null) return builder.build();
        HttpUrl.Builder url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port());
        if (!base.encodedPath().equals("/")) {
            url.encodedPath(base.encodedPath().replaceAll("/$", "") + request.url().encodedPath());
        }
        return builder.url(url.build()).build();
    }
}
