/*
 * Sends a batch of fuel sensor status updates to the asset service as one HTTP PUT, authorised
 * with a bearer token from DortavikAccessTokenService. The token is fetched for this single call
 * and revoked once the call has finished, whether the PUT succeeded or failed. Errors from the PUT
 * are logged and never reach the caller.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.fuel.common.constants.Constants;
import com.dortavik.fuel.common.dto.UpdateFuelSensorStatusDTO;
import com.dortavik.fuel.common.service.AssetService;
import com.dortavik.fuel.common.service.DortavikAccessTokenService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
public class AssetServiceImpl implements AssetService {
    private static final Logger log = LoggerFactory.getLogger(AssetServiceImpl.class);
    @Value("${asset.fuel.url}")
    private String assetFuelUpdateUrl;
    @Autowired
    private DortavikAccessTokenService dortavikAccessTokenService;


    @Override
    public void saveVehicleFuelSensorStatus(List<UpdateFuelSensorStatusDTO> updateFuelSensorStatusDTOS) {
        // A null or empty list returns before any token is requested, so nothing has to be
        // revoked.
        if (CollectionUtils.isEmpty(updateFuelSensorStatusDTOS)) {
            return;
        }
        log.info("Input to asset service {}", updateFuelSensorStatusDTOS.toString());
        MultiValueMap<String, String> headers = new LinkedMultiValueMap<>();
        // If the SSO login fails, fetchAccessToken returns an empty string, and the request still
        // goes out with an empty Authorization header.
        String auth = dortavikAccessTokenService.fetchAccessToken();
        headers.add(Constants.AUTHORIZATION, auth);
        HttpEntity<List<UpdateFuelSensorStatusDTO>> httpEntity = new HttpEntity<>(updateFuelSensorStatusDTOS, 
                headers);
        // A new RestTemplate with default settings is built on every call instead of using a
        // shared instance.
        RestTemplate restTemplate = new RestTemplate();
        ParameterizedTypeReference<String> responseType = new ParameterizedTypeReference<String>() {
        };
        // Any exception from the PUT is logged and swallowed, so the caller cannot tell a failed
        // update from a successful one.
        try {
            ResponseEntity<String> responseEntity =
                    restTemplate.exchange(assetFuelUpdateUrl, HttpMethod.PUT, httpEntity, responseType);
            log.info("Response received from asset service {} ", responseEntity.toString());
        } catch (Exception exp) {
            log.error("Error occurred while saving fuel sensor status through  asset service {}", exp);
        }
        // This sits outside the try so the token is revoked after both success and failure.
        dortavikAccessTokenService.revokeAccessToken(auth);
    }

}
