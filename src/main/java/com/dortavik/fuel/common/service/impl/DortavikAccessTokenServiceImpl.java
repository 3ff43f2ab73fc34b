/*
 * Logs in to SSO with configured service credentials to get a bearer token, and revokes such a
 * token later. fetchAccessToken adds the "Bearer " prefix and revokeAccessToken strips it off, so
 * revocation expects exactly the string that fetch returned.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.fuel.common.service.DortavikAccessTokenService;
import com.dortavik.oauth2.resource.controller.Response;
import com.dortavik.oauth2.resource.service.SsoService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class DortavikAccessTokenServiceImpl implements DortavikAccessTokenService {

    private static final Logger log = LoggerFactory.getLogger(DortavikAccessTokenServiceImpl.class);
    @Autowired
    private SsoService ssoService;
    @Value("${fuel.username}")
    private String username;
    @Value("${fuel.password}")
    private String password;

    @Override
    public String fetchAccessToken() {
        Response<String> responseToken = ssoService.getUserAccessToken(username, password);
        log.info("Response received from sso service {}", responseToken.getErrorMessage());
        // Any status other than SUCCESS yields an empty string, which revokeAccessToken ignores
        // because it lacks the Bearer prefix.
        if (Response.RequestStatus.SUCCESS.equals(responseToken.getStatus())) {
            log.info("Token received from sso");
            return String.format("%s %s", "Bearer", responseToken.getResponse());
        }
        return "";
    }

    @Override
    public void revokeAccessToken(String accessToken) {
        if (null != accessToken && accessToken.startsWith("Bearer")) {
            // For example, "Bearer abc" splits into ["Bearer", "abc"] and "abc" is revoked. A bare
            // "Bearer" gives one element, so the token is empty and the SSO service is not called.
            String[] splitToken = accessToken.split(" ");
            String token = splitToken.length > 1 ? splitToken[1].trim() : "";
            if (!StringUtils.isEmpty(token)) {
                ssoService.revokeUserAccessToken(token);
            }
        }
    }
}
