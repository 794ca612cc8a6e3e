package api;

/**
 * A player's lobby profile. deviceModel and osVersion travel as "model" and "system".
 */
public final class Profile {
  public String name;
  public String deviceModel;
  public String osVersion;
  public String country;
  public String language;

  /**
   * Copies every field of src into this profile.
   */
  public final void copyFrom( Profile src ) {
    name = src.name;
    deviceModel = src.deviceModel;
    osVersion = src.osVersion;
    country = src.country;
    language = src.language;
  }
}
