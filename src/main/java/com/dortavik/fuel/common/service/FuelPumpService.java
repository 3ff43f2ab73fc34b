/*
 * Declares fuel pump lookups by audit data, city code or id, plus create, update and delete, and a
 * sync operation with no arguments or result.
 */
package com.dortavik.fuel.common.service;

import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.fuel.common.model.FuelPump;
import com.dortavik.fuel.common.model.FuelPumpOld;

import java.util.List;

public interface FuelPumpService {

  FuelPump getFuelPump(VehicleAuditData vehicleAuditData);

  /**
   * A call with exactly one VehicleAuditData resolves to the single-parameter overload above,
   * because Java prefers non-varargs methods.
   */
  FuelPump getFuelPump(VehicleAuditData... vehicleAuditData);

  List<FuelPump> getFuelPumps();

  List<FuelPump> getFuelPumps(String cityCode);

  FuelPump getFuelPump(String id);

  FuelPump createFuelPump(FuelPump fuelPump);

  /**
   * Declared to throw Throwable, so callers must catch or rethrow it, unlike updateFuelPump below.
   */
  FuelPump deltaUpdateFuelPump(String id, FuelPump fuelPump) throws Throwable;

  FuelPump updateFuelPump(String id, FuelPump fuelPump);

  void deleteFuelPump(String id);


  FuelPumpOld deltaUpdateOldFuelPump(String id, FuelPumpOld fuelPumpOld) throws Throwable;

  FuelPumpOld createOldFuelPump(FuelPumpOld fuelPumpOld);

  void syncFuelPumpData();
}
