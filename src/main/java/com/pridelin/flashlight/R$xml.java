/*
 * Holds the IDs of four XML resources, each readable as a parser through Resources.getXml.
 */
package com.pridelin.flashlight;

public final class R$xml {
  public static final int file_paths = 2131755009;
  public static final int network_security_config = 2131755010;
  public static final int scrrenwigetinfo = 2131755012;
  public static final int wigetinfo = 2131755013;
}
