/*
 * Empty base type that the usage-stats engines accept and dispatch on by subclass.
 */
package com.caldalio.umabase.usagestats;

public abstract class AbstractUsageEvent {
}
