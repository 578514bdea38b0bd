package com.welvitix.queue.http;

/**
 * The answer to asking a user proxy certificate for PLGrid: the outputs of the request and, on
 * success, the proxy (base64), which the gateway's requests carry.
 */
public class PLGridUserProxyResponse extends PLGridResponse {

    private final String m_proxy;

    /**
     * @param response the answer to the request
     * @param proxy the proxy in base64, or null when none was obtained
     */
    public PLGridUserProxyResponse(PLGridResponse response, String proxy) {
        super(response);
        m_proxy = proxy;
    }

    @Override
    public boolean isResponseOK() {
        return super.isResponseOK() && m_proxy != null && !m_proxy.isEmpty();
    }

    /** @return the proxy in base64, or null */
    public String getProxy() {
        return m_proxy;
    }
}
