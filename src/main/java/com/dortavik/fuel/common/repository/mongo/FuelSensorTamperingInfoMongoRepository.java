/*
 * Spring Data derives findByAddedTimeBetween into a MongoDB range query on addedTime, and
 * CrudRepository supplies the rest, keyed by the String id.
 */
package com.dortavik.fuel.common.repository.mongo;

import com.dortavik.fuel.common.model.FuelSensorTamperingInfo;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.data.repository.CrudRepository;

public interface FuelSensorTamperingInfoMongoRepository
        extends CrudRepository<FuelSensorTamperingInfo, String> {

    List<FuelSensorTamperingInfo> findByAddedTimeBetween(DateTime startTime, DateTime endTime);

}
