/*
 * Maintains vehicle master data: drivers (Pilot), vehicle types and vehicles. Drivers and types
 * are stored as given, and each of the three kinds can be disabled or re-enabled in bulk by id,
 * which flips the flag on the loaded object. Vehicles pass date checks before storing; a new
 * vehicle is stored directly, while for an existing one the editable fields are copied onto the
 * loaded record, which is then stored.
 */
package com.dev.swms.server.service.base.pojo;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.swms.server.model.base.Pilot;
import com.dev.swms.server.model.base.Transportation;
import com.dev.swms.server.model.base.TransportationType;
import com.dev.swms.server.service.base.TransportationManager;

import java.util.Date;
import java.util.List;

/**
 * 车辆管理
 */
public class DefaultTransportationManager extends DefaultBaseManager implements TransportationManager {

    @Override
    public void storePilot(Pilot pilot) {

        // No validation here, and the disabled flag is left as it arrives.
        this.commonDao.store(pilot);
    }

    @Override
    public void disabledPilot(List<Long> ids) {
        // Sets disabled on each loaded driver; no store call follows in this method.
        for (Long id : ids) {
            Pilot pilot = (Pilot) this.load(Pilot.class, id);
            pilot.setDisabled(true);
        }
    }

    @Override
    public void reUsePilot(List<Long> ids) {
        // Clears the disabled flag on each loaded driver.
        for (Long id : ids) {
            Pilot pilot = (Pilot) this.load(Pilot.class, id);
            pilot.setDisabled(false);
        }
    }

    @Override
    public void storeTransportationType(TransportationType type) {
        // Every save, new or existing, re-enables the type, so saving a disabled type undoes
        // disabledTransportationType.
        type.setDisabled(false);
        this.store(type);

    }

    @Override
    public void disabledTransportationType(List<Long> ids) {
        for (Long id : ids) {
            // Disables each listed type by changing the loaded object.
            TransportationType type = (TransportationType) this.load(TransportationType.class, id);
            type.setDisabled(true);
        }
    }

    @Override
    public void reUseTransportationType(List<Long> ids) {
        for (Long id : ids) {
            TransportationType type = (TransportationType) this.load(TransportationType.class, id);
            type.setDisabled(false);
        }
    }

    @Override
    public void storeTransportation(Transportation transportation) {
        // Rejects a produce or purchase date later than the current time; null dates pass.
        // Example: a purchase date of tomorrow throws here, before the ordering check runs.
        if ((transportation.getProduceDate() != null && transportation.getProduceDate().after(new Date())) || (transportation.getPurchaseDate() != null && transportation.getPurchaseDate().after(new Date()))) {
            throw new BusinessException("produceDate.or.purchaseDate.can.not.later.than.current.Date");
        }
        // Production must not come after purchase; equal dates pass because after() is strict.
        if (transportation.getProduceDate() != null && transportation.getPurchaseDate() != null && transportation.getProduceDate().after(transportation.getPurchaseDate())) {
            throw new BusinessException("produceDate.can.not.later.than.purchaseDate");
        }
        if (transportation.getProduceDate() == null) {
            transportation.setProduceDate(null);
        }
        if (transportation.isNew()) {
            // New vehicles start with status ENABLE.
            transportation.setStatus("ENABLE");
            this.store(transportation);
        } else {
            // Updates go through the loaded record, so only the fields copied below change and any
            // other stored fields keep their values.
            Transportation vc = (Transportation) this.commonDao.load(Transportation.class, transportation.getId());
            vc.setOrganization(transportation.getOrganization());
            vc.setType(transportation.getType());
            vc.setCode(transportation.getCode());
            vc.setLicense(transportation.getLicense());
            vc.setEngineNo(transportation.getEngineNo());
            vc.setTeamNo(transportation.getTeamNo());
            vc.setGps(transportation.getGps());
            vc.setBaseFuel(transportation.getBaseFuel());
            vc.setTrailType(transportation.getTrailType());
            vc.setWeight(transportation.getWeight());
            vc.setVolume(transportation.getVolume());
            vc.setProduceDate(transportation.getProduceDate());
            vc.setPurchaseDate(transportation.getPurchaseDate());
            vc.setMasterPilot(transportation.getMasterPilot());
            vc.setMinorPilot(transportation.getMinorPilot());
            vc.setContractType(transportation.getContractType());
            vc.setContractNo(transportation.getContractNo());
            vc.setTotalDistance(transportation.getTotalDistance());
            vc.setDescription(transportation.getDescription());
            // Status is reset to ENABLE on every update; it is a separate field from the disabled
            // flag toggled by disabledTransportation.
            vc.setStatus("ENABLE");
            store(vc);
        }
    }

    @Override
    public void disabledTransportation(List<Long> ids) {
        for (Long id : ids) {
            // Sets disabled on each loaded vehicle without changing its status field.
            Transportation transportation = (Transportation) this.load(Transportation.class, id);
            transportation.setDisabled(true);
        }
    }

    @Override
    public void reUseTransportation(List<Long> ids) {
        for (Long id : ids) {
            // Clears the disabled flag on each loaded vehicle.
            Transportation transportation = (Transportation) this.load(Transportation.class, id);
            transportation.setDisabled(false);
        }
    }
}
