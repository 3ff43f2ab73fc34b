/*
 * Declares a publish call that takes an SNS topic ARN and an event and returns a String.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.fuel.common.dto.VehicleBaseEvent;

public interface SNSPublisherService {
    String publish(String topicArn, VehicleBaseEvent event);
}
