/*
 * Declares the backend calls in Service and implements them all in SyncCall. Each call names a
 * method, turns the request struct into JSON, hands the bytes to a SyncTransport and reads the
 * reply into a fresh response struct. Errors come back as unchecked throws, so callers get no
 * checked exceptions.
 */
package net.selvarel;

import org.json.JSONObject;

/** The backend's calls and their client. */
public class ApiService {
    public interface Service {
        DictionaryInfoResponse loadDictionaryInfo(DictionaryInfoRequest request);

        DictionaryPackageResponse loadDictionaryPackageInfos(DictionaryPackageRequest request);

        EmotionPackageResponse loadEmotionPackageInfos(EmotionPackageRequest request);

        ExternalEmotionEmojiPackageResponse loadExternalEmotionEmojiPackageInfos(ExternalEmotionEmojiRequest request);

        ApiResponse load(ApiRequest request);

        LanguagePackageResponse loadLanguagePackageInfos(LanguagePackageRequest request);

        DataResponse loadData(DataRequest request);

        SkinPackageResponse loadSkinPackageInfos(SkinPackageRequest request);

        ConfigResponse requestConfig(ConfigRequest request);

        void submit(EventRecord record);
    }

    /**
     * Client of the calls over a transport: the request struct goes out as JSON (in the body of a
     * POST), the answer is the response struct's JSON, or {"res": {code, msg, time}} for an error,
     * which is thrown as an ErrorCodeException.
     */
    public static class SyncCall implements Service {
        /**
         * Every call goes through this one transport.
         */
        final SyncTransport transport;

        public SyncCall(SyncTransport transport) {
            this.transport = transport;
        }

        <R extends JsonStruct> R call(String method, JsonStruct request, R response) {
            // Flow: request to JSON, transport exchange, then the reply is parsed into the
            // response.
            try {
                JSONObject body = new JSONObject();
                // A null request is sent as an empty JSON object.
                if (request != null) {
                    request.toJson(body);
                }
                // UTF-8 is used both ways; whitespace around the reply is trimmed before parsing.
                String text = new String(transport.send(method, body.toString().getBytes("UTF-8")), "UTF-8").trim();
                // A null response struct means the reply is not read at all; submit relies on
                // this.
                if (response == null) {
                    return null;
                }
                // An empty reply is read as {}, which leaves the response struct's fields unset.
                JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
                JSONObject res = json.optJSONObject("res");
                // A reply counts as an error only when "res" is its sole key. A "res" next to
                // other keys is parsed as a normal response.
                if (res != null && json.length() == 1) {
                    ResponseWrapper error = new ResponseWrapper();
                    error.fromJson(res);
                    // Thrown inside the try, so it also goes through the catch below.
                    throw new ErrorCodeException(error.getMessage(), error.getCode());
                }
                response.fromJson(json);
                return response;
            } catch (Exception e) {
                // A BaseException passes through as it is. Anything else, including JSON and
                // transport failures, is wrapped in an ErrorCodeException that keeps the text and
                // the cause.
                throw ApiService.<RuntimeException>sneakyThrow(e instanceof BaseException ? e : new ErrorCodeException(e.toString(), e));
            }
        }

        @Override
        public DictionaryInfoResponse loadDictionaryInfo(DictionaryInfoRequest request) {
            return call("loadDictionaryInfo", request, new DictionaryInfoResponse());
        }

        @Override
        public DictionaryPackageResponse loadDictionaryPackageInfos(DictionaryPackageRequest request) {
            return call("loadDictionaryPackageInfos", request, new DictionaryPackageResponse());
        }

        @Override
        public EmotionPackageResponse loadEmotionPackageInfos(EmotionPackageRequest request) {
            return call("loadEmotionPackageInfos", request, new EmotionPackageResponse());
        }

        @Override
        public ExternalEmotionEmojiPackageResponse loadExternalEmotionEmojiPackageInfos(ExternalEmotionEmojiRequest request) {
            return call("loadExternalEmotionEmojiPackageInfos", request, new ExternalEmotionEmojiPackageResponse());
        }

        @Override
        public ApiResponse load(ApiRequest request) {
            return call("load", request, new ApiResponse());
        }

        @Override
        public LanguagePackageResponse loadLanguagePackageInfos(LanguagePackageRequest request) {
            return call("loadLanguagePackageInfos", request, new LanguagePackageResponse());
        }

        @Override
        public DataResponse loadData(DataRequest request) {
            return call("loadData", request, new DataResponse());
        }

        @Override
        public SkinPackageResponse loadSkinPackageInfos(SkinPackageRequest request) {
            return call("loadSkinPackageInfos", request, new SkinPackageResponse());
        }

        @Override
        public ConfigResponse requestConfig(ConfigRequest request) {
            return call("requestConfig", request, new ConfigResponse());
        }

        @Override
        public void submit(EventRecord record) {
            // No response struct, so the reply is ignored.
            call("submit", record, null);
        }
    }

    /** The same client made directly on an exchange. */
    public static class AsyncCall extends SyncCall {
        /**
         * Wraps the HttpRequest in a SyncTransport; the calls themselves still block.
         */
        public AsyncCall(HttpRequest request) {
            super(new SyncTransport(request));
        }
    }

    /**
     * The cast to T is unchecked after erasure, so any Throwable, checked or not, is thrown
     * without being declared. The return type lets callers write throw sneakyThrow(e). It never
     * returns.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
