/*
 * Splits a CoordSys clause into tokens with one regular expression, then walks them with the
 * nested Clause reader, which only moves forward and throws at the first token out of place. For
 * an Earth system, the projection type and datum number select a proj4j projection name, its
 * parameter names and an ellipsoid from the static tables. The numbers read from the clause are
 * written into a proj4 parameter string, which CRSFactory turns into a datum and a projection. An
 * optional affine part and optional bounds follow, and the result is a GeographicCoordSys, or a
 * plain CoordSys for NonEarth.
 */
package com.zalberio.midev.coordsys.factory;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.GeographicCoordSys;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.proj.Projection;
import org.locationtech.proj4j.units.Unit;
import org.locationtech.proj4j.units.Units;

/**
 * Makes coordinate systems from the clauses that describe them. The projection maths is proj4j's.
 */
public final class CoordSysFactory {
    /**
     * One shared instance, whose CRSFactory is reused by every call made through it.
     */
    private static final CoordSysFactory DEFAULT = new CoordSysFactory();

    /**
     * Alternatives are tried in order: a double-quoted string with its quotes, a signed decimal
     * number with an optional exponent, a run of word characters, or any other single non-space
     * character; for example "Bounds (-10, 5.5e2)" gives Bounds, (, -10, the comma, 5.5e2 and ).
     */
    private static final Pattern TOKEN = Pattern.compile(
            "\"[^\"]*\"|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?|\\w+|\\S");

    /** The ellipsoid of each datum number. */
    private static final Map<Integer, String> ELLIPSOIDS = Map.of(104, "WGS84", 74, "GRS80",
            33, "GRS80", 62, "clrk66", 28, "intl");

    /** The proj4j abbreviation of each unit name. */
    private static final Map<String, String> UNITS = Map.of("m", "m", "km", "km", "cm", "cm",
            "mm", "mm", "mi", "mi", "nmi", "kmi", "ft", "ft", "survey ft", "us-ft", "yd", "yd",
            "in", "in");

    /** For each projection type: its proj4j name, then the parameters it takes, in clause order. */
    private static final Map<Integer, String[]> PROJECTIONS = Map.of(
            1, new String[] {"longlat"},
            3, new String[] {"lcc", "lon_0", "lat_0", "lat_1", "lat_2", "x_0", "y_0"},
            6, new String[] {"eqdc", "lon_0", "lat_0", "lat_1", "lat_2", "x_0", "y_0"},
            8, new String[] {"tmerc", "lon_0", "lat_0", "k", "x_0", "y_0"},
            9, new String[] {"aea", "lon_0", "lat_0", "lat_1", "lat_2", "x_0", "y_0"},
            10, new String[] {"merc", "lon_0"},
            20, new String[] {"stere", "lon_0", "lat_0", "k", "x_0", "y_0"},
            27, new String[] {"poly", "lon_0", "lat_0", "x_0", "y_0"},
            30, new String[] {"cass", "lon_0", "lat_0", "x_0", "y_0"});

    private final CRSFactory m_crsFactory = new CRSFactory();

    public static CoordSysFactory getDefaultCoordSysFactory() {
        return DEFAULT;
    }

