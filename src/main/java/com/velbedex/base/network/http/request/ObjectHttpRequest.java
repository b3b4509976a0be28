/*
 * Adds a payload object and an extra object to the base request, together with a full execute.
 * execute checks connectivity, then cancellation, then the URL. If the URL passes, it adds a
 * Cookie when auth is required and then builds the query string with buildUrl. equals and hashCode
 * extend the base versions with the payload; extra takes no part.
 */
package com.velbedex.base.network.http.request;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;

/**
 * Object请求对象<BR>
 * 
 *
 */
public class ObjectHttpRequest extends BaseHttpRequest{

    private Object payload;
    
    private Object extra;
    
    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
    
    
    /**
     * A Parser argument selects this overload at compile time, and it is stored as the listener,
     * not as the payload.
     */
    public void setPayload(Parser parser) { setListener(parser); }

    /**
     * Stores the argument as the payload; the base class's public tag field is left unchanged.
     */
    public void setTag(Object tag) { setPayload(tag); }

    /**
     * @return Returns the extra.
     */
    public Object getExtra() {
        return extra;
    }

    /**
     * @param extra The extra to set.
     */
    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((payload == null) ? 0 : payload.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ObjectHttpRequest other = (ObjectHttpRequest)obj;
        // Payloads are compared by reference, so only the very same object counts as equal.
        if (payload != other.payload) {
            return false;
        }
        return true;
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public HttpCode execute() {
        if (!NetStatusReceiver.checkNetworkAvailable(true)) {
            return HttpCode.ERROR_NO_CONNECT;
        } else if (isCancelled()) {
            return HttpCode.USER_CANCELLED;
        }

        HttpCode ret = validateUrl();
        if (ret == HttpCode.STATUS_OK) {
            if (requireAuth())
                addCookie();

            // Runs only after a successful URL check, so an empty url is never given parameters.
            buildUrl();
        }

        return ret;
    }

}
