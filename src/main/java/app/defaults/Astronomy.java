/*
 * Computes solar-term and new-moon instants from truncated series, then shifts them from ephemeris
 * time to China civil time with a piecewise delta T. sunLongitude sums the Earth longitude series
 * and adds small corrections. termTime inverts it by repeated stepping to find each of a year's 24
 * terms and keeps the row in a shared lazily filled cache. newMoon adds periodic terms to a mean
 * lunation. Both results pass through toChina, and the day helpers turn a Julian date into a day
 * number by floor(jd + 0.5).
 */
package app.defaults;

/**
 * Sun and new moon after Meeus, Astronomical Algorithms (ch. 25, 32, 49, VSOP87 truncated), with
 * the Espenak-Meeus delta T. Times come back as Julian dates in China time (UTC+8), so the date is
 * floor(jd + 0.5).
 */
final class Astronomy {
    /** VSOP87 Earth longitude terms A (1e-8 rad), B, C for t in millennia; L1 and L2 come last. */
    private static final double[] L0 = {
        175347046, 0, 0, 3341656, 4.6692568, 6283.07585, 34894, 4.6261, 12566.1517,
        3497, 2.7441, 5753.3849, 3418, 2.8289, 3.5231, 3136, 3.6277, 77713.7715,
        2676, 4.4181, 7860.4194, 2343, 6.1352, 3930.2097, 1324, 0.7425, 11506.7698,
        1273, 2.0371, 529.691, 1199, 1.1096, 1577.3435, 990, 5.233, 5884.927,
        902, 2.045, 26.298, 857, 3.508, 398.149, 780, 1.179, 5223.694,
        753, 2.533, 5507.553, 505, 4.583, 18849.228, 492, 4.205, 775.523,
        357, 2.92, 0.067, 317, 5.849, 11790.629, 284, 1.899, 796.298,
        271, 0.315, 10977.079, 243, 0.345, 5486.778, 206, 4.806, 2544.314,
        205, 1.869, 5573.143, 202, 2.458, 6069.777, 156, 0.833, 213.299,
        132, 3.411, 2942.463, 126, 1.083, 20.775, 115, 0.645, 0.98,
        103, 0.636, 4694.003, 102, 0.976, 15720.839, 102, 4.267, 7.114,
        99, 6.21, 2146.17, 98, 0.68, 155.42, 86, 5.98, 161000.69,
        85, 1.3, 6275.96, 85, 3.67, 71430.7, 80, 1.81, 17260.15,
        79, 3.04, 12036.46, 75, 1.76, 5088.63, 74, 3.5, 3154.69, 74, 4.68, 801.82};
    private static final double[] L1 = {
        628331966747.0, 0, 0, 206059, 2.678235, 6283.07585, 4303, 2.6351, 12566.1517,
        425, 1.59, 3.523};
    private static final double[] L2 = {52919, 0, 0, 8720, 1.0721, 6283.0758};

    /** New moon periodic terms of Meeus 49: coefficient, power of E, multiples of M, M', F. */
    private static final double[] MOON = {
        -0.4072, 0, 0, 1, 0, 0.17241, 1, 1, 0, 0, 0.01608, 0, 0, 2, 0, 0.01039, 0, 0, 0, 2,
        0.00739, 1, -1, 1, 0, -0.00514, 1, 1, 1, 0, 0.00208, 2, 2, 0, 0, -0.00111, 0, 0, 1, -2,
        -0.00057, 0, 0, 1, 2, 0.00056, 1, 1, 2, 0, -0.00042, 0, 0, 3, 0, 0.00042, 1, 1, 0, 2,
        0.00038, 1, 1, 0, -2, -0.00024, 1, -1, 2, 0, -0.00007, 0, 2, 1, 0, 0.00004, 0, 0, 2, -2,
        0.00004, 0, 3, 0, 0, 0.00003, 0, 1, 1, -2, 0.00003, 0, 0, 2, 2, -0.00003, 0, 1, 1, 2,
        0.00003, 0, -1, 1, 2, -0.00002, 0, -1, 1, -2, -0.00002, 0, 1, 3, 0, 0.00002, 0, 0, 4, 0};
    /** Planetary arguments of Meeus 49: coefficient, angle at k = 0, degrees per lunation. */
    private static final double[] PLANETS = {
        0.000325, 299.77, 0.107408, 0.000165, 251.88, 0.016321, 0.000164, 251.83, 26.651886,
        0.000126, 349.42, 36.412478, 0.00011, 84.66, 18.206239, 0.000062, 141.74, 53.303771,
        0.00006, 207.14, 2.453732, 0.000056, 154.84, 7.30686, 0.000047, 34.52, 27.261239,
        0.000042, 207.19, 0.121824, 0.00004, 291.34, 1.844379, 0.000037, 161.72, 24.198154,
        0.000035, 239.56, 25.513099, 0.000023, 331.55, 3.592518};

