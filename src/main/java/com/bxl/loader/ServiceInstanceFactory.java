/*
 * Turns a JavaPOS registry entry into a live PrinterService by reflection, so the entry's data
 * decides which class runs.
 */
package com.bxl.loader;

import app.printer.core.PrinterService;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/**
 * Creates the service class that the entry names and hands it the entry.
 */
public class ServiceInstanceFactory implements JposServiceInstanceFactory {

    @Override
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
        String serviceClass = (String) entry.getPropertyValue(JposEntry.SERVICE_CLASS_PROP_NAME);

        try {
            PrinterService service = (PrinterService) Class.forName(serviceClass).getDeclaredConstructor().newInstance();
            service.setEntry(entry);
            return service;
        } catch (Exception e) {
            // Every failure, such as an unknown or null class name, an inaccessible constructor,
            // or a class that is not a PrinterService, is rethrown as JPOS_E_NOSERVICE with the
            // cause kept.
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "Could not create the service " + serviceClass, e);
        }
    }
}
