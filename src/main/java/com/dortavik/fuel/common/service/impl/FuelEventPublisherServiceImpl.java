/*
 * Turns vehicle filling records into fuel events of type FUEL_SENSOR_DATA and publishes each one
 * separately to the configured SNS topic. Each record is handled in its own try block, so one bad
 * record is logged and skipped while the rest are still published.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.fuel.common.dto.FuelEvent;
import com.dortavik.fuel.common.model.VehicleFillingInfo;
import com.dortavik.fuel.common.service.FuelEventPublisherService;
import com.dortavik.fuel.common.service.SNSPublisherService;

import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class FuelEventPublisherServiceImpl implements FuelEventPublisherService {

    private static final Logger log = LoggerFactory.getLogger(FuelEventPublisherServiceImpl.class);

    @Autowired
    private SNSPublisherService snsPublisherService;

    @Value("${primetracking.events.topic.arn}")
    private String primeTopicArn;


    @Override
    public void pushFuelEventToPrime(List<VehicleFillingInfo> vehicleFillingInfoList) {
        log.info("inside pushFuelEventToPrime");
        if (CollectionUtils.isEmpty(vehicleFillingInfoList)) {
            return;
        }
        log.info("vehicleFillingInfoList size is {}", vehicleFillingInfoList.size());
        // Events are published one by one in list order, with one publish call per record.
        for (VehicleFillingInfo vehicleFillingInfo : vehicleFillingInfoList) {
            try {
                FuelEvent fuelEvent = new FuelEvent();
                // The event timestamp is the time of publishing. The filling period itself travels
                // in the start and end date-time fields.
                fuelEvent.setEventTimestamp(DateTime.now());
                fuelEvent.setEventType("FUEL_SENSOR_DATA");
                fuelEvent.setFuelDeskFuelingId(vehicleFillingInfo.getId());
                // The location's Y coordinate is taken as latitude and its X coordinate as
                // longitude.
                fuelEvent.setLatitude(vehicleFillingInfo.getLocation().getY());
                fuelEvent.setLongitude(vehicleFillingInfo.getLocation().getX());
                fuelEvent.setVehicleNumber(vehicleFillingInfo.getVehicleNumber());
                fuelEvent.setVehicleType(vehicleFillingInfo.getVehicleType());
                fuelEvent.setStartDateTime(vehicleFillingInfo.getStartDateTime());
                fuelEvent.setEndDateTime(vehicleFillingInfo.getEndDateTime());
                fuelEvent.setStartFuel(vehicleFillingInfo.getStartFuel());
                fuelEvent.setEndFuel(vehicleFillingInfo.getEndFuel());
                fuelEvent.setFilledFuel(vehicleFillingInfo.getFilledFuel());
                fuelEvent.setLocationDescription(vehicleFillingInfo.getLocationDescription());
                fuelEvent.setFuelPumpCode(vehicleFillingInfo.getFuelPumpCode());
                fuelEvent.setFuelSensorStatus(vehicleFillingInfo.getFuelSensorStatus());
                fuelEvent.setTripCode(vehicleFillingInfo.getTripCode());

                snsPublisherService.publish(primeTopicArn, fuelEvent);
                log.info("pushing fuel event completed {}", DateTime.now().getMillis());
            } catch (Exception e) {
                log.error("exception occurred while pushing fuel data to prime tracking", e);
            }
        }
    }
}
