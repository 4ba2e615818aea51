package com.ibm.wsgw.trace;

/**
 * <p>Marks the classes that trace and log through {@link Trace}. The types
 * they pass are those of the RAS loggers: 4 entry and exit, 8 exceptions,
 * 16 other trace; messages 1 informational, 4 errors.
 */
public interface TraceConstants {
}
