package me.jalrevel.BeirutAirport;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="me.jalrevel.BeirutAirport.permission.C2D_MESSAGE";
  }
}
