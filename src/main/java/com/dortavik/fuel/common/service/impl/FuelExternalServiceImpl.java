/*
 * Wraps GET calls to external trip and fuel pump endpoints through the injected RestTemplate. The
 * configured trip URLs are String.format templates, filled in here with the vehicle number and
 * either a status or two epoch-millisecond times. Every method catches any exception and logs it
 * at info level. Single-trip lookups then return null, and list lookups return an empty list, so
 * callers never see the exception.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.fuel.common.dto.FuelPumpDataDto;
import com.dortavik.fuel.common.dto.LineHaulTripDto;
import com.dortavik.fuel.common.enums.VehicleStatus;
import com.dortavik.fuel.common.service.FuelExternalService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class FuelExternalServiceImpl implements FuelExternalService {

    private static final Logger log = LoggerFactory.getLogger(FuelExternalServiceImpl.class);

    @Autowired
    private RestTemplate restTemplate;

    @Value("${trip.status.url}")
    private String tripStatusUrl;

    @Value("${current.trip.url}")
    private String currentTripUrl;

    @Value("${surrounding.trip.url}")
    private String surroundingTripUrl;

    @Value("${placed.trip.url}")
    private String placedTripUrl;

    @Value("${vehicletracking.fuelpumpdata.url}")
    private String fuelpumpDataUrl;

    @Override
    public LineHaulTripDto getRunningVehicleTripInfo(String vehicleNumber) {
        LineHaulTripDto lineHaulTripDto = null;
        try {
            // The template is filled with two arguments in this order: the vehicle number, then
            // the RUNNING status name.
            String replacedUrl = String.format(tripStatusUrl, vehicleNumber, VehicleStatus.RUNNING.toString());
            lineHaulTripDto = restTemplate.getForObject(replacedUrl, LineHaulTripDto.class);
        } catch (Exception ex) {
            log.info("Error while getting getRunningVehicleTripInfo data ", ex);
        }
        // Null here means either the call failed or the endpoint returned no body.
        return lineHaulTripDto;
    }

    @Override
    public LineHaulTripDto getCurrentTrip(String vehicleNumber, DateTime startTime, DateTime endTime) {
        LineHaulTripDto lineHaulTripDto = null;
        try {
            // The three arguments are the vehicle number, the start time and the end time, both in
            // epoch milliseconds. A window from 1000 ms to 5000 ms passes (vehicleNumber, 1000,
            // 5000).
            String replacedUrl =
                    String.format(currentTripUrl, vehicleNumber, startTime.getMillis(), endTime.getMillis());
            lineHaulTripDto = restTemplate.getForObject(replacedUrl, LineHaulTripDto.class);
        } catch (Exception ex) {
            log.info("Error while getting getCurrentTrip data ", ex);
        }
        return lineHaulTripDto;
    }

    @Override
    public LineHaulTripDto getPlacedTrip(String vehicleNumber, DateTime startTime, DateTime endTime) {
        LineHaulTripDto lineHaulTripDto = null;
        try {
            // Uses the same argument order as getCurrentTrip, filled into the placed-trip
            // template.
            String replacedUrl =
                    String.format(placedTripUrl, vehicleNumber, startTime.getMillis(), endTime.getMillis());
            lineHaulTripDto = restTemplate.getForObject(replacedUrl, LineHaulTripDto.class);
        } catch (Exception ex) {
            log.info("Error while getting getPlacedTrip data ", ex);
        }
        return lineHaulTripDto;
    }

    @Override
    public List<LineHaulTripDto> getSurroundingTrips(String vehicleNumber, DateTime startTime, DateTime endTime) {
        // This empty list is what the caller receives if the call fails.
        List<LineHaulTripDto> lineHaulTripDtoList = new ArrayList<>();
        try {
            String replacedUrl =
                    String.format(surroundingTripUrl, vehicleNumber, startTime.getMillis(), endTime.getMillis());
            LineHaulTripDto[] lineHaulTripDto = restTemplate.getForObject(replacedUrl, LineHaulTripDto[].class);
            // Arrays.asList returns a fixed-size list backed by the array. A null body makes it
            // throw, and the catch then returns the empty list.
            lineHaulTripDtoList = Arrays.asList(lineHaulTripDto);
        } catch (Exception ex) {
            log.info("Error while getting getSurroundingTrips data ", ex);
        }
        return lineHaulTripDtoList;
    }

    @Override
    public List<FuelPumpDataDto> getFuelPumpData() {
        List<FuelPumpDataDto> fuelPumpDataDtoList = new ArrayList<>();
        try {
            // This URL is used as it is, with no placeholders to fill in.
            FuelPumpDataDto[] fuelPumpDataDtos = restTemplate.getForObject(fuelpumpDataUrl, FuelPumpDataDto[].class);
            fuelPumpDataDtoList = Arrays.asList(fuelPumpDataDtos);
        } catch (Exception ex) {
            log.info("Error while getting fuel pump data ", ex);
        }
        return fuelPumpDataDtoList;
    }
}
