package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.ProductDownloadUnit;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A data feature layer that follows the map's animation: besides the shown time it loads the
 * frame being loaded and the next frame ahead, keeping their features cached.
 */
public class AnimatingFeatureLayer extends DataFeatureLayer {

    AnimatingFeatureLayer(AnimatingFeatureLayerBuilder builder) {
        super(builder);
    }

    @Override
    public boolean isAnimating() {
        return true;
    }

    @Override
    protected void onNewRequest() {
        AnimationTimeListener timeListener = getTimeListener();
        Set<Long> times = new LinkedHashSet<>();
        if (timeListener.getLoadingTime() != -1) {
            times.add(timeListener.getLoadingTime());
        }
        Long prefetchTime = timeListener.getPrefetchTime();
        if (prefetchTime != null) {
            times.add(prefetchTime);
        }
        List<ProductDownloadUnit> units = new ArrayList<>();
        for (Long time : times) {
            units.addAll(getProductTypeGroup().createDownloadRequest(time));
        }
        FeatureLoadingBucket bucket = getLoadingBucket();
        if (bucket instanceof AnimatingFeatureLoadingBucket) {
            ((AnimatingFeatureLoadingBucket) bucket).setLoadingRequest(getRequestTimes(units));
        }
        download(units);
    }
}
