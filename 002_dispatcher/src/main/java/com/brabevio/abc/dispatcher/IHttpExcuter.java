/*
 * Base for the transport that sends a request and reports back through IResponseDispatcher. Its
 * two hooks let subclasses rewrite raw text and parse it into the request's response.
 */
package com.brabevio.abc.dispatcher;

import com.brabevio.abc.dispatcher.entity.RequestEntity;
import com.brabevio.abc.dispatcher.interf.IResponseDispatcher;
import com.brabevio.abc.dispatcher.utils.HttpUtil;

public abstract class IHttpExcuter{

    public abstract  void sendHttpRequest(RequestEntity requestEntity, IResponseDispatcher responseDispatcher);

    public String preParseResponse(String data){
        return data;
    }

    public void parseJson(String data,RequestEntity requestEntity){
        HttpUtil.resultToEntity(requestEntity.getResponse(),data);
    }

}
