/*
 * Plain CRUD repository for FuelPumpOld documents with String ids; it declares no queries of its
 * own.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.model.FuelPumpOld;

import org.springframework.data.repository.CrudRepository;

public interface FuelPumpOldMongoRespository extends CrudRepository<FuelPumpOld, String> {
}
