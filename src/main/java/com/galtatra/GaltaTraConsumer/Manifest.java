/*
 * Exposes the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.galtatra.GaltaTraConsumer;

public final class Manifest {
  public final static class permission {
    public final static String C2D_MESSAGE = "com.galtatra.GaltaTraConsumer.permission.C2D_MESSAGE"; //$NON-NLS-1$
  }
}
