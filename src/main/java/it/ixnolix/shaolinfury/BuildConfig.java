package it.ixnolix.shaolinfury;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
