package com.ralrerio.mca;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Nested class, so the constant reads Manifest.permission.C2D_MESSAGE.
   */
  public static final class permission {
    /**
     * Permission required to receive GCM messages.
     */
    public static final String C2D_MESSAGE = "com.ralrerio.mca.permission.C2D_MESSAGE";
  }
}
