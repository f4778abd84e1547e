package stark.vpn;

/**
 * Enum holding the different server regions.
 */
public enum ServerRegion {
  SOUTH_ASIA,
  EAST_ASIA,
  MIDDLE_EAST,
  EUROPE,
  NORTH_AMERICA,
  SOUTH_AMERICA,
  AUSTRALIA,
  AFRICA
}