    /** The 24 term instants of each year from 1800 to 2199, filled on first use. */
    private static final double[][] terms = new double[400][];

    private Astronomy() {
    }

    /**
     * Sums A cos(B + C t) over consecutive triples of s; the loop reads i + 1 and i + 2, so every
     * array passed in must have a length that is a multiple of three.
     */
    private static double series(double[] s, double t) {
        double sum = 0;
        for (int i = 0; i < s.length; i += 3)
            sum += s[i] * Math.cos(s[i + 1] + s[i + 2] * t);
        return sum;
    }

    /** Apparent geocentric longitude of the Sun in degrees, for a Julian ephemeris day. */
    static double sunLongitude(double jde) {
        double t = (jde - 2451545) / 365250;
        // Combines the series as L0 + L1 t + L2 t^2 and scales from units of 1e-8 radian to
        // radians.
        double l = (series(L0, t) + (series(L1, t) + series(L2, t) * t) * t) * 1e-8;
        // The nutation arguments below take Julian centuries, ten per millennium.
        double T = t * 10;
        double omega = Math.toRadians(125.04452 - 1934.136261 * T);
        double sunMean = Math.toRadians(2 * (280.4665 + 36000.7698 * T));
        double moonMean = Math.toRadians(2 * (218.3165 + 481267.8813 * T));
        // r is an approximate Earth-Sun distance, used only to scale the aberration term 20.4898 /
        // r.
        double r = 1.00014 + 0.016707 * Math.cos(3.0984635 + 6283.07585 * t);
        // FK5 correction, nutation and aberration, in arc seconds
        double seconds = -0.09033 - 17.2 * Math.sin(omega) - 1.32 * Math.sin(sunMean)
                - 0.23 * Math.sin(moonMean) + 0.21 * Math.sin(2 * omega) - 20.4898 / r;
        // Adding 180 turns the Earth's heliocentric longitude into the Sun's geocentric one. The
        // double modulo keeps the result in [0, 360) even for a negative sum: -5 % 360 is -5, and
        // adding 360 then gives 355.
        return ((Math.toDegrees(l) + 180 + seconds / 3600) % 360 + 360) % 360;
    }

    /** TT - UT in days (Espenak and Meeus). */
    private static double deltaT(double year) {
        double t, s;
        // Each branch is a polynomial in years from its own base year and yields seconds. Each
        // test checks only an upper bound, so the branches must stay in ascending order.
        if (year < 1900) {
            t = year - 1860;
            s = 7.62 + t * (0.5737 + t * (-0.251754 + t * (0.01680668 + t * (-0.0004473624 + t / 233174))));
        } else if (year < 1920) {
            t = year - 1900;
            s = -2.79 + t * (1.494119 + t * (-0.0598939 + t * (0.0061966 - t * 0.000197)));
        } else if (year < 1941) {
            t = year - 1920;
            s = 21.2 + t * (0.84493 + t * (-0.0761 + t * 0.0020936));
        } else if (year < 1961) {
            t = year - 1950;
            s = 29.07 + t * (0.407 + t * (-1 / 233.0 + t / 2547));
        } else if (year < 1986) {
            t = year - 1975;
            s = 45.45 + t * (1.067 + t * (-1 / 260.0 - t / 718));
        } else if (year < 2005) {
            t = year - 2000;
            s = 63.86 + t * (0.3345 + t * (-0.060374 + t * (0.0017275 + t * (0.000651814 + t * 0.00002373599))));
        } else if (year < 2050) {
            t = year - 2000;
            s = 62.92 + t * (0.32217 + t * 0.005589);
        } else {
            // From 2050 on, a parabola in centuries from 1820 is used, less a linear term that is
            // zero at 2150.
            t = (year - 1820) / 100;
            s = -20 + 32 * t * t - 0.5628 * (2150 - year);
        }
        // Converts seconds to days: 63.86 s at 2000 becomes about 0.000739 day.
        return s / 86400;
    }

    /** Ephemeris time to China time. */
    private static double toChina(double jde) {
        // The year is estimated from the instant itself. Subtracting delta T gives universal time,
        // and adding 8/24 day moves it to UTC+8.
        return jde - deltaT(2000 + (jde - 2451545) / 365.2425) + 8 / 24.0;
    }

