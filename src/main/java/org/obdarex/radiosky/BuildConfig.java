package org.obdarex.radiosky;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
