/*
 * Holds eleven numeric measurements as a mutable bean, with Lombok generating accessors, a builder
 * and both constructors; nothing here computes or checks the values.
 */
package com.dortavik.fuel.common.model.pojo;

import java.beans.ConstructorProperties;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
    "autoCorrelationScore",
    "extremeFluctuationsCount",
    "fuelDropRate",
    "nullFuelValuedPoints",
    "preRiseFactor",
    "postRiseFactor",
    "immediatePreRiseFactor",
    "immediatePostRiseFactor",
    "dataPointsDensity",
    "secondsFromStoppageStart",
    "pilferageConfidenceScore"
})))
@NoArgsConstructor(force = true)
public class PilferageConfidenceScoreInfo {

  private double autoCorrelationScore;
  private int extremeFluctuationsCount;
  private double fuelDropRate;
  private int nullFuelValuedPoints;
  private double preRiseFactor;
  private double postRiseFactor;
  private double immediatePreRiseFactor;
  private double immediatePostRiseFactor;
  private double dataPointsDensity;
  private double secondsFromStoppageStart;
  private double pilferageConfidenceScore;

  // Pipe-separated values of all fields, in declaration order
  @Override
  public String toString() {
    // Each %f prints six decimals using the default locale's separator, so 0.5 becomes 0.500000,
    // while the two int counts print via %d.
    return String.format("%f|%d|%f|%d|%f|%f|%f|%f|%f|%f|%f",
        autoCorrelationScore, extremeFluctuationsCount, fuelDropRate, nullFuelValuedPoints,
        preRiseFactor, postRiseFactor, immediatePreRiseFactor, immediatePostRiseFactor,
        dataPointsDensity, secondsFromStoppageStart, pilferageConfidenceScore
    );
  }
}