    /**
     * Reads {@code CoordSys Earth Projection <type>, <datum>[, "<unit>"[, <parameters>...]]},
     * optionally followed by {@code Affine Units "<unit>", A, B, C, D, E, F} and
     * {@code Bounds (x1, y1) (x2, y2)}, or {@code CoordSys NonEarth Units "<unit>"} with optional
     * bounds. Bounds are read and not kept.
     *
     * @param clause the clause
     * @return a {@link GeographicCoordSys} for an Earth system, a plain {@link CoordSys} otherwise
     * @throws IllegalArgumentException when the clause is malformed or names an unknown type,
     *         datum or unit
     */
    public CoordSys getCoordSysFromMapBasic(final String clause) {
        final List<String> tokens = new ArrayList<>();
        final Matcher matcher = TOKEN.matcher(clause);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        // Every expect and accept below consumes tokens in clause order, so the order of these
        // calls mirrors the clause grammar.
        final Clause reader = new Clause(tokens);
        reader.expect("CoordSys");
        // accept ignores case, so "nonearth" is read the same way.
        if (reader.accept("NonEarth")) {
            reader.expect("Units");
            final Unit unit = unit(reader.string());
            reader.skipBounds();
            // The trimmed clause becomes the system's name, for Earth systems too.
            return new CoordSys(clause.trim(), unit);
        }
        reader.expect("Earth");
        reader.expect("Projection");
        // The cast drops any fraction, so a type written as 3.7 is looked up as 3.
        final int type = (int) reader.number();
        reader.expect(",");
        final int datum = (int) reader.number();
        // The array's length less one is the number of numeric parameters the type needs; that
        // count is checked once the parameters are read.
        final String[] projection = PROJECTIONS.get(type);
        if (projection == null) {
            throw new IllegalArgumentException("Unknown projection type: " + type);
        }
        // A datum number missing from the table is rejected here, before the unit or the
        // parameters are read.
        final String ellipsoid = ELLIPSOIDS.get(datum);
        if (ellipsoid == null) {
            throw new IllegalArgumentException("Unknown datum: " + datum);
        }
        // Without a unit, projected coordinates are in metres.
        Unit unit = Units.METRES;
        final List<Double> parameters = new ArrayList<>();
        if (reader.accept(",")) {
            unit = unit(reader.string());
            // Each further comma must be followed by a number; numbers beyond what the type needs
            // are read but never used by the loop below.
            while (reader.accept(",")) {
                parameters.add(reader.number());
            }
        }
        // Example: type 8 needs five parameters (lon_0, lat_0, k, x_0, y_0), so a clause with four
        // numbers after the unit fails here.
        if (parameters.size() < projection.length - 1) {
            throw new IllegalArgumentException("Projection type " + type + " takes "
                    + (projection.length - 1) + " parameters, not " + parameters.size());
        }
        final StringBuilder proj4 = new StringBuilder("+proj=").append(projection[0]);
        for (int i = 1; i < projection.length; i++) {
            // proj4j takes false eastings and northings in metres
            final boolean falseOrigin = projection[i].equals("x_0") || projection[i].equals("y_0");
            // Example: with unit "ft", a false easting of 1000 becomes 1000 * 0.3048 = 304.8,
            // while angles and the scale factor k pass through unchanged.
            final double value = parameters.get(i - 1) * (falseOrigin ? unit.value : 1);
            proj4.append(" +").append(projection[i]).append('=').append(value);
        }
        proj4.append(" +ellps=").append(ellipsoid);
        // A longitude-latitude system gets no +units, because its coordinates are angles.
        if (type != 1) {
            proj4.append(" +units=").append(unit.abbreviation);
        }

        AffineTransform affine = null;
        // The proj4 string is already complete, so the affine unit read next changes only the unit
        // of the returned system, not the projection's +units.
        if (reader.accept("Affine")) {
            reader.expect("Units");
            // the coordinates come out of the affine transform in its own unit
            unit = unit(reader.string());
            // The six numbers are read as A to F and reordered below, because AffineTransform's
            // constructor takes (m00, m10, m01, m11, m02, m12), which is A, D, B, E, C, F.
            final double[] m = new double[6];
            for (int i = 0; i < m.length; i++) {
                reader.expect(",");
                m[i] = reader.number();
            }
            // x' = A x + B y + C, y' = D x + E y + F
            affine = new AffineTransform(m[0], m[3], m[1], m[4], m[2], m[5]);
        }
        // The bounds are consumed and discarded, and no check for the end of the tokens follows,
        // so any text after them is ignored.
        reader.skipBounds();

        final CoordinateReferenceSystem crs = m_crsFactory.createFromParameters(null, proj4.toString());
        // For type 1 no projection is kept, which makes the result a longitude-latitude system;
        // the proj4j parse is still used to get the datum.
        Projection earthProjection = (type == 1) ? null : crs.getProjection();
        // Type 6 is parsed by proj4j as eqdc, and its parsed parameters are then copied onto the
        // local equidistant conic.
        if (type == 6) {
            earthProjection = EquidistantConicProjection.from(earthProjection);
        }
        // A longitude-latitude system reports degrees as its coordinate unit whatever unit the
        // clause gave; the angular unit is degrees in both cases.
        return new GeographicCoordSys(clause.trim(), (type == 1) ? Units.DEGREES : unit, affine,
                crs.getDatum(), Units.DEGREES, earthProjection);
    }

    /**
     * Names are matched exactly, case included, against the keys of UNITS, so "FT" is rejected as
     * unknown.
     */
    private static Unit unit(final String name) {
        final String abbreviation = UNITS.get(name);
        if (abbreviation == null) {
            throw new IllegalArgumentException("Unknown unit: " + name);
        }
        return Units.findUnits(abbreviation);
    }

    /**
     * The tokens of a clause, read in order.
     */
    private static final class Clause {
        private final List<String> m_tokens;
        /**
         * Index of the next unread token; it moves back by one only when number or string reject
         * the token they took, so that the error message names that token.
         */
        private int m_position;

        Clause(final List<String> tokens) {
            m_tokens = tokens;
        }

        /**
         * Consumes the token only on a match, so callers can test for optional parts without
         * losing their place; at the end of the tokens it returns false.
         */
        boolean accept(final String word) {
            if ((m_position < m_tokens.size()) && m_tokens.get(m_position).equalsIgnoreCase(word)) {
                m_position++;
                return true;
            }
            return false;
        }

        void expect(final String word) {
            if (!accept(word)) {
                throw unexpected("'" + word + "'");
            }
        }

        double number() {
            try {
                return Double.parseDouble(next("a number"));
            } catch (final NumberFormatException e) {
                m_position--;
                throw unexpected("a number");
            }
        }

        String string() {
            final String token = next("a quoted string");
            // A token at least two long that starts with a quote can only come from the
            // quoted-string alternative of TOKEN, which also ends with a quote, so cutting the
            // first and last characters leaves the contents; a lone quote falls through to the
            // single-character alternative and is rejected.
            if ((token.length() < 2) || !token.startsWith("\"")) {
                m_position--;
                throw unexpected("a quoted string");
            }
            return token.substring(1, token.length() - 1);
        }

        /**
         * Reads "Bounds (x1, y1) (x2, y2)" when present and throws if it is malformed; the four
         * numbers are discarded.
         */
        void skipBounds() {
            if (accept("Bounds")) {
                for (int i = 0; i < 2; i++) {
                    expect("(");
                    number();
                    expect(",");
                    number();
                    expect(")");
                }
            }
        }

        private String next(final String expected) {
            if (m_position >= m_tokens.size()) {
                throw unexpected(expected);
            }
            return m_tokens.get(m_position++);
        }

        /**
         * The message names the token at the current position, which is why number and string step
         * back before calling this.
         */
        private IllegalArgumentException unexpected(final String expected) {
            final String found = (m_position < m_tokens.size()) ? "'" + m_tokens.get(m_position) + "'"
                    : "the end of the clause";
            return new IllegalArgumentException("CoordSys clause: expected " + expected + " but found " + found);
        }
    }
}
