/*
 * Client for the keyboard's backend. Each public call checks connectivity, builds a fresh request
 * carrying the shared and per-thread headers, runs the matching remote method, and hands the
 * result to the listeners before returning it. Catalogue calls put the package, version, locale
 * and paging values into the URL; other calls send them as parameters. The request just built is
 * kept per thread so the async wrappers can read its response headers afterwards. A call and its
 * header capture must therefore run on one thread, and init must run before any call.
 */
package net.selvarel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.selvarel.HttpRequest.ResponseHandler;
import net.selvarel.ApiService.AsyncCall;
import net.selvarel.ApiService.Service;
import net.selvarel.ApiService.SyncCall;
import net.selvarel.AesStreams.AesCipher;
import net.selvarel.AesStreams.DecryptingInputStream;
import net.selvarel.AesStreams.EncryptingOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImeServiceApi implements Service, ComponentModule, ResponseHandler {
    static final Logger LOG = LoggerFactory.getLogger("ImeServiceApi");
    protected String apiName;
    protected String baseUrl;
    protected String dictionaryApiPath;
    protected Context context;
    /**
     * Runs the async calls when no dispatcher takes them.
     */
    protected final TaskExecutor executor = new TaskExecutor("ImeService", 4);
    /**
     * Set by every factory method and cleared by popResponseHeaders, so the headers captured
     * afterwards belong to the call this thread just made.
     */
    protected final ThreadLocal<HttpRequest> currentRequest = new ThreadLocal();
    /**
     * Sent with every request; it is copied under its own lock.
     */
    protected final Hashtable<String, String> headers = new Hashtable();
    /**
     * One-shot headers for the calling thread: the next factory call merges them in and removes
     * them, so they apply to exactly one request.
     */
    protected final ThreadLocal<Hashtable<String, String>> extraHeaders = new ThreadLocal();
    protected ResponseHandler interceptor = null;
    protected Dispatcher dispatcher = null;
    protected final List<ResultListener> listeners = new ArrayList();
    /**
     * Zero keeps the request's own default, because the factories apply only positive timeouts.
     */
    protected int connectTimeout = 0;
    protected int readTimeout = 0;
    /**
     * Stream handler for the dictionary info call. It wraps the body in the AesStreams decrypting
     * stream, then buffers the whole reply and unwraps the JSON envelope before the caller reads
     * anything.
     */
    final ResponseHandler jsonResponseHandler = new ResponseHandler() {
        @Override
        public void onConnected(URLConnection connection) {
        }

        @Override
        public InputStream wrapInput(URLConnection connection, InputStream input) throws IOException {
            // Failures while building the cipher or parsing the envelope become IOException, the
            // only checked type this method may throw.
            try {
                return parseStream(new DecryptingInputStream(input, new AesCipher(Md5Util.md5Bytes(""), Md5Util.md5Bytes(""))));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        @Override
        public OutputStream wrapOutput(URLConnection connection, OutputStream output) throws IOException {
            try {
                return new EncryptingOutputStream(output, new AesCipher(Md5Util.md5Bytes(""), Md5Util.md5Bytes("")));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        @Override
        public void onDone() {
        }

        // Code 102 is answered with a generated result; otherwise the "data" field is unwrapped
        public InputStream parseStream(InputStream stream) throws IOException, BaseException, JSONException {
            InputStream result;
            // The whole body is read into memory before parsing.
            byte[] jsonData = IoUtils.toByteArray(stream);
            JSONObject jsonObject = new JSONObject(new String(jsonData, "utf-8"));
            // getInt throws JSONException when "code" is missing, and wrapInput turns that into
            // IOException.
            if (jsonObject.getInt("code") == 102) {
                JSONObject jsonPayload = new JSONObject();
                // The reply is replaced with a res object holding SESSION_EXPIRED, an empty
                // message and the current time, so callers see the expired session as an ordinary
                // result.
                new ResponseWrapper(ResultCode.SESSION_EXPIRED.getCode(), "", System.currentTimeMillis()).fill(jsonPayload);
                JSONObject jo = new JSONObject();
                jo.put("res", jsonPayload);
                result = new ByteArrayInputStream(jo.toString().getBytes("utf-8"));
            } else {
                // Only the string in "data" reaches the caller, re-encoded as UTF-8; a missing
                // data field throws.
                result = new ByteArrayInputStream(jsonObject.getString("data").getBytes("utf-8"));
            }
            return result;
        }
    };
    /**
     * Used for callbacks when no handler is given, so they run on the main thread.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives each result that a synchronous call returns, typed as Object.
     */
    public interface ResultListener {
        void onResult(Object obj);
    }

    /**
     * onStart runs first on the callback handler, followed by onSuccess or onError with the
     * captured response headers; only onSuccess must be overridden.
     */
    public static abstract class ResponseCallback<Response> {
        public void onStart() {
        }

        public abstract void onSuccess(Response response, Map<String, List<String>> map);

        public void onError(int code, String message, Map<String, List<String>> map, Throwable throwable) {
        }
    }

    public interface Dispatcher {

        public interface DispatchCallback {
        }

        void dispatch(DispatchCallback successCallback, DispatchCallback errorCallback, DispatchCallback readyCallback);
    }

    /**
     * Adapts an ApiCall to a ResponseCallback; subclasses call captureHeaders when their work ends
     * so the callback receives the response headers.
     */
    public static abstract class CallbackTask<Response> extends ApiCall<Response> {
        final ResponseCallback<Response> callback;
        /**
         * Volatile because the worker thread writes it and the callback methods may read it on
         * another thread.
         */
        volatile Map<String, List<String>> responseHeaders;

        public CallbackTask(ResponseCallback<Response> callback) {
            this.callback = callback;
        }

        protected final void setResponseHeaders(Map<String, List<String>> responseHeaders) {
            this.responseHeaders = responseHeaders;
        }

        /**
         * Must run on the thread that made the request, since that request lives in a ThreadLocal;
         * it also clears that slot.
         */
        protected void captureHeaders(ImeServiceApi api) {
            setResponseHeaders(api.popResponseHeaders());
        }

        @Override
        public void onSuccess(Response result) {
            if (this.callback != null) {
                this.callback.onSuccess(result, this.responseHeaders);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (this.callback != null) {
                // The throwable becomes a numeric code and a message; the headers are null when no
                // request was stored on this thread.
                this.callback.onError(ImeServiceApi.getErrorCode(t), ImeServiceApi.getErrorMessage(t), this.responseHeaders, t);
            }
        }
    }

    /**
     * The finally clears the slot even if reading the headers throws, so a later capture on a
     * reused pool thread cannot pick up this request.
     */
    private Map<String, List<String>> popResponseHeaders() {
        try {
            HttpRequest request = this.currentRequest.get();
            if (request == null) {
                return null;
            }
            return request.getResponseHeaders();
        } finally {
            this.currentRequest.remove();
        }
    }

    /**
     * Any exception while asking the system counts as online, so the request is tried rather than
     * blocked.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            if (((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo() != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * A listener's failure is caught and printed, so the other listeners still run and the result
     * is returned unchanged.
     */
    private <T> T notifyListeners(T result) {
        if (this.listeners != null) {
            for (ResultListener listener : this.listeners) {
                try {
                    listener.onResult(result);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * An ErrorCodeException keeps its own code, an OutOfMemoryError maps to OUT_OF_MEMORY, and
     * anything else, such as an IOException, maps to UNKNOWN_ERROR.
     */
    public static int getErrorCode(Throwable e) {
        if (e instanceof ErrorCodeException) {
            return ((ErrorCodeException) e).code;
        }
        return e instanceof OutOfMemoryError ? ResultCode.OUT_OF_MEMORY.getCode() : ResultCode.UNKNOWN_ERROR.getCode();
    }

    public static String getErrorMessage(Throwable e) {
        // This is the throwable's own message, which may be null; only a null argument gives "".
        return e instanceof Exception ? ((Exception) e).getMessage() : e != null ? e.getMessage() : "";
    }

    public static ImeServiceApi getInstance() {
        // The instance comes from the app's component registry, not from a constructor here.
        return MainApp.getInstance().getComponent(ImeServiceApi.class);
    }

    private ApiService.Service createApi() {
        return createApiService(this.apiName);
    }

    private Service createApiService(String apiName) {
        // A synchronous service for the plain API path with the shared interceptor. The three
        // sibling factories repeat the timeout and header steps and differ in request type, URL
        // and call style.
        HttpRequest request = new HttpRequest(apiName, true, this.interceptor);
        if (this.connectTimeout > 0) {
            request.setConnectTimeout(this.connectTimeout);
        }
        if (this.readTimeout > 0) {
            request.setReadTimeout(this.readTimeout);
        }
        // The copy is made while holding the table's lock, so a concurrent change cannot be seen
        // half done.
        synchronized (this.headers) {
            Hashtable<String, String> headers = new Hashtable(this.headers);
            headers.put("ApiVersion", "1.0");
            Hashtable<String, String> threadHeaders = this.extraHeaders.get();
            if (threadHeaders != null) {
                // Thread headers are merged last and win. For example, shared {A=1} with thread
                // {ApiVersion=2} sends A=1 and ApiVersion=2.
                headers.putAll(threadHeaders);
                // Removing them here limits them to this one request.
                this.extraHeaders.remove();
            }
            request.setHeaders(headers);
        }
        Service service = new SyncCall(new SyncTransport(request));
        // This is stored only once fully configured, so popResponseHeaders later reads this exact
        // request.
        this.currentRequest.set(request);
        return service;
    }

    private ApiService.Service createRequestWithParams(String apiPath, Map<String, String> commonParams, ResponseHandler interceptor) {
        // Used for the dictionary info call: a query-parameter request with the caller's handler
        // and the reuse flag false, wrapped in AsyncCall rather than SyncCall.
        QueryParamsHttpRequest request = new QueryParamsHttpRequest(apiPath, false, interceptor);
        request.setParams(commonParams);
        if (this.connectTimeout > 0) {
            request.setConnectTimeout(this.connectTimeout);
        }
        if (this.readTimeout > 0) {
            request.setReadTimeout(this.readTimeout);
        }
        synchronized (this.headers) {
            Hashtable<String, String> headers = new Hashtable(this.headers);
            headers.put("ApiVersion", "1.0");
            Hashtable<String, String> threadHeaders = this.extraHeaders.get();
            if (threadHeaders != null) {
                headers.putAll(threadHeaders);
                this.extraHeaders.remove();
            }
            request.setHeaders(headers);
        }
        Service service = new AsyncCall(request);
        this.currentRequest.set(request);
        return service;
    }

    private ApiService.Service createCachedService(String apiName, PackageInfoRequest stub) {
        // Catalogue calls put everything in the URL; the stub's name, category index, index and
        // count come through ConfigFactory.
        String apiUrl = buildUrl(apiName, ConfigFactory.getName(stub), ConfigFactory.getCategoryIndex(stub), ConfigFactory.getIndex(stub), ConfigFactory.getCountValue(stub));
        if (LOG.isDebugEnabled()) {
            LOG.debug("createImeServiceIfaceCached apiName:" + apiName + " apiUrl:" + apiUrl);
        }
        HttpRequest request = new HttpRequest(apiUrl, false, this.interceptor);
        if (this.connectTimeout > 0) {
            request.setConnectTimeout(this.connectTimeout);
        }
        if (this.readTimeout > 0) {
            request.setReadTimeout(this.readTimeout);
        }
        synchronized (this.headers) {
            Hashtable<String, String> headers = new Hashtable(this.headers);
            headers.put("ApiVersion", "1.0");
            Hashtable<String, String> threadHeaders = this.extraHeaders.get();
            if (threadHeaders != null) {
                headers.putAll(threadHeaders);
                this.extraHeaders.remove();
            }
            request.setHeaders(headers);
        }
        Service service = new SyncCall(new SyncTransport(request));
        this.currentRequest.set(request);
        return service;
    }

    private ApiService.Service createRequest(String apiPath, boolean reuseCommonParams, Map<String, String> commonParams, ResponseHandler interceptor) {
        // Like createRequestWithParams, but the caller picks the reuse flag; loadData and
        // requestConfig pass true with no handler.
        QueryParamsHttpRequest request = new QueryParamsHttpRequest(apiPath, reuseCommonParams, interceptor);
        request.setParams(commonParams);
        if (this.connectTimeout > 0) {
            request.setConnectTimeout(this.connectTimeout);
        }
        if (this.readTimeout > 0) {
            request.setReadTimeout(this.readTimeout);
        }
        synchronized (this.headers) {
            Hashtable<String, String> headers = new Hashtable(this.headers);
            headers.put("ApiVersion", "1.0");
            Hashtable<String, String> threadHeaders = this.extraHeaders.get();
            if (threadHeaders != null) {
                headers.putAll(threadHeaders);
                this.extraHeaders.remove();
            }
            request.setHeaders(headers);
        }
        Service service = new AsyncCall(request);
        this.currentRequest.set(request);
        return service;
    }

    @Override
    public void onDone() {
    }

    @Override
    public void init(Context context) {
        // buildUrl dereferences baseUrl, so this must run before any request. The value is also
        // copied into the static HttpRequest.baseUrl shared by every request.
        this.context = context;
        // The backend's address is a setting: the system property wins over the string resource.
        this.baseUrl = System.getProperty("ime.api.baseUrl", context.getString(R.string.ime_api_base_url));
        // Each default applies when its property is unset.
        this.dictionaryApiPath = System.getProperty("ime.api.dictionaryPath", "loadDictionaryInfo");
        this.apiName = System.getProperty("ime.api.servicePath", "service");
        HttpRequest.baseUrl = this.baseUrl;
    }

    @Override
    public void onConnected(URLConnection urlConnection) {
    }

    @Override
    public InputStream wrapInput(URLConnection connection, InputStream input) throws IOException {
        // This handler builds its cipher straight from string arguments, whereas
        // jsonResponseHandler first passes its arguments through Md5Util.
        return new DecryptingInputStream(input, new AesCipher("", ""));
    }

    @Override
    public OutputStream wrapOutput(URLConnection connection, OutputStream output) throws IOException {
        return new EncryptingOutputStream(output, new AesCipher("", ""));
    }

    @Override
    public String getName() {
        return "ImeServiceApi";
    }

    String buildUrl(String apiName, String lang, int flag, int num, int total) {
        // The base and apiName are joined with exactly one slash, then pkg, ver and lc are added.
        // type, num and exNum follow only when not -1, and lang only when non-null. Example: base
        // "b/", apiName "x", flag -1, num 2, total -1, lang "en" gives
        // b/x?pkg=P&ver=V&lc=L&num=2&lang=en.
        String url;
        if (this.baseUrl.endsWith("/")) {
            url = this.baseUrl + apiName;
        } else {
            url = this.baseUrl + "/" + apiName;
        }
        String locale = DeviceIdentifiers.getInstance().getLocale();
        if (locale == null || locale.length() < 2) {
            StringUtils2.warn(locale);
        } else {
            locale = locale.substring(0, 2);
        }
        url = ((url + "?pkg=" + AndroidUtils.getPackageNameSafe(this.context)) + "&ver=" + AndroidUtils.getVersionCode(this.context)) + "&lc=" + AndroidUtils.getLocaleString(this.context);
        if (flag != -1) {
            url = url + "&type=" + flag;
        }
        if (num != -1) {
            url = url + "&num=" + num;
        }
        if (total != -1) {
            url = url + "&exNum=" + total;
        }
        if (lang != null) {
            return url + "&lang=" + lang;
        }
        return url;
    }

    Map<String, String> buildCommonParams() {
        // Carries the same pkg, ver and lc values that buildUrl puts in a catalogue URL, for
        // requests that send them as parameters.
        Map<String, String> form = new HashMap<String, String>();
        form.put("pkg", AndroidUtils.getPackageNameSafe(this.context));
        form.put("ver", Integer.toString(AndroidUtils.getVersionCode(this.context)));
        String locale = DeviceIdentifiers.getInstance().getLocale();
        if (locale == null || locale.length() < 2) {
            StringUtils2.warn(locale);
        } else {
            locale = locale.substring(0, 2);
        }
        form.put("lc", AndroidUtils.getLocaleString(this.context));
        return form;
    }

    @Override
    public DictionaryInfoResponse loadDictionaryInfo(DictionaryInfoRequest request) {
        // Connectivity is checked before any request is built, so an offline call fails with
        // NETWORK_UNAVAILABLE.
        checkNetwork();
        try {
            // Listeners see only returned results; a thrown error skips them.
            return notifyListeners(createRequestWithParams(this.dictionaryApiPath, buildCommonParams(), this.jsonResponseHandler).loadDictionaryInfo(request));
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public DictionaryPackageResponse loadDictionaryPackageInfos(DictionaryPackageRequest request) {
        checkNetwork();
        try {
            return notifyListeners(createCachedService("loadDictionaryPackageInfos", request).loadDictionaryPackageInfos(request));
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public EmotionPackageResponse loadEmotionPackageInfos(EmotionPackageRequest request) {
        checkNetwork();
        try {
            return notifyListeners(createCachedService("loadEmotionPackageInfos", request).loadEmotionPackageInfos(request));
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public ExternalEmotionEmojiPackageResponse loadExternalEmotionEmojiPackageInfos(ExternalEmotionEmojiRequest request) {
        checkNetwork();
        try {
            return notifyListeners(createCachedService("loadExternalEmotionEmojiPackageInfos", request).loadExternalEmotionEmojiPackageInfos(request));
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public ApiResponse load(ApiRequest request) {
        checkNetwork();
        try {
            return notifyListeners(createApi().load(request));
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public LanguagePackageResponse loadLanguagePackageInfos(LanguagePackageRequest request) {
        checkNetwork();
        try {
            return notifyListeners(createCachedService("loadLanguagePackageInfos", request).loadLanguagePackageInfos(request));
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public DataResponse loadData(DataRequest request) {
        checkNetwork();
        try {
            // Uses the empty path with the common params, the reuse flag true and no stream
            // handler.
            return notifyListeners(createRequest("", true, buildCommonParams(), null).loadData(request));
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public SkinPackageResponse loadSkinPackageInfos(SkinPackageRequest request) {
        checkNetwork();
        try {
            return notifyListeners(createCachedService("loadSkinPackageInfos", request).loadSkinPackageInfos(request));
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public ConfigResponse requestConfig(ConfigRequest request) {
        checkNetwork();
        // Uses the requestConfig path with the common params, the reuse flag true and no stream
        // handler.
        return notifyListeners(createRequest("requestConfig", true, buildCommonParams(), null).requestConfig(request));
    }

    // The names the managers call the catalogue requests by.
    public SyncResponse fetchSync(SyncRequest request) {
        return loadSkinPackageInfos(request);
    }

    public EmotionPackageResponse requestEmotionPackages(EmotionPackageRequest request) {
        return loadEmotionPackageInfos(request);
    }

    public EmotionEmojiResponse requestEmotionEmojis(EmotionEmojiRequest request) {
        return loadExternalEmotionEmojiPackageInfos(request);
    }

    public LanguageResponse fetchLanguages(LanguageRequest request) {
        return loadLanguagePackageInfos(request);
    }

    public DictionaryResponse fetchRecords(DictionaryRequest request) {
        return loadDictionaryPackageInfos(request);
    }

    public DataResponse getDailyData(DataRequest request) {
        return loadData(request);
    }

    public void checkNetwork() {
        try {
            if (!isNetworkAvailable(this.context)) {
                // sneakyThrow lets this exception leave the method without a throws clause.
                throw new ErrorCodeException("", ResultCode.NETWORK_UNAVAILABLE.getCode());
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public void loadAsync(ApiRequest request, ResponseCallback<ApiResponse> callback) {
        loadAsync(request, callback, null);
    }

    /**
     * Runs load off the caller's thread and reports through the callback on callbackHandler, or on
     * the main thread when that is null.
     */
    public void loadAsync(final ApiRequest request, ResponseCallback<ApiResponse> callback, Handler callbackHandler) {
        dispatch(new CallbackTask(callback) {
            @Override
            public Object call() {
                return execute();
            }

            public ApiResponse execute() {
                try {
                    return ImeServiceApi.this.load(request);
                } finally {
                    // Capturing in finally gives onError the headers too and clears the thread's
                    // slot after a failure.
                    captureHeaders(ImeServiceApi.this);
                }
            }
        }, callback, callbackHandler);
    }

    public void reportEvent(EventKeys eventKey, String identifier) {
        try {
            // There is no callback, and any exception from queuing is swallowed, so reporting an
            // event never disturbs the caller.
            submitAsync(new EventRecord(eventKey.getKey(), identifier), null);
        } catch (Exception e) {
        }
    }

    @Override
    public void submit(EventRecord record) {
        checkNetwork();
        try {
            createApi().submit(record);
        } catch (Throwable th) {
            throw th;
        }
    }

    public void submitAsync(EventRecord record, ResponseCallback<Void> callback) {
        submitAsync(record, callback, null);
    }

    /**
     * Same flow as loadAsync, for submit; a Void call reports null as its result.
     */
    public void submitAsync(final EventRecord record, ResponseCallback<Void> callback, Handler callbackHandler) {
        dispatch(new CallbackTask(callback) {
            @Override
            public Object call() {
                return execute();
            }

            public Void execute() {
                try {
                    ImeServiceApi.this.submit(record);
                } finally {
                    captureHeaders(ImeServiceApi.this);
                }
                return null;
            }
        }, callback, callbackHandler);
    }

    public <Response> void dispatch(ApiCall<Response> apiCall, ResponseCallback<Response> callback, Handler callbackHandler) {
        dispatch(apiCall, callback, callbackHandler, true);
    }

    public <Response> void dispatch(ApiCall<Response> call, ResponseCallback<Response> callback, Handler callbackHandler, boolean sessionAvailable) {
        // A null callbackHandler falls back to the main-thread handler.
        Handler h = callbackHandler == null ? this.mainHandler : callbackHandler;
        // onStart is posted to the handler before the call is queued.
        if (!(h == null || callback == null)) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
        }
        // With no dispatcher, or when sessionAvailable is false, the call goes to the executor
        // along with the chosen handler.
        if (this.dispatcher == null || !sessionAvailable) {
            this.executor.executeAsync(call, h);
        } else {
            this.dispatcher.dispatch(new Dispatcher.DispatchCallback() {
            }, new Dispatcher.DispatchCallback() {
            }, new Dispatcher.DispatchCallback() {
            });
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because generics are erased the cast is unchecked, and the original throwable is thrown
        // as it is. The RuntimeException return type only lets callers write throw sneakyThrow(t);
        // the method never returns.
        throw (T) thrown;
    }
}
