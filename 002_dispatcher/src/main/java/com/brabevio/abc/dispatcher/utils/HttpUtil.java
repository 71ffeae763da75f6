package com.brabevio.abc.dispatcher.utils;

import com.brabevio.abc.dispatcher.entity.BaseResponse;
import com.brabevio.abc.log.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

public class HttpUtil {
    private static final String TAG = HttpUtil.class.getSimpleName();

    /**
     * Fills the given response object in place from the JSON text. Text that does not parse is
     * logged and leaves the response as it was.
     */
    public static void resultToEntity(final BaseResponse response, String data) {
        try {
            JsonElement json = JsonParser.parseString(data);
            // The instance creator hands Gson the caller's object instead of a new one. Fields are
            // set on it in place, and fields absent from the JSON keep their values.
            Gson gson = new GsonBuilder().registerTypeAdapter(response.getClass(), new InstanceCreator<BaseResponse>() {
                @Override
                public BaseResponse createInstance(Type type) {
                    return response;
                }
            }).create();
            // The result is the same object that was passed in, so it is not kept.
            gson.fromJson(json, response.getClass());
        } catch (Exception e) {
            // Logged under the tag "HttpUtil", the class's simple name.
            LogUtil.LogThrowable(TAG, e);
        }
    }
}
