/*
 * Built only through the Lombok builder and exposing getters without setters, it holds index
 * ranges, fuel totals and averages for a start and an end moving-average window, plus a zone
 * distance.
 */
package com.dortavik.fuel.common.model.pojo;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class MovingAverageInfo {

	private Integer movingAverageStartStartIndex, movingAverageStartEndIndex, movingAverageEndStartIndex,
			movingAverageEndEndIndex;
	private Double movingAverageStartFuelTotal, movingAverageEndFuelTotal;
	private Double movingAverageStartFuelAverage, movingAverageEndFuelAverage;
	private Double zoneDistance;
}
