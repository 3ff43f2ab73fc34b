/*
 * Mutable data holder for a filling record with route, quantity and adherence fields; Lombok
 * generates accessors, toString, a builder, and no-arg and all-arg constructors.
 */
package com.dortavik.fuel.common.model.pojo;

import com.dortavik.common.enums.VehicleType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class VehicleFillingTripInfo {

    private String fillingId;
    private String fillingLocation;
    private String currentRoute;
    private String previousRoute;
    private VehicleType vehicleType;
    /**
     * Boxed Double and Boolean fields start as null, so an unset value stays distinct from zero or
     * false.
     */
    private Double tankFuelQuantity;
    private Double fillingQuantity;
    private Boolean checkedForAdherence;
    private Boolean compliedQuantityAdherence;
    private Boolean compliedLocationAdherence;
    private String complianceNearestPitStopLocation;
    private Double complianceFuelQuantity;
}
