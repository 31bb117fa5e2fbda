/*
 * Projects a GPS location in degrees onto a planar Lambert grid using fixed ellipsoid and
 * projection constants. It returns a copy of the input whose longitude and latitude fields hold
 * easting and northing in metres.
 */
package com.quaritra.compliance.androidv17.utils;

import android.location.Location;

public class GpsToLambertConverter {

    // Lambert conformal conic projection with two standard parallels;
    // the resulting x is stored as longitude and y as latitude
    public static Location ConverterToLambert(Location location){
        // first eccentricity of the ellipsoid
        double parameter_e = Math.pow(0.00672267002233332, 0.5);

        // Converts degrees to radians by dividing by 180 and multiplying by π; for example, 50.0°
        // gives about 0.8727.
        double BRad = location.getLatitude()/180*Math.PI;
        double LRad = location.getLongitude()/180*Math.PI;

        // standard parallels (radians): 0.8697557538007066 and 0.8930268104939644
        double m1 = Math.cos(0.8697557538007066)/ Math.pow(1-Math.pow(Math.sin(0.8697557538007066)*parameter_e, 2), 0.5);
        double m2 = Math.cos(0.8930268104939644)/ Math.pow(1-Math.pow(parameter_e*Math.sin(0.8930268104939644),2), 0.5);
        // Each tangent argument is π/4 minus half a standard parallel: 0.7853981633974483 −
        // 0.8697557538007066/2 = 0.350520286497095, and 0.3388847581504661 comes the same way from
        // the second parallel. eta1 and eta2 are therefore the eta expression evaluated at the
        // parallels.
        double eta1 = Math.tan(0.350520286497095) / Math.pow(((1-Math.sin(0.8697557538007066)*parameter_e)/(Math.sin(0.8697557538007066)*parameter_e + 1)),parameter_e/2);
        double eta2 = Math.tan(0.3388847581504661)/Math.pow(((1-Math.sin(0.8930268104939644)*parameter_e)/(Math.sin(0.8930268104939644)*parameter_e + 1)),parameter_e/2);
        // Same expression at latitude π/2, where π/4 − (π/2)/2 = 0; because tan(0.0) is 0, eta3 is
        // 0 and rho2 is 0 whenever xi is positive.
        double eta3 = Math.tan(0.0)/Math.pow(((1-Math.sin(Math.PI/2)*parameter_e)/(Math.sin(Math.PI/2)*parameter_e + 1)),parameter_e/2);
        double eta = Math.tan(Math.PI / 4 - BRad / 2)/Math.pow(((1-Math.sin(BRad)*parameter_e)/(parameter_e*Math.sin(BRad)+1)),parameter_e/2);

        // Cone constant: the ratio of the log differences of m and eta between the two parallels.
        double xi = (Math.log(m1) - Math.log(m2))/(Math.log(eta1)- Math.log(eta2));
        // semi-major axis 6378388 m
        double rho0 = m1 / (Math.pow(eta1, xi)*xi) * 6378388.0;
        double rho2 = Math.pow(eta3, xi) * rho0;
        // The point's radius is rho0·eta^xi; eta shrinks as latitude rises, so points farther
        // north get a smaller radius.
        double rho = rho0 * Math.pow(eta, xi);

        // central meridian 0.0762270223702854 rad
        double θ = xi*( LRad - 0.0762270223702854);

        Location LambertLocation = new Location(location);
        // Easting adds rho·sin θ to fixed offsets, while northing subtracts rho·cos θ from rho2
        // plus fixed offsets; the result's Location fields then no longer hold degrees.
        LambertLocation.setLongitude(rho*Math.sin(θ)+150000.01256 + -89.5219);
        LambertLocation.setLatitude(rho2+5400088.4378-rho*Math.cos(θ)+60.2518);

        return LambertLocation;
    }
}
