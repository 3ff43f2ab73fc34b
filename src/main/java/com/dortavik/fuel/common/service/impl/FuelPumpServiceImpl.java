/*
 * Stores fuel pumps in MongoDB, using one repository for current pumps and one for removed pumps.
 * It finds the pump near a vehicle position and keeps the current set in line with the external
 * fuel pump feed. The fuel pump code is used as the repository id throughout: creation checks it
 * with exists, and a full update writes the id back into it. syncFuelPumpData upserts every coded
 * pump in the feed, then removes each stored pump missing from the feed and upserts a copy into
 * the old collection.
 */
package com.dortavik.fuel.common.service.impl;

import com.dortavik.common.model.VehicleAuditData;
import com.dortavik.common.util.CommonUtils;
import com.dortavik.fuel.common.dto.FuelPumpDataDto;
import com.dortavik.fuel.common.model.FuelPump;
import com.dortavik.fuel.common.model.FuelPumpOld;
import com.dortavik.fuel.common.repository.mongo.FuelPumpMongoRespository;
import com.dortavik.fuel.common.repository.mongo.FuelPumpOldMongoRespository;
import com.dortavik.fuel.common.service.FuelExternalService;
import com.dortavik.fuel.common.service.FuelPumpService;

import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.geo.GeoJsonPoint;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class FuelPumpServiceImpl implements FuelPumpService {

    private static final Logger log = LoggerFactory.getLogger(FuelPumpServiceImpl.class);

    @Autowired
    private FuelPumpMongoRespository fuelPumpMongoRespository;

    @Autowired
    private FuelPumpOldMongoRespository fuelPumpOldMongoRespository;

    @Autowired
    private FuelExternalService fuelExternalService;

    @Override
    public FuelPump getFuelPump(VehicleAuditData vehicleAuditData) {
        // GeoJsonPoint takes longitude first and latitude second. The value 2000 is passed to the
        // repository's location query together with the point.
        return fuelPumpMongoRespository.findByLocation(
                new GeoJsonPoint(vehicleAuditData.getLongitude(), vehicleAuditData.getLatitude()),
                2000);
    }

    @Override
    public FuelPump getFuelPump(VehicleAuditData... vehicleAuditDataList) {
        // The first audit record that has a pump nearby wins, so argument order matters. With no
        // arguments the result is null.
        for (VehicleAuditData vehicleAuditData : vehicleAuditDataList) {
            FuelPump fuelPump = getFuelPump(vehicleAuditData);
            if (null != fuelPump) {
                return fuelPump;
            }
        }
        return null;
    }

    @Override
    public List<FuelPump> getFuelPumps() {
        return fuelPumpMongoRespository.findAll();
    }

    @Override
    public List<FuelPump> getFuelPumps(String cityCode) {
        return fuelPumpMongoRespository.findByCityCode(cityCode);
    }

    @Override
    public FuelPump getFuelPump(String id) {
        return fuelPumpMongoRespository.findOne(id);
    }

    @Override
    public FuelPump createFuelPump(FuelPump fuelPump) {
        // Check if fuel pump already exists, return null if fuel pump exists
        if (null != fuelPump.getFuelPumpCode() && fuelPumpMongoRespository.exists(fuelPump.getFuelPumpCode())) {
            return null;
        } else {
            return fuelPumpMongoRespository.save(fuelPump);
        }
    }

    @Override
    public FuelPump deltaUpdateFuelPump(String id, FuelPump fuelPump) throws Throwable {
        // Null means no pump has this id. syncFuelPumpData relies on that to decide when to create
        // a pump instead.
        if (fuelPumpMongoRespository.exists(id)) {
            FuelPump existingFuelPump = fuelPumpMongoRespository.findOne(id);
            // The incoming object is applied onto the stored one, and the stored object, not the
            // incoming one, is what gets saved.
            CommonUtils.deltaUpdate(existingFuelPump, fuelPump, FuelPump.class);
            return fuelPumpMongoRespository.save(existingFuelPump);
        }
        return null;
    }

    /**
     * This is a full replace, not a merge: fields missing from the new object are lost. The saved
     * document takes the id of the one it replaces.
     */
    @Override
    public FuelPump updateFuelPump(String id, FuelPump fuelPump) {
        if (fuelPumpMongoRespository.exists(id)) {
            fuelPumpMongoRespository.delete(id);
            fuelPump.setFuelPumpCode(id);
            return fuelPumpMongoRespository.save(fuelPump);
        }
        return null;
    }

    @Override
    public void deleteFuelPump(String id) {
        fuelPumpMongoRespository.delete(id);
    }

    @Override
    public FuelPumpOld deltaUpdateOldFuelPump(String id, FuelPumpOld fuelPump) throws Throwable {
        // Uses the same null-if-absent contract as deltaUpdateFuelPump, here for the archive of
        // removed pumps.
        if (fuelPumpOldMongoRespository.exists(id)) {
            FuelPumpOld existingFuelPump = fuelPumpOldMongoRespository.findOne(id);
            CommonUtils.deltaUpdate(existingFuelPump, fuelPump, FuelPumpOld.class);
            return fuelPumpOldMongoRespository.save(existingFuelPump);
        }
        return null;
    }

    @Override
    public FuelPumpOld createOldFuelPump(FuelPumpOld fuelPump) {
        // Check if fuel pump already exists, return null if fuel pump exists
        if (null != fuelPump.getFuelPumpCode() && fuelPumpOldMongoRespository.exists(fuelPump.getFuelPumpCode())) {
            return null;
        } else {
            return fuelPumpOldMongoRespository.save(fuelPump);
        }
    }

    /**
     * Copies only the fields listed here from the feed item. Any other FuelPump fields stay unset.
     */
    private FuelPump convertToFuelPump(FuelPumpDataDto dto) {
        if (dto == null) {
            return null;
        }
        FuelPump fuelPump = new FuelPump();
        fuelPump.setVendorName(dto.getVendorName());
        fuelPump.setState(dto.getState());
        fuelPump.setPaymentMode(dto.getPaymentMode());
        fuelPump.setNearestPitStop(dto.getNearestPitStop());
        fuelPump.setFuelPumpCode(dto.getFuelPumpCode());
        // location
        fuelPump.setLocation(new GeoJsonPoint(dto.getLongitude(), dto.getLattitude()));

        fuelPump.setCity(dto.getCity());

        return fuelPump;
    }

    @Override
    public void syncFuelPumpData() {
        try {
            List<FuelPumpDataDto> dtoList = fuelExternalService.getFuelPumpData();
            // An empty feed, which is also what a failed fetch returns, skips the whole sync. This
            // means no stored pumps are deleted when the feed is unavailable.
            if (!CollectionUtils.isEmpty(dtoList)) {
                // This snapshot is taken before the upserts, so only pumps that existed before
                // this run are checked for removal.
                List<FuelPump> existingFuelPumps = this.getFuelPumps();
                HashSet<String> lastestFuelPumpcode = new HashSet<>();
                for (int i = 0; i < dtoList.size(); ++i) {
                    FuelPump fuelPump = this.convertToFuelPump(dtoList.get(i));
                    // Feed items without a code are neither stored nor added to the set, so they
                    // cannot protect a stored pump from removal.
                    if (fuelPump != null && fuelPump.getFuelPumpCode() != null) {
                        lastestFuelPumpcode.add(dtoList.get(i).getFuelPumpCode());
                        // The code serves as the id: an existing pump is updated, and a null
                        // result means it is new, so it is created.
                        FuelPump updateFuelPump = deltaUpdateFuelPump(fuelPump.getFuelPumpCode(), fuelPump);
                        if (updateFuelPump == null) {
                            createFuelPump(fuelPump);
                        }
                    }
                }
                for (int i = 0; i < existingFuelPumps.size(); ++i) {
                    // Any stored pump whose code is not in the current feed is moved out of the
                    // current collection.
                    if (!lastestFuelPumpcode.contains(existingFuelPumps.get(i).getFuelPumpCode())) {
                        // The pump is read before the delete so that its stored state can be
                        // copied into the archive.
                        FuelPump toBeDeleted = this.getFuelPump(existingFuelPumps.get(i).getFuelPumpCode());
                        deleteFuelPump(existingFuelPumps.get(i).getFuelPumpCode());
                        log.info("deleting fuel pump {}", toBeDeleted.getFuelPumpCode());
                        // save this as an old fuel pump
                        FuelPumpOld fuelPumpOld = new FuelPumpOld();
                        // Properties are copied by matching name and type from the current pump to
                        // the archive object.
                        BeanUtils.copyProperties(toBeDeleted, fuelPumpOld);
                        // Archiving uses the same update-then-create pattern, so a pump removed
                        // twice updates its earlier archive entry.
                        FuelPumpOld updateFuelPumpOld = deltaUpdateOldFuelPump(fuelPumpOld.getFuelPumpCode(), fuelPumpOld);
                        if (updateFuelPumpOld == null) {
                            createOldFuelPump(fuelPumpOld);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            // Catching Throwable ends the sync at the failing step. Changes already saved before
            // that step remain in place.
            log.error("error while syncing fuel pump data", throwable);
        }
    }
}
