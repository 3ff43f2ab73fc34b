/*
 * Carries one vehicle's summed distance and fuel consumption over a number of days, with
 * Lombok-generated accessors and toString.
 */
package com.dortavik.fuel.common.model.pojo;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class AggregatedDistanceInfo {
	
	private String vehicleNumber;
	
	private BigDecimal totalDistanceCovered;
	
	private BigDecimal totalFuelConsumed;
	
	private Integer days;
}