    /** Instant of new moon k (k = 0 is January 2000) in China time. */
    static double newMoon(int k) {
        // T is in centuries counted in lunations, 1236.85 to a century.
        double T = k / 1236.85;
        // Mean new moon with its small polynomial corrections; the periodic and planetary terms
        // below are added to it.
        double jde = 2451550.09766 + 29.530588861 * k
                + T * T * (0.00015437 + T * (-0.00000015 + T * 0.00000000073));
        // E scales the terms that involve the Sun's anomaly m; each MOON record gives the power of
        // e it uses, 0, 1 or 2.
        double e = 1 - T * (0.002516 + T * 0.0000074);
        double m = Math.toRadians(2.5534 + 29.1053567 * k - T * T * (0.0000014 + T * 0.00000011));
        double mm = Math.toRadians(201.5643 + 385.81693528 * k
                + T * T * (0.0107582 + T * (0.00001238 - T * 0.000000058)));
        double f = Math.toRadians(160.7108 + 390.67050284 * k
                - T * T * (0.0016118 + T * (0.00000227 - T * 0.000000011)));
        double omega = Math.toRadians(124.7746 - 1.56375588 * k + T * T * (0.0020672 + T * 0.00000215));
        // Each five-number record adds coefficient * e^power * sin(a m + b mm + c f).
        for (int i = 0; i < MOON.length; i += 5)
            jde += MOON[i] * Math.pow(e, MOON[i + 1])
                    * Math.sin(MOON[i + 2] * m + MOON[i + 3] * mm + MOON[i + 4] * f);
        jde -= 0.00017 * Math.sin(omega);
        // Only the first planetary argument gets the extra -0.009173 T^2 degrees, which is why the
        // loop tests i == 0.
        for (int i = 0; i < PLANETS.length; i += 3)
            jde += PLANETS[i] * Math.sin(Math.toRadians(PLANETS[i + 1] + PLANETS[i + 2] * k
                    - (i == 0 ? 0.009173 * T * T : 0)));
        return toChina(jde);
    }

    /** The China date of new moon k. */
    static int newMoonDay(int k) {
        // Julian dates begin at noon, so adding 0.5 and flooring gives the day number that holds
        // the China-time instant.
        return (int) Math.floor(newMoon(k) + 0.5);
    }

    /** The longitude of the Sun at the start (China midnight) of a date. */
    static double longitudeAtDay(int day) {
        // Day n begins at jd n - 0.5 in UT; subtracting 8/24 more gives China midnight in UT.
        // Delta T is then added, because sunLongitude expects ephemeris time.
        double jde = day - 0.5 - 8 / 24.0;
        return sunLongitude(jde + deltaT(2000 + (jde - 2451545) / 365.2425));
    }

    /** Instant of term i (Sun at 285 + 15 i degrees) in the given year, in China time. */
    static double termTime(int year, int i) {
        // Years outside 1800..2199 are recomputed on every call and never stored.
        double[] row = year >= 1800 && year < 2200 ? terms[year - 1800] : null;
        if (row == null) {
            row = new double[24];
            // The search starts on 6 January, near term 0. Each term found then seeds the search
            // for the next one 15.2 days later, so terms must be found in order.
            double jde = SolarDate.dayOf(year, 1, 6);
            for (int n = 0; n < 24; n++) {
                // Term 0 is 285 degrees, term 5 is 360 % 360 = 0, and term 23 is 630 % 360 = 270,
                // the winter solstice.
                double target = (285 + 15 * n) % 360;
                for (int pass = 0; pass < 20; pass++) {
                    // diff is the shortest signed angle from the current longitude to the target,
                    // in [-180, 180). For target 0 and current 359.5: -359.5 + 540 = 180.5, then
                    // 180.5 % 360 - 180 = 0.5.
                    double diff = ((target - sunLongitude(jde)) % 360 + 540) % 360 - 180;
                    // Steps as if the Sun moves 360 degrees in 365.2422 days. At most 20 passes
                    // are made, even if 1e-7 degree is never reached.
                    jde += diff * 365.2422 / 360;
                    if (Math.abs(diff) < 1e-7)
                        break;
                }
                // The cached value is stored in China time, not ephemeris time.
                row[n] = toChina(jde);
                jde += 15.2;
            }
            if (year >= 1800 && year < 2200)
                terms[year - 1800] = row;
        }
        return row[i];
    }

    /** The China date of term i in the given year. */
    static int termDay(int year, int i) {
        // Same rounding as newMoonDay: floor(jd + 0.5) is the China date holding the instant.
        return (int) Math.floor(termTime(year, i) + 0.5);
    }
}
