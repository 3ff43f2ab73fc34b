/*
 * Serializes a VehicleBaseEvent to JSON with Jackson and publishes it to the given SNS topic only
 * when the prime.sns.publisher.enable property is true.
 */
package com.dortavik.fuel.common.service.impl;

import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.model.PublishResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dortavik.fuel.common.dto.VehicleBaseEvent;
import com.dortavik.fuel.common.service.SNSPublisherService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SNSPublisherServiceImpl implements SNSPublisherService {
    private static final Logger log = LoggerFactory.getLogger(SNSPublisherServiceImpl.class);

    @Autowired
    private AmazonSNS amazonSNS;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Injected once from configuration; when false, publish only logs and sends nothing.
     */
    @Value("${prime.sns.publisher.enable}")
    private boolean snsPublisherEnable;

    /**
     * Returns the SNS message ID on success and null otherwise. Null covers publishing being
     * disabled, a serialization failure or an SNS error, all of which are logged rather than
     * thrown, so callers must read null as not sent.
     */
    @Override
    public String publish(String topicArn, VehicleBaseEvent vehicleBaseEvent) {
        //publish on sns
        try {
            if (snsPublisherEnable) {
                PublishResult result = amazonSNS.publish(topicArn, objectMapper.writeValueAsString(vehicleBaseEvent));
                log.info("[SNS PUBLISHER] publish vehicle base event result is {}", result.toString());
                return result.getMessageId();
            } else {
                log.info("[SNS PUBLISHER] SNS publisher not enabled for vehicle base event");
            }
        } catch (Exception e) {
            log.error("exception occurred while publish ", e);
        }
        return null;
    }
}
