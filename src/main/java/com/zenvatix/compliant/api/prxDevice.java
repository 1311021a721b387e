/*
 * Routes calls for four device types, Calsato_Econano, CHDROID, Casio_VX200 and Casio_VX7000, to
 * their driver classes. create returns a new driver object, and open, close and the two stream
 * getters take that object back and cast it to the class matching ide, so the same ide must be
 * used for the whole lifecycle. Any other type gets null, false or a no-op.
 */
package com.zenvatix.compliant.api;

import com.zenvatix.siobase.common.pCompliant;

import java.io.InputStream;
import java.io.OutputStream;

public class prxDevice {

  public Object create(pCompliant.InternalDeviceEnum ide) {

    switch (ide) {

      // Calsato
      case Calsato_Econano:
        // Calsato_Econano is served by the ecoplus nfcDeviceNano class.
        return (new com.zenvatix.compliant.ecoplus.nfcDeviceNano());

      // Chd
      case CHDROID:
        return (new com.zenvatix.compliant.chdroid.prxDevice());

      // Casio Vx200
      case Casio_VX200:
        return (new com.zenvatix.compliant.vx200.prxDevice());

      // Casio Vx7000
      case Casio_VX7000:
        return (new com.zenvatix.compliant.vx7000.prxDevice());

    }

    // Types without a driver here, such as Calsato_EcoPlus, get null, and the later methods then
    // return null or false for them.
    return null;
  }

  /**
   * A device object created for a different ide throws ClassCastException and a null device throws
   * NullPointerException; unlisted types report false without touching device.
   */
  public boolean open(pCompliant.InternalDeviceEnum ide, Object device) {

    switch (ide) {

      // Calsato
      case Calsato_Econano:
        return ((com.zenvatix.compliant.ecoplus.nfcDeviceNano) device).doOpen();

      // Chd
      case CHDROID:
        return ((com.zenvatix.compliant.chdroid.prxDevice) device).doOpen();

      // Casio Vx200
      case Casio_VX200:
        return ((com.zenvatix.compliant.vx200.prxDevice) device).doOpen();

      // Casio Vx7000
      case Casio_VX7000:
        return ((com.zenvatix.compliant.vx7000.prxDevice) device).doOpen();
    }

    return false;
  }

  /**
   * Unlisted types ignore the device object, so closing an unknown type does nothing.
   */
  public void close(pCompliant.InternalDeviceEnum ide, Object device) {

    switch (ide) {

      // Calsato
      case Calsato_Econano:
        ((com.zenvatix.compliant.ecoplus.nfcDeviceNano) device).doClose();
        break;

      // Chd
      case CHDROID:
        ((com.zenvatix.compliant.chdroid.prxDevice) device).doClose();
        break;

      // Casio Vx200
      case Casio_VX200:
        ((com.zenvatix.compliant.vx200.prxDevice) device).doClose();
        break;
      // Casio Vx7000
      case Casio_VX7000:
        ((com.zenvatix.compliant.vx7000.prxDevice) device).doClose();
        break;
    }
  }

  /**
   * Streams come from the caller's driver object, not from a new instance, so they belong to the
   * object that create returned.
   */
  public InputStream getInputStream(pCompliant.InternalDeviceEnum ide, Object device) {

    switch (ide) {

      // Calsato
      case Calsato_Econano:
        return ((com.zenvatix.compliant.ecoplus.nfcDeviceNano) device).getInputStream();

      // Chd
      case CHDROID:
        return ((com.zenvatix.compliant.chdroid.prxDevice) device).getInputStream();

      // Casio Vx200
      case Casio_VX200:
        return ((com.zenvatix.compliant.vx200.prxDevice) device).getInputStream();

      // Casio Vx7000
      case Casio_VX7000:
        return ((com.zenvatix.compliant.vx7000.prxDevice) device).getInputStream();
    }

    return null;
  }

  public OutputStream getOutputStream(pCompliant.InternalDeviceEnum ide, Object device) {

    switch (ide) {

      // Calsato
      case Calsato_Econano:
        return ((com.zenvatix.compliant.ecoplus.nfcDeviceNano) device).getOutputStream();

      // Chd
      case CHDROID:
        return ((com.zenvatix.compliant.chdroid.prxDevice) device).getOutputStream();

      // Casio Vx200
      case Casio_VX200:
        return ((com.zenvatix.compliant.vx200.prxDevice) device).getOutputStream();

      // Casio Vx7000
      case Casio_VX7000:
        return ((com.zenvatix.compliant.vx7000.prxDevice) device).getOutputStream();
    }

    return null;
  }

}
