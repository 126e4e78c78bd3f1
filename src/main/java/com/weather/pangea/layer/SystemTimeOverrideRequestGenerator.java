/*
 * Wraps another RequestGenerator and swaps the time argument of every call for the current time
 * from a TimeProvider. Product times and download requests therefore follow the clock, whatever
 * time the caller passes in.
 */
package com.weather.pangea.layer;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.RequestGenerator;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * A request generator that overrides the time provided by the delegate generator,
 * instead using device's current time.
 */
public class SystemTimeOverrideRequestGenerator implements RequestGenerator {

    private final RequestGenerator delegate;
    private final TimeProvider     timeProvider;

    public SystemTimeOverrideRequestGenerator(RequestGenerator delegate) {
        this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null");
        timeProvider = new TimeProvider();
    }

    /**
     * Package-private constructor that takes the TimeProvider to read the clock from, so a
     * controllable clock can be substituted within the package; it stores both arguments without
     * checking them.
     */
    SystemTimeOverrideRequestGenerator(RequestGenerator delegate, TimeProvider timeProvider) {
        this.delegate = delegate;
        this.timeProvider = timeProvider;
    }

    @CheckForNull
    @Override
    public ProductTime getProductTimeFor(long time, ProductTypeGroup group) {
        // The time parameter is ignored here and in generateRequests; the delegate only ever sees
        // the provider's current milliseconds.
        return delegate.getProductTimeFor(timeProvider.getCurrentTimeMillis(), group);
    }

    @Override
    public List<ProductDownloadUnit> generateRequests(long time, ProductTypeGroup group) {
        return delegate.generateRequests(timeProvider.getCurrentTimeMillis(), group);
    }

}
